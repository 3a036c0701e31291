/*
 * Carries out one of five follow-ups for a single-value callback, chosen by kind: granting or
 * denying a page's media request, scanning the first picked image, opening a finished download,
 * saving and optionally sharing a screenshot, or recording file-choosing consent. Target and
 * payload are untyped and each branch casts them, so the constructor arguments must match the
 * kind. The download constructor fixes the kind at 2.
 */
package app.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import com.lt.app.ScanUtils;
import com.lt.plugin.PluginContext;
import com.lt.plugin.Tools;
import com.lt.plugin.ValueCallback2;
import com.lt.plugin.fs.Fs;

import app.bridge.ActionHelper;
import bridge.PermissionRequester;
import app.bridge.ShareDialog;
import model.ShareContent;
import params.DownloadParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import net.hangdeng.h5.R;

public final class ResultHandler implements ValueCallback2 {
	public final int kind;
	public final Object target;
	public final Object payload;

	@Override
	public final void onValue(Object value) {
		switch (this.kind) {
			case 0: {
				PermissionRequest request = (PermissionRequest) this.target;
				String[] resources = (String[]) this.payload;
				if ((Boolean) value) {
					request.grant(resources);
				} else {
					request.deny();
				}
				break;
			}
			case 1: {
				ValueCallback2 callback = (ValueCallback2) this.target;
				Context context = (PluginContext) this.payload;
				Uri[] uris = (Uri[]) value;
				// A null or empty selection, such as a cancelled picker, reports null to the
				// callback without scanning anything.
				if (uris != null && uris.length != 0) {
					try {
						Uri uri = uris[0];
						InputStream stream = context.getContentResolver().openInputStream(uri);
						BitmapFactory.Options options = new BitmapFactory.Options();
						int sampleSize = 1;
						// The first pass reads only the image size. Because the stream cannot be
						// rewound, the image is opened a second time for the real decode.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(stream, null, options);
						if (stream != null) {
							stream.close();
						}
						// Downscale so the decoded image fits roughly within 700x900
						int outHeight = options.outHeight;
						int outWidth = options.outWidth;
						// Example: a 3000x4000 photo gives a height ratio of round(4000/900)=4 and
						// a width ratio of round(3000/700)=4. The sample size is therefore 4, and
						// the image decodes at 750x1000. Images within both limits keep sample
						// size 1.
						if (outHeight > 900 || outWidth > 700) {
							sampleSize = Math.round((float) outHeight / 900);
							int widthRatio = Math.round((float) outWidth / 700);
							if (sampleSize < widthRatio) {
								sampleSize = widthRatio;
							}
						}
						options.inSampleSize = sampleSize;
						options.inJustDecodeBounds = false;
						InputStream stream2 = context.getContentResolver().openInputStream(uri);
						Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, options);
						if (stream2 != null) {
							stream2.close();
						}
						// The scan result reaches the caller through a kind 1 ResultDispatcher.
						ScanUtils.scanBitmap(bitmap, new ResultDispatcher(1, callback));
					} catch (Exception e) {
						// Any failure while opening or decoding the image still answers the
						// caller, with null.
						e.printStackTrace();
						if (callback != null) {
							callback.onValue(null);
						}
					}
				} else if (callback != null) {
					callback.onValue(null);
				}
				break;
			}
			case 2: {
				if ((Boolean) value) {
					// The saved path is opened only on a true answer; false does nothing.
					Fs.openFile((PluginContext) this.target, ((DownloadParams) this.payload).path, null);
				}
				break;
			}
			case 3: {
				Context context = (Context) this.target;
				ActionHelper.ActionOptions options = (ActionHelper.ActionOptions) this.payload;
				Uri uri = (Uri) value;
				// A null URI means the capture was not saved, so neither the toast nor sharing
				// happens.
				if (uri != null) {
					Toast.makeText(context, R.string.capture_saved, Toast.LENGTH_SHORT).show();
					if (options.share) {
						// The saved image is copied into the app cache as share.png, so the share
						// refers to a file URI from the app's own cache.
						File file = Tools.getCacheFile(context, "share.png");
						OutputStream out = null;
						InputStream in = null;
						try {
							in = context.getContentResolver().openInputStream(uri);
							out = new FileOutputStream(file);
							byte[] buffer = new byte[16384];
							while (true) {
								int read = in.read(buffer);
								// read returns -1 at end of stream, and a count of zero also ends
								// the copy.
								if (read <= 0) {
									break;
								}
								out.write(buffer, 0, read);
							}
							out.close();
							in.close();
						} catch (Exception e) {
							if (out != null) {
								try {
									out.close();
								} catch (Exception ignored) {
								}
							}
							if (in != null) {
								try {
									in.close();
								} catch (Exception ignored) {
								}
							}
							// A failed copy skips sharing, though the saved toast has already been
							// shown.
							return;
						}
						ShareContent share = new ShareContent();
						share.content = new ShareContent.Content();
						share.content.images = new ArrayList<>();
						share.content.images.add(Uri.fromFile(file).toString());
						ShareDialog.share(share, context, null);
					}
				}
				break;
			}
			default: {
				PermissionRequester requester = (PermissionRequester) this.target;
				SharedPreferences preferences = (SharedPreferences) this.payload;
				// Same consent handling as ChoiceCallback kind 2, but without a toast when consent
				// is refused.
				if ((Boolean) value) {
					preferences.edit().putBoolean("file_choose_agreed", true).apply();
					requester.proceed();
				} else {
					PermissionRequester.Listener listener = requester.listener;
					if (listener != null) {
						listener.onResult(null);
					}
				}
				break;
			}
		}
	}

	public ResultHandler(Object target, int kind, Object payload) {
		this.kind = kind;
		this.target = target;
		this.payload = payload;
	}

	/**
	 * Builds the kind 2 handler, which opens params.path with the plugin context when called with
	 * true.
	 */
	public ResultHandler(Fs fs, PluginContext context, DownloadParams params) {
		this.kind = 2;
		this.target = context;
		this.payload = params;
	}
}

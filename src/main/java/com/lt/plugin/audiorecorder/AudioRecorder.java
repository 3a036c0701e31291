/*
 * Implements the audio plugin commands around one record file that MediaUtils supplies: recording,
 * playback, Base64 read, upload and delete. Recording goes through requestRecordPermission and
 * then RecordPermissionCallback, which sets up the shared RecordingController and may show a
 * RecordingDialog. recordAudio is the non-JSON entry: it keeps a ValueCallback2, and
 * finishRecording answers that callback once. Playback drives a MediaPlayer stored in
 * player.target, with player.done marking that a source was loaded and started. Progress and
 * upload events go to the single eventListener as JSON carrying type codes 10, 20 and 21.
 */
package com.lt.plugin.audiorecorder;

import android.Manifest;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;

import com.lt.plugin.EventListener;
import com.lt.plugin.IAudioRecorder;
import com.lt.plugin.PluginContext;
import com.lt.plugin.ResultSender;
import com.lt.plugin.Tools;
import com.lt.plugin.ValueCallback2;

import futures.CallHandle;
import futures.ResultListener;

import app.flow.HttpClient;
import app.flow.ProgressListener;
import app.flow.RequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import app.media.MediaUtils;

import org.json.JSONObject;

import permission.PermissionChecker;

import recordconfig.RecordOptions;
import recordconfig.UploadOptions;

import app.ui.RecordingController;
import app.ui.TaskCallbackImpl;

public class AudioRecorder implements IAudioRecorder, RecordingDialog.RecordingDialogListener {
  /**
   * The same instance fills all four receiver slots of the controller, so the controller reports
   * back to this object.
   */
  public final RecordingController recorder = new RecordingController();
  public final TaskCallbackImpl player = new TaskCallbackImpl();

  public RecordingDialog recordDialog;
  public CallHandle uploadCall;
  public EventListener eventListener;
  /**
   * It is set only by recordAudio and is cleared after its first delivery.
   */
  public ValueCallback2<File> resultCallback;

  public AudioRecorder() {
    recorder.amplitudeRecorder = this;
    recorder.progressRecorder = this;
    recorder.resultRecorder = this;
    recorder.limitRecorder = this;
  }

  public void startRecord(JSONObject args, PluginContext context, EventListener callback) {
    RecordOptions options = Tools.fromJson(args.toString(), RecordOptions.class);
    requestRecordPermission(options, context, callback);
  }

  public void stopRecord(JSONObject args, PluginContext context, EventListener callback) {
    long duration = recorder.stopRecording(false);

    // This answers a pending recordAudio caller with the record file; when none is waiting, it
    // does nothing.
    finishRecording(true);
    ResultSender.send(0, "{\"duration\":" + duration + "}", callback, false);
  }

  public void play(JSONObject args, PluginContext context, EventListener callback) {
    if (!MediaUtils.checkAudioExists(context, callback)) return;

    // always stop recorder before playing
    recorder.stopRecording(false);

    // The file is known to exist here because checkAudioExists has already returned true.
    File audio = MediaUtils.getRecordFile(context);
    MediaPlayer mediaPlayer = (MediaPlayer) player.target;

    // A player that was started earlier is stopped and reset to idle, because setDataSource fails
    // on a player that already has a source.
    if (player.done) {
      mediaPlayer.stop();
      mediaPlayer.reset();
      player.done = false;
    }

    try {
      mediaPlayer.setDataSource(audio.toString());
      mediaPlayer.prepare();
      mediaPlayer.start();

      // The flag is set only after start succeeds, so stop, pause, resume and duration act only on
      // a player that is actually playing.
      player.done = true;
    }
    catch (Exception e) {
      e.printStackTrace();
      // back to idle, so the next play can set a data source
      mediaPlayer.reset();
      sendFailure("play failed", callback);
      return;
    }

    sendSuccess(callback);
  }

  public void stop(JSONObject args, PluginContext context, EventListener callback) {
    MediaPlayer mediaPlayer = (MediaPlayer)player.target;

    if (player.done) {
      mediaPlayer.stop();
      mediaPlayer.reset();
      player.done = false;
    }

    sendSuccess(callback);
  }

  public void pause(JSONObject args, PluginContext context, EventListener callback) {
    if (player.done)
      ((MediaPlayer)player.target).pause();

    sendSuccess(callback);
  }

  public void resume(JSONObject args, PluginContext context, EventListener callback) {
    if (player.done)
      ((MediaPlayer)player.target).start();

    sendSuccess(callback);
  }

  public void read(JSONObject args, PluginContext context, EventListener callback) {
    File audio = MediaUtils.getRecordFile(context);

    // When no file exists the result is still code 0, with an empty string.
    String base64 = "";

    if (audio != null && audio.exists()) {
      // The buffer is sized to the whole file, so one read is expected to fill it.
      byte[] buffer = new byte[(int) audio.length()];

      try {
        FileInputStream fis = new FileInputStream(audio);
        int length = fis.read(buffer);
        base64 = Base64.encodeToString(buffer, 0, length, Base64.NO_WRAP);
        fis.close();
      }
      catch (Exception e) {
        e.printStackTrace();
        sendFailure("read failed", callback);
        return;
      }
    }

    ResultSender.send(0, base64, callback, false);
  }

  public void duration(JSONObject args, PluginContext context, EventListener callback) {
    // The value stays -1 unless a source is loaded; getDuration is in milliseconds, so for example
    // 83500 becomes 83 seconds.
    long duration = -1;
    MediaPlayer mediaPlayer = (MediaPlayer) player.target;

    if (player.done)
      duration = mediaPlayer.getDuration() / 1000;

    ResultSender.send(0, "{\"duration\":" + duration + "}", callback, false);
  }

  public void remove(JSONObject args, PluginContext context, EventListener callback) {
    if (!MediaUtils.checkAudioExists(context, callback)) return;

    // always stop recorder before remove
    recorder.stopRecording(false);

    // cancel upload call
    if (uploadCall != null)
      uploadCall.cancel();

    File audio = MediaUtils.getRecordFile(context);

    if (audio.delete()) sendSuccess(callback);
    else sendFailure("remove failed", callback);
  }

  public void upload(JSONObject args, PluginContext context, EventListener callback) {
    if (!MediaUtils.checkAudioExists(context, callback)) return;

    // always stop recorder before it upload
    recorder.stopRecording(false);

    UploadOptions options = Tools.fromJson(args.toString(), UploadOptions.class);

    // Only http and https URLs are accepted; an empty or other-scheme URL fails before any request
    // is built.
    if (TextUtils.isEmpty(options.url) || !(URLUtil.isHttpUrl(options.url) || URLUtil.isHttpsUrl(options.url))) {
      sendFailure("invalid url", callback);
      return;
    }

    // The form field name defaults to "file".
    if (TextUtils.isEmpty(options.name))
      options.name = "file";

    RequestBuilder rb = HttpClient.create(context);
    rb.open("GET", options.url);
    rb.progressListener = new ProgressListener() {
      @Override
      public final void onProgress(long uploaded, long total) {
        if (eventListener != null) {
          HashMap<String, Object> params = new HashMap<String, Object>(2);
          params.put("uploaded", uploaded);
          params.put("total", total);

          sendEvent(20, params);
        }
      }
    };
    rb.addFile(options.name, "audio/mpeg", MediaUtils.getRecordFile(context));

    // uploadCall is stored so that remove and a new recording can cancel it; the completion
    // handler sets it back to null.
    uploadCall = rb.build();
    uploadCall.enqueue(new ResultListener<String>() {

      @Override
      public final void onComplete(Exception exception, String response) {
        uploadCall = null;

        if (eventListener != null) {
          if (exception != null)
            exception.printStackTrace();

          HashMap<String, Object> params = new HashMap<String, Object>(3);
          // The completion event always has all three keys; message is an empty string on success
          // and response is whatever the call returned.
          params.put("success", exception == null);
          params.put("message", exception != null ? exception.getMessage() : "");
          params.put("response", response);

          sendEvent(21, params);
        }
      }
    });

    // This success only confirms that the upload was queued; the real outcome arrives as event 21,
    // and only when a listener is set.
    sendSuccess(callback);
  }

  public void setListener(JSONObject args, PluginContext context, EventListener callback) {
    // Only one listener is kept, so a new one replaces the old and removeListener stops all
    // events.
    eventListener = callback;
  }

  public void removeListener(JSONObject args, PluginContext context, EventListener callback) {
    eventListener = null;
  }

  @Override
  public final void recordAudio(PluginContext context, ValueCallback2<File> callback) {
    // A second recordAudio call before the first finishes replaces the earlier callback, which
    // then never receives a value.
    resultCallback = callback;

    RecordOptions options = new RecordOptions();
    // The limit is in seconds and becomes 1800 * 1000 ms in RecordPermissionCallback; the dialog
    // is shown because hiddenUI is false.
    options.maxDuration = 1800;
    options.hiddenUI = false;

    requestRecordPermission(options, context, null);
  }

  public final void finishRecording(boolean success) {
    if (resultCallback != null) {
      // On success the caller gets MediaUtils.recordFile and on failure null; clearing the field
      // makes later calls no-ops.
      resultCallback.onValue(success ? MediaUtils.recordFile : null);
      resultCallback = null;
    }
  }

  public static void sendSuccess(EventListener callback) {
    ResultSender.send(0, "", callback, false);
  }

  public static void sendFailure(String message, EventListener callback) {
    ResultSender.send(1, message, callback, false);
  }

  public final void sendEvent(int type, HashMap<String, Object> params) {
    // The event is wrapped as {"event": type, "data": params}. This is the only send in the class
    // with the last flag set to true.
    if (eventListener != null) {
      HashMap<String, Object> data = new HashMap<>(2);
      data.put("event", type);
      data.put("data", params);

      ResultSender.send(0, Tools.toJson(data), eventListener, true);
    }
  }

  public final void requestRecordPermission(RecordOptions options, PluginContext context, EventListener callback) {
    if (!PermissionChecker.hasPermission(context)) {
      finishRecording(false);
      return;
    }

    // A limit below one second fails at once with code 1. The pending recordAudio callback is also
    // answered with null.
    if (options.maxDuration < 1) {
      finishRecording(false);
      sendFailure("maxDuration less than 1", callback);
      return;
    }

    // The rest of the setup runs in RecordPermissionCallback once RECORD_AUDIO is granted or
    // refused.
    context.requestPermissions(new RecordPermissionCallback(this, context, options, callback), new String[] {Manifest.permission.RECORD_AUDIO});
  }

  public final void onRecordProgress(long progress, long maxDuration) {
    // The dialog is updated only while it is on screen, so hidden-UI recordings still emit type-10
    // events.
    if (recordDialog != null && recordDialog.isShowing())
      recordDialog.showDuration(progress);

    if (eventListener != null) {
      HashMap<String, Object> params = new HashMap<>(2);
      params.put("duration", progress);
      params.put("maxDuration", maxDuration);

      sendEvent(10, params);
    }
  }
}

package com.lt.plugin.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import app.webview.HandlerForwarder;
import app.webview.LongClickHandler;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lt.app.ScanUtils;
import com.lt.plugin.IScan;
import com.lt.plugin.PluginContext;

/** 扫码插件: QR codes are read with zxing; the embedded scanner takes its picture with the system camera. */
public class PScan implements IScan {
    public static final int REQUEST_CODE = 235;

    @Override
    public String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (Exception e) {
            // no code in the image
            return null;
        }
    }

    /** The camera's picture (its "data" extra) is scanned and opened as a long-pressed image's code is; a cancel opens nothing. */
    @Override
    public void openScanner(final PluginContext activity) {
        activity.activityResultListener = new PluginContext.ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != REQUEST_CODE) return;
                activity.activityResultListener = null;
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ScanUtils.scanBitmap((Bitmap) data.getParcelableExtra("data"),
                            new HandlerForwarder(new LongClickHandler.QrResultHandler(activity, null)));
                }
            }
        };
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE);
    }
}

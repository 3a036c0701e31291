package com.lt.plugin;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.HashMap;

/** 插件的宿主 Activity: 权限请求与 Activity 结果的转发 */
public class PluginContext extends AppCompatActivity {
    /** The request code of the last permission request. */
    public static int lastRequestCode = 1000;
    public ActivityResultListener activityResultListener;
    public final HashMap<Integer, ResultCallback<Boolean, Boolean>> permissionCallbacks = new HashMap<>();

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface PermissionCallback {
        void onPermission(boolean granted);
    }

    /** callback gets (granted, neverAskAgain) once the user answered. */
    public void requestPermissions(ResultCallback<Boolean, Boolean> callback, String[] permissions) {
        boolean granted = true;
        for (String p : permissions) {
            granted &= ActivityCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onResult(true, false);
            return;
        }
        int code = ++lastRequestCode;
        permissionCallbacks.put(code, callback);
        ActivityCompat.requestPermissions(this, permissions, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ResultCallback<Boolean, Boolean> callback = permissionCallbacks.remove(requestCode);
        if (callback == null) return;
        boolean granted = grantResults.length > 0;
        boolean neverAskAgain = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                neverAskAgain |= !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
            }
        }
        callback.onResult(granted, neverAskAgain);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultListener l = activityResultListener;
        if (l != null) {
            l.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Whether the app's licence lets this page run its licensed parts; subclasses check it. */
    public boolean isPermitted() {
        return true;
    }

    /** Whether the plug-in's options allow this page; subclasses check it. */
    public boolean isOptionSet() {
        return true;
    }

    /** Closes the page. */
    public void onClose() {
        finish();
    }

    /** The page's web view; null unless a subclass has one. */
    public View getWebView() {
        return null;
    }
}

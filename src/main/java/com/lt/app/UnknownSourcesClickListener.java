/*
 * A dialog button handler that opens the system page for allowing installs from unknown sources
 * for this package. When the context is a PluginContext, it registers a CallbackDispatcher and
 * starts the page for a result with request code 1, so returning with RESULT_OK retries installing
 * apkFile. Any other context just opens the page, and no install resumes.
 */
package com.lt.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lt.plugin.PluginContext;

import java.io.File;

/** 允许安装未知来源应用的对话框按钮点击事件 */
public final class UnknownSourcesClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final File apkFile;

    public UnknownSourcesClickListener(Context context, File apkFile) {
        this.context = context;
        this.apkFile = apkFile;
    }

    public void onClick(DialogInterface dialog, int which) {
        Context context = this.context;
        Uri packageURI = Uri.fromParts("package", context.getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        if (context instanceof PluginContext) {
            PluginContext instance = (PluginContext) context;
            // 从设置页返回后继续安装
            instance.activityResultListener = new CallbackDispatcher(instance, 0, apkFile);
            instance.startActivityForResult(intent, 1);
        }
        else {
            context.startActivity(intent);
        }
    }
}

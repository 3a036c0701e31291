/*
 * A single adapter class that implements several callback interfaces, where each method reads
 * target and extra as the types that method expects; mode only selects a branch in onTaskDone. The
 * uses shown here are an activity-result listener that resumes an APK install, a share-dialog
 * listener, a converter from image index to a cache file, a loader callback that stores and
 * injects a script, and task-chain glue that forwards a finished task to the next one. Callers
 * must construct it with the argument types of the interface it is registered for, or the casts
 * throw ClassCastException.
 */
package com.lt.app;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.lt.plugin.Converter;
import com.lt.plugin.HttpRequest;
import com.lt.plugin.IWeibo;
import com.lt.plugin.PluginContext;
import com.lt.plugin.Tools;

import java.io.File;
import java.net.URI;
import java.util.concurrent.CancellationException;

import model.ShareContent;

import futures.CallHandle;
import futures.ChainTask;
import futures.TaskFactory;

import app.bridge.ShareDialog;

import web.BitmapLoader;

/** 各种回调事件的分发器 */
public final class CallbackDispatcher implements
        PluginContext.ActivityResultListener, HttpRequest.Callback, CallHandle.TaskChainListener, ShareDialog.ShareDialogListener, Converter
{
    /**
     * Read only by onTaskDone: 2 chains to a newly created task, 3 mirrors a result into a second
     * handle, and any other value completes a ChainTask's handle and then the handle in extra.
     */
    public final int mode;
    public final Object target;
    public final Object extra;

    public CallbackDispatcher(Object target, int mode, Object extra) {
        this.mode = mode;
        this.target = target;
        this.extra = extra;
    }

    /**
     * Expects target to be the PluginContext that registered this listener and extra to be the APK
     * file; request code 1 matches the code UnknownSourcesClickListener uses when it opens the
     * unknown-sources settings page.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PluginContext instance = (PluginContext) target;
        File apkFile = (File) extra;
        if(requestCode == 1) {
            // The listener is detached for any result code on request 1, so a cancelled settings
            // visit does not leave it registered.
            instance.activityResultListener = null; // remove listener
            if(resultCode == Activity.RESULT_OK) {
                // 再次 执行安装流程
                ScanUtils.installApk(instance, apkFile);
            }
        }
    }

    /**
     * target is the dialog and extra is the sender; non-empty text is copied to the clipboard
     * first, then title, url and text are sent using the dialog view's context.
     */
    public void onShareComplete(ShareDialog.ShareResult shareResult) {
        ShareDialog shareDialog = (ShareDialog) target;
        IWeibo weibo = (IWeibo) extra;

        PluginContext context = (PluginContext) shareDialog.view.getContext();
        if (!TextUtils.isEmpty(shareResult.text)) {
            ViewHelper.copyText(shareResult.text);
        }
        weibo.send(context, shareResult.title, shareResult.url, shareResult.text);
    }

    /**
     * Maps an image index to the file used for sharing it. A file: URL becomes that File directly;
     * any other image gets a cache file named share<index>.<ext>, where ext is everything after
     * the first dot of the guessed file name and falls back to jpg. Example: index 2 with a name
     * guessed as photo.png gives share2.png, while a name ending in a bare dot keeps jpg.
     */
    public Object apply(Object input) {
        ShareContent content = (ShareContent) target;
        Activity context = (Activity) extra;
        Integer index = (Integer) input;
        String image = content.content.images.get(index);
        String extName = "jpg";
        if (!TextUtils.isEmpty(image)) {
            if (URLUtil.isFileUrl(image)) {
                return new File(URI.create(image));
            }
            String fileName = URLUtil.guessFileName(image, null, "image/jpeg");
            if (!TextUtils.isEmpty(fileName)) {
                int pos = fileName.indexOf(".");
                if (pos >= 0 && pos < fileName.length() - 1) {
                    extName = fileName.substring(pos + 1);
                }
            }
        }
        return Tools.getCacheFile(context, "share" + index + "." + extName);
    }

    // 注入脚本加载完成的回调
    public void onComplete(Exception ex, Object result) {
        // target holds the injection timing key and extra holds the web view; a load error
        // replaces both the script and the key with the bundled ym-inject.js asset under the
        // inject key.
        String timing = (String) target;
        BitmapLoader webView = (BitmapLoader) extra;
        String script = (String) result;
        if (ex != null) { // 加载失败时使用内置脚本
            script = Tools.readAsset(webView.getContext(), "ym-inject.js");
            timing = "inject";
        }
        // A null script is stored as an empty string, so the scripts map never receives null.
        if (script == null) {
            script = "";
        }
        AdUtils.scripts.put(timing, script);

        AdUtils.inject(webView, timing, script);
    }

    public void onTaskDone(Exception ex, Object result, CallHandle.TaskChainResult chainResult) {
        switch (mode) {
            case 2:
                // Mode 2: an error skips the mapper and fails thenHandle directly, and an
                // exception from the mapper also fails it and returns before any chaining.
                CallHandle thenHandle = (CallHandle) target;
                TaskFactory chainMapper = (TaskFactory) extra;
                // 异步action完成, 转到新任务
                if (ex != null) {
                    thenHandle.complete(ex, null, chainResult);
                }
                else {
                    CallHandle next;
                    try {
                        next = chainMapper.createTask(result);
                    }
                    catch (Exception thenErr) {
                        thenHandle.complete(thenErr, null, chainResult);
                        return;
                    }
                    // 链至新任务
                    thenHandle.chainTo(next, chainResult);
                }
                break;
            case 3:
                CallHandle handle = (CallHandle) target;
                CallHandle task = (CallHandle) extra;
                // Mode 3: the outcome is copied into handle, and if that call returns false, task
                // is completed with a CancellationException instead of a null error.
                task.complete(handle.complete(ex, result, chainResult) ? null : new CancellationException(), result, chainResult);
                break;
            default:
                ChainTask task0 = (ChainTask)target;
                CallHandle handle0 = (CallHandle) extra;
                // Default mode: on success the ChainTask's own handle is completed first, and an
                // exception from that step replaces ex, so handle0 then receives the failure along
                // with the result.
                try {
                    if (ex == null) {
                        task0.handle.complete(null, result, null);
                    }
                } catch (Exception ex1) {
                    ex = ex1;
                }
                handle0.complete(ex, result, chainResult);
                break;
        }
    }
}

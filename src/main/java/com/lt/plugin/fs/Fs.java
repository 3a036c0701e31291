/*
 * Exposes file-system operations to a plugin host. Each public instance method takes a JSON
 * request, turns the path under key "s" (and "d" for a destination) into a File through
 * Tools.findFile, performs one operation, and answers through ResultSender.send with status 0 for
 * success or 1 for failure, plus a payload or message. When a listener is given, resolvePath
 * reports unresolvable paths itself, so callers simply return on null. Downloads go through a
 * lazily created DownloadManager kept in the downloader field and a single process-wide
 * DownloadDispatcher queue; on Android 13 and later they first pass through a notification
 * permission request.
 */
package com.lt.plugin.fs;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import app.webview.ResultHandler;
import app.webview.ChoiceCallback;

import com.lt.plugin.Tools;
import com.lt.plugin.PluginContext;
import com.lt.plugin.PluginMarker;
import com.lt.plugin.EventListener;
import com.lt.plugin.ResultSender;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import download.DownloadListener;
import download.DownloadRequest;
import download.DownloadQueue;

import notification.DownloadManager;

import params.DownloadParams;
import params.OpenParams;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.hangdeng.h5.R;

import org.json.JSONObject;

public class Fs implements PluginMarker {
    /**
     * Created on the first download and reused afterwards. Its listeners and callbacks maps are
     * keyed by the request key, so a later request with the same key replaces the earlier entries.
     */
    public DownloadManager downloader;

    /**
     * optString returns "" when "s" is absent, so a missing key reaches resolvePath as an empty
     * path rather than null.
     */
    public static File resolveFile(Context context, JSONObject jsonObject, EventListener listener) {
        String path = jsonObject.optString("s");
        return resolvePath(context, path, listener);
    }

    /**
     * A null result sends event 1 with the localized path error only when a listener is passed.
     * list passes null so it can send its own JSON-wrapped message instead.
     */
    public static File resolvePath(Context context, String path, EventListener listener) {
        File file = Tools.findFile(context, path);
        if (file == null && listener != null) {
            listener.onEvent(1, context.getString(R.string.plugin_fs_e_path), false);
        }
        return file;
    }

    /**
     * Replies with a JSON list of relative paths. A path that resolves but does not exist gives an
     * empty list with status 0, not an error.
     */
    public void list(JSONObject jsonObject, PluginContext context, EventListener listener) {
        File file = resolveFile(context, jsonObject, null);
        try {
            if (file == null) {
                JSONObject object = new JSONObject();
                object.put("msg", context.getString(R.string.plugin_fs_e_path));
                // Unlike the other operations, the failure payload here is a JSON object of the
                // form {"msg": ...} rather than a bare string.
                ResultSender.send(1, object.toString(), listener, false);
                return;
            }
            List<String> list = new ArrayList<>();
            if (file.exists()) {
                // listFiles returns null when the path is not a directory or cannot be read, and
                // the else branch then reports the path itself, so a plain file gives a
                // one-element list.
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        String path = Tools.getRelativePath(context, f);
                        // Entries whose relative path comes back empty are dropped silently rather
                        // than reported.
                        if (!TextUtils.isEmpty(path)) {
                            list.add(path);
                        }
                    }
                } else {
                    //可能是文件
                    String path = Tools.getRelativePath(context, file);
                    if (!TextUtils.isEmpty(path)) {
                        list.add(path);
                    }
                }
                // String ordering is by UTF-16 code unit, so "a/B" sorts before "a/a" because
                // uppercase letters come first.
                Collections.sort(list);
            }
            ResultSender.send(0, Tools.toJson(list), listener, false);
        } catch (Exception e) {
            // An exception here is only printed, and the listener receives no reply for this call.
            e.printStackTrace();
        }
    }

    public void exist(JSONObject jsonObject, PluginContext context, EventListener listener) {
        File f = resolveFile(context, jsonObject, listener);
        if (f != null) {
            // Status 0 means the path exists, whether file or directory, and 1 means it does not.
            // The payload is null in both cases.
            ResultSender.send(!f.exists() ? 1 : 0, null, listener, false);
        }
    }

    public void mkdir(JSONObject jsonObject, PluginContext context, EventListener listener) {
        File f = resolveFile(context, jsonObject, listener);
        if (f != null) {
            // File.mkdirs returns false when the directory already exists, so mkdir on an existing
            // directory reports status 1.
            ResultSender.send(!f.mkdirs() ? 1 : 0, null, listener, false);
        }
    }

    public void toAbsolute(JSONObject jsonObject, PluginContext context, EventListener listener) {
        File f = resolveFile(context, jsonObject, listener);
        if (f != null) {
            ResultSender.send(0, f.toString(), listener, false);
        }
    }

    public void toUri(JSONObject jsonObject, PluginContext context, EventListener listener) {
        File f = resolveFile(context, jsonObject, listener);
        if (f != null) {
            ResultSender.send(0, Uri.fromFile(f).toString(), listener, false);
        }
    }

    public void open(JSONObject jsonObject, PluginContext context, EventListener listener) {
        // An unparsable request makes fromJson return null, and the call then ends with no reply
        // at all.
        OpenParams openParams = Tools.fromJson(jsonObject.toString(), OpenParams.class);
        if (openParams == null) {
            return;
        }

        String msg = openFile(context, openParams.s, listener);
        // openFile returns null after it has already replied itself, so sending here would produce
        // a second reply.
        if (msg == null) {
            return;
        }
        ResultSender.send(!TextUtils.isEmpty(msg) ? 1 : 0, msg, listener, false);
    }

    /**
     * Only an existing regular file can be shared. A directory or missing path gets "file not
     * exist".
     */
    public void share(JSONObject jsonObject, PluginContext context, EventListener listener) {
        File file = resolveFile(context, jsonObject, listener);
        if (file == null) {
            return;
        }
        if (file.exists() && file.isFile()) {
            // The extension is lowercased before the lookup, e.g. "report.PDF" gives "PDF", then
            // "pdf", then "application/pdf". No extension or an unknown one falls back to
            // "text/plain".
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.toString());
            String mimeType = "";
            if (!TextUtils.isEmpty(extension)) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "text/plain";
            }
            Uri uri = Tools.toUri(context, file);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType(mimeType);
            String msg = "";
            try {
                // A failure to start the chooser, such as no matching activity, is caught, and its
                // message becomes the failure payload.
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.plugin_fs_share)));
            } catch (Exception e) {
                msg = e.getMessage();
                e.printStackTrace();
            }
            ResultSender.send((!TextUtils.isEmpty(msg) ? 1 : 0), msg, listener, false);

        } else {
            ResultSender.send(1, "file not exist", listener, false);
        }
    }


    /**
     * Reads the whole file as text line by line. readLine strips "\n", "\r" or "\r\n", and every
     * line gets "\n" appended, so "a\r\nb" comes back as "a\nb\n".
     */
    public void readText(JSONObject jsonObject, PluginContext context, EventListener listener) {
        File file = resolveFile(context, jsonObject, listener);
        if (file == null) {
            return;
        }
        String msg = "";
        StringBuilder sb = new StringBuilder();

        Reader reader;
        try {
            // Paths under "/android_asset/" are read from the APK assets with the prefix removed,
            // e.g. "/android_asset/www/a.txt" opens asset "www/a.txt". This check comes first
            // because assets do not exist on the file system.
            if (file.toString().startsWith("/android_asset/")) {
                String asset = file.toString().substring("/android_asset/".length());
                reader = new InputStreamReader(context.getAssets().open(asset));
            } else if (file.exists() && file.isFile()) {
                reader = new FileReader(file);
            } else {
                ResultSender.send(1, "file not exist", listener, false);
                return;
            }
        } catch (Exception e) {
            // Any failure while opening is reported as "file not exist", whatever its actual
            // cause.
            ResultSender.send(1, "file not exist", listener, false);
            return;
        }

        try {
            // 逐行读取文件内容
            BufferedReader lineReader = new BufferedReader(reader);
            String line;
            while ((line = lineReader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            lineReader.close();

        } catch (Exception e) {
            msg = e.getMessage();
            e.printStackTrace();
        } finally {
            try {
                // Closing the BufferedReader has already closed this reader, and the extra close
                // in finally covers the case where reading threw first.
                reader.close();
            } catch (Exception e) {
            }
        }
        // On success the payload is the text, and on failure it is the exception message.
        ResultSender.send((!TextUtils.isEmpty(msg) ? 1 : 0), TextUtils.isEmpty(msg) ? sb.toString() : msg, listener, false);
    }

    /**
     * Loads the entire file into memory before encoding, so memory use is roughly the file size
     * plus the Base64 text, about four characters for every three bytes.
     */
    public void readBinary(JSONObject jsonObject, PluginContext context, EventListener listener) {
        File file = resolveFile(context, jsonObject, listener);
        if (file == null) {
            return;
        }
        String msg = "";
        InputStream inputStream;
        try {
            if (file.toString().startsWith("/android_asset/")) {
                String asset = file.toString().substring("/android_asset/".length());
                inputStream = context.getAssets().open(asset);
            } else if (file.exists() && file.isFile()) {
                inputStream = new FileInputStream(file);
            } else {
                ResultSender.send(1, "file not exist", listener, false);
                return;
            }
        } catch (Exception e) {
            ResultSender.send(1, "file not exist", listener, false);
            return;
        }

        // The 65536 is only an initial capacity; the buffer grows as 4096-byte chunks are
        // appended.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(65536);
        String base64 = "";
        try {
            int nRead;
            byte[] data = new byte[4096];

            while ((nRead = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, nRead);
            }

            byte[] dataBytes = byteArrayOutputStream.toByteArray();
            // Base64.DEFAULT breaks the output into lines of 76 characters, so the receiver must
            // accept embedded newlines.
            base64 = Base64.encodeToString(dataBytes, Base64.DEFAULT);
        } catch (Exception e) {
            msg = e.getMessage();
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (Exception ignore) {
            }
            try {
                byteArrayOutputStream.close();
            } catch (Exception ignore) {
            }
        }
        ResultSender.send((!TextUtils.isEmpty(msg) ? 1 : 0), TextUtils.isEmpty(msg) ? base64 : msg, listener, false);
    }

    public void size(JSONObject jsonObject, PluginContext context, EventListener listener) {
        File file = resolveFile(context, jsonObject, listener);
        if (file == null) {
            return;
        }
        // Status is 0 even for a missing path or a directory, both reported as "0", so an empty
        // file cannot be told apart from an absent one.
        ResultSender.send(0, "" + (file.exists() && file.isFile() ? file.length() : 0), listener, false);
    }

    /**
     * Returns null when it has already replied (unresolved path or missing file), "" when the
     * viewer was started, and the exception message when starting failed. open maps the last two
     * cases to status 0 and 1.
     */
    public static String openFile(PluginContext context, String path, EventListener listener) {
        File file = resolvePath(context, path, listener);
        if (file == null) {
            return null;
        }
        if (file.exists() && file.isFile()) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.toString());
            String mimeType = "";
            if (!TextUtils.isEmpty(extension)) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "text/plain";
            }
            Uri uri = Tools.toUri(context, file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Lets the activity start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, mimeType);
            String msg = "";
            try {
                // The read grant is applied to the intent before it starts, so the receiving app
                // can open the URI.
                Tools.grantUriPermission(context, uri, intent);
                context.startActivity(intent);
            } catch (Exception e) {
                msg = e.getMessage();
                e.printStackTrace();
            }
            return msg;
        } else {
            ResultSender.send(1, "file not exist", listener, false);
            return null;
        }
    }


    public void delete(JSONObject jsonObject, PluginContext context, EventListener listener) {
        File f = resolveFile(context, jsonObject, listener);
        if (f == null) {
            return;
        }
        // The reply below is status 0 with an empty payload whatever deleteFile did.
        Tools.deleteFile(f, true);
        ResultSender.send(0, "", listener, false);
    }

    /**
     * Synchronized on this instance, so lazy creation of downloader and the map updates cannot
     * interleave between concurrent download calls.
     */
    public synchronized void download(JSONObject jsonObject, PluginContext context, EventListener listener) {
        DownloadParams params = Tools.fromJson(jsonObject.toString(), DownloadParams.class);
        if (params == null) {
            return;
        }
        if (TextUtils.isEmpty(params.url)) {
            ResultSender.send(1, "missing url", listener, false);
            return;
        }
        // Accepts only URLs that URLUtil recognizes as http or https. Other schemes are refused
        // before any path work is done.
        if (!URLUtil.isHttpUrl(params.url) && !URLUtil.isHttpsUrl(params.url)) {
            ResultSender.send(1, "must be a http or https url", listener, false);
            return;
        }

        File file = resolvePath(context, params.path, listener);
        if (file == null) {
            return;
        }
        // An existing directory at the target path is refused, but an existing file is allowed
        // through to the request.
        if (file.exists() && file.isDirectory()) {
            ResultSender.send(1, "path is a directory and exist", listener, false);
            return;
        }
        File parentFile = file.getParentFile();
        // Parent directories are created up front so the target file can be created under them.
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }

        String url = params.url;
        Uri uri = Uri.fromFile(file);
        if (!uri.getScheme().equals("file")) {
            throw new IllegalArgumentException("Uri isn't file scheme we can't let filename from response");
        }
        // The third argument is the negation of params.force.
        DownloadRequest request = new DownloadRequest(url, uri, !params.force);

        // Created and initialized on first use only, then shared by all later downloads of this
        // instance.
        if (downloader == null) {
            downloader = new DownloadManager(context);
            downloader.init();
        }
        // The listener and the optional auto-open handler are keyed by request.key(). They are
        // registered before the request is dispatched or the permission prompt starts.
        downloader.listeners.put(request.key(), listener);
        if (params.autoOpen) {
            // The auto-open handler is registered only when autoOpen is set, and it receives this
            // plugin, the context and the parsed params.
            downloader.callbacks.put(request.key(), new ResultHandler(this, context, params));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later, POST_NOTIFICATIONS is a runtime permission. This branch does
            // not dispatch; the request is handed, with code 1, to the ChoiceCallback along with
            // this plugin.
            context.requestPermissions(new ChoiceCallback(this, 1, request), new String[]{Manifest.permission.POST_NOTIFICATIONS});
        } else {
            // Below API 33 the request is queued at once, with the DownloadManager acting as its
            // DownloadListener.
            DownloadDispatcher.Holder.instance.dispatch(request, downloader);
        }

    }

    /**
     * Holds one process-wide DownloadQueue. The nested Holder class is initialized by the JVM on
     * first access, which creates the single instance exactly once without explicit locking.
     */
    public static final class DownloadDispatcher {

        public final DownloadQueue queue = new DownloadQueue();

        public static final class Holder {
            public static final DownloadDispatcher instance = new DownloadDispatcher();
        }

        /**
         * Locking on the queue keeps the add and the setHandler call together relative to other
         * dispatches, so the request gets the queue's handler right after it is queued.
         */
        public final void dispatch(DownloadRequest request, DownloadListener listener) {
            synchronized (queue) {
                queue.add(request, listener);
                request.setHandler(queue.handler);
            }
        }
    }

    /**
     * Copies the regular file at "s" to "d". It refuses to overwrite an existing destination, and
     * a failure mid-copy leaves whatever was already written.
     */
    public void copy(JSONObject jsonObject, PluginContext context, EventListener listener) {
        File inputFile = resolveFile(context, jsonObject, listener);
        if (inputFile == null) {
            return;
        }

        if (!inputFile.exists() || !inputFile.isFile()) {
            ResultSender.send(1, "source file not exist", listener, false);
            return;
        }

        String destPath = jsonObject.optString("d");

        File output = resolvePath(context, destPath, listener);
        if (output == null) {
            return;
        }
        if (output.exists()) {
            ResultSender.send(1, "destination file is exist", listener, false);
            return;
        }
        File parentFile = output.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }

        String msg = "";
        try (InputStream inputStream = new FileInputStream(inputFile);
             OutputStream outputStream = new FileOutputStream(output)) {

            // The 512 KiB buffer is allocated on every call.
            byte[] buffer = new byte[524288];
            int length;

            // FileInputStream.read returns -1 at end of file and never 0 for a non-empty buffer,
            // so the > 0 test ends the loop only at end of file.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            msg = e.getMessage();
            e.printStackTrace();
        }
        ResultSender.send((!TextUtils.isEmpty(msg) ? 1 : 0), msg, listener, false);
    }

    /**
     * Extracts the zip at "s" into the directory at "d" using zip4j, taking a password from "pwd"
     * when the archive is encrypted.
     */
    public void unzip(JSONObject jsonObject, PluginContext context, EventListener listener) {
        File zip = resolveFile(context, jsonObject, listener);
        if (zip == null) {
            return;
        }
        if (!zip.exists() || !zip.isFile()) {
            ResultSender.send(1, "zip file not exist", listener, false);
            return;
        }

        String destPath = jsonObject.optString("d");
        File outputDir = resolvePath(context, destPath, listener);
        if (outputDir == null) {
            // If resolvePath failed, it has already sent its own path event to the listener, and
            // this message follows it.
            ResultSender.send(1, "missing destination directory", listener, false);
            return;
        }
        if (outputDir.exists() && outputDir.isFile()) {
            ResultSender.send(1, "destination file is exist", listener, false);
            return;
        }

        if (!outputDir.exists()) {
            // A missing destination is created, and an existing directory is reused, so extracted
            // files may overwrite files already there.
            outputDir.mkdirs();
        }
        String msg = "";
        ZipFile zipArchive = null;
        try {
            zipArchive = new ZipFile(zip);
            if (zipArchive.isEncrypted()) {
                String pwd = jsonObject.optString("pwd");
                if (TextUtils.isEmpty(pwd)) {
                    ResultSender.send(1, "missing password", listener, false);
                    // This early return still passes through the finally block, which closes the
                    // archive because zipArchive is non-null.
                    return;
                }
                zipArchive.setPassword(pwd.toCharArray());
            }
            // With no central directory there are no entries, and the call succeeds with nothing
            // extracted.
            List<FileHeader> entries = zipArchive.getFileHeaders();

            if (entries != null) {
                byte[] buf = new byte[262144];
                // The canonical form resolves "..", "." and symbolic links, so comparing canonical
                // strings reflects where files actually land.
                String outputDirPath = outputDir.getCanonicalPath();

                for (FileHeader entry : entries) {
                    File outputFile = new File(outputDir, entry.getFileName());
                    // Reject entries that would land outside the destination directory
                    String outputFilePath = outputFile.getCanonicalPath();
                    // With destination /data/out, an entry "../x.txt" becomes /data/x.txt and
                    // aborts the whole extraction, leaving earlier entries on disk. The appended
                    // separator stops a sibling such as /data/out2/x from passing the prefix test.
                    if (!outputFilePath.equals(outputDirPath)
                            && !outputFilePath.startsWith(outputDirPath + File.separator)) {
                        throw new IOException("entry is outside of the destination directory");
                    }

                    if (entry.isDirectory()) {
                        if (!outputFile.exists()) {
                            outputFile.mkdirs();
                        }
                    } else {
                        // Create parent directories if they don't exist
                        if (outputFile.getParentFile() != null && !outputFile.getParentFile().exists()) {
                            outputFile.getParentFile().mkdirs();
                        }
                        try (ZipInputStream entryStream = zipArchive.getInputStream(entry);
                             OutputStream outputStream = new FileOutputStream(outputFile)) {
                            // zip4j returns -1 at the end of an entry. Any non-negative count,
                            // including 0, is written and the loop continues.
                            for (int n; (n = entryStream.read(buf, 0, buf.length)) >= 0; ) {
                                outputStream.write(buf, 0, n);
                            }
                            outputStream.flush();
                            entryStream.close();
                            outputStream.close();
                        }
                    }
                }
            }

            zipArchive.close();
            // already closed, nothing left for the finally block
            zipArchive = null;
        } catch (Exception e) {
            msg = e.getMessage();
            e.printStackTrace();
        } finally {
            if (zipArchive != null) {
                try {
                    zipArchive.close();
                } catch (Exception ignore) {
                }
            }
        }
        ResultSender.send((!TextUtils.isEmpty(msg) ? 1 : 0), msg, listener, false);
    }


    /**
     * resolveFile may return null after reporting; writeFile then returns without a second reply.
     * The content comes from key "a", and an absent key writes an empty string.
     */
    public void writeText(JSONObject jsonObject, PluginContext context, EventListener listener) {
        File f = resolveFile(context, jsonObject, listener);
        String text = jsonObject.optString("a");
        writeFile(f, text, false, listener, false);
    }

    /**
     * Same as writeText but opens the file in append mode, so existing content is kept and the
     * text is added at the end.
     */
    public void appendText(JSONObject jsonObject, PluginContext context, EventListener listener) {
        File f = resolveFile(context, jsonObject, listener);
        String text = jsonObject.optString("a");
        writeFile(f, text, false, listener, true);
    }

    /**
     * Key "a" must hold Base64 text. It is decoded into bytes before writing and replaces any
     * existing content.
     */
    public void writeBinary(JSONObject jsonObject, PluginContext context, EventListener listener) {
        File f = resolveFile(context, jsonObject, listener);
        String text = jsonObject.optString("a");
        writeFile(f, text, true, listener, false);
    }

    public void appendBinary(JSONObject jsonObject, PluginContext context, EventListener listener) {
        File f = resolveFile(context, jsonObject, listener);
        String text = jsonObject.optString("a");
        writeFile(f, text, true, listener, true);
    }

    /**
     * The algorithm names passed to hashFile are standard MessageDigest names.
     */
    public void md5(JSONObject jsonObject, PluginContext context, EventListener listener) {
        hashFile(jsonObject, context, listener, "MD5");
    }

    public void sha1(JSONObject jsonObject, PluginContext context, EventListener listener) {
        hashFile(jsonObject, context, listener, "SHA-1");
    }

    public void sha256(JSONObject jsonObject, PluginContext context, EventListener listener) {
        hashFile(jsonObject, context, listener, "SHA-256");
    }

    public static void hashFile(JSONObject jsonObject, PluginContext context, EventListener listener, String hashAlgorithm) {
        File file = resolveFile(context, jsonObject, listener);
        if (file == null) {
            return;
        }
        if (!file.exists() || !file.isFile()) {
            ResultSender.send(1, "file not exist", listener, false);
            return;
        }

        // An empty file is refused with status 1, so no digest of empty content is ever returned.
        if (file.length() == 0) {
            ResultSender.send(1, "file is empty", listener, false);
            return;
        }

        String msg = "";
        try {
            // Digest for the requested algorithm
            MessageDigest md = MessageDigest.getInstance(hashAlgorithm);

            try (FileInputStream inputStream = new FileInputStream(file)) {
                byte[] buffer = new byte[65536];
                int length;
                // The whole file streams through the digest in 64 KiB chunks, so memory use does
                // not grow with file size.
                while ((length = inputStream.read(buffer)) > 0) {
                    md.update(buffer, 0, length);
                }

                inputStream.close();
            }

            byte[] digest = md.digest();

            StringBuilder output = new StringBuilder();

            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, e.g. -1 gives "ff". Single
                // digits are padded, so 10 gives "0a". The result is lowercase hex of 32, 40 or 64
                // characters for MD5, SHA-1 or SHA-256.
                String s = Integer.toHexString(0xff & b);

                if (s.length() < 2) {
                    output.append(0);
                }

                output.append(s);
            }

            ResultSender.send(0, output.toString(), listener, false);
            // Returning here keeps the failure reply after the catch from also being sent.
            return;
        } catch (Exception e) {
            msg = e.getMessage();
            e.printStackTrace();
        }
        ResultSender.send(1, msg, listener, false);
    }

    /**
     * Shared by the four write and append operations. A null output means the caller's path
     * resolution already replied, so it returns silently.
     */
    public static void writeFile(File output, String text, boolean isBase64, EventListener listener, boolean append) {
        if (output == null) {
            return;
        }
        File parentFile = output.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        String msg = "";
        try {
            if (isBase64) {
                // Base64 that cannot be decoded throws IllegalArgumentException, which the catch
                // below turns into a status 1 reply. Nothing is written in that case, because
                // decoding happens before the file is opened.
                byte[] dataBytes = Base64.decode(text, Base64.DEFAULT);

                FileOutputStream fileOutputStream = new FileOutputStream(output, append);
                fileOutputStream.write(dataBytes);
                fileOutputStream.flush();
                fileOutputStream.close();
            } else {
                // FileWriter uses the platform default charset, which is UTF-8 on Android.
                FileWriter fileWriter = new FileWriter(output, append);
                fileWriter.write(text);
                fileWriter.flush();
                fileWriter.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            msg = e.getMessage();
            e.printStackTrace();
        }
        ResultSender.send((!TextUtils.isEmpty(msg) ? 1 : 0), msg, listener, false);
    }
}

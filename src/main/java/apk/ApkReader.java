package apk;

import android.text.TextUtils;

import java.io.File;

import net.lingala.zip4j.ZipFile;

/**
 * Reads the comment of a ZIP end-of-central-directory record, e.g. the channel JSON of an APK.
 */
public final class ApkReader {
    /**
     * Returns null when the file is missing, is not a ZIP or has no comment.
     */
    public static String readComment(File apk) {
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            return TextUtils.isEmpty(comment) ? null : comment;
        } catch (Exception e) {
            return null;
        }
    }
}

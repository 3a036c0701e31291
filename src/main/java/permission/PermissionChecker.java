/*
 * Reports whether the app's own manifest requests RECORD_AUDIO, by scanning the permissions listed
 * in its package info.
 */
package permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Whether the app declares RECORD_AUDIO in its manifest, so that it may be asked for.
 */
public final class PermissionChecker {
    public static boolean hasPermission(Context context) {
        // If the package lookup throws NameNotFoundException, the result is false.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests none, so the loop is skipped
            // and false returned.
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }
}

package badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Sets the launcher badge through the badge broadcasts launchers listen for.
 */
public final class BadgeUpdater {
    /** Broadcast actions tried in turn. */
    public static final LinkedList<String> badgers = new LinkedList<>(Arrays.asList(
            "android.intent.action.BADGE_COUNT_UPDATE", "me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"));

    /**
     * Sends the count (0 clears) to every launcher receiver; throws when the app has no launcher
     * activity or no receiver takes the broadcast.
     */
    public static void applyCount(Context context, int count) throws BadgeException {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch != null ? launch.getComponent() : null;
        if (component == null) {
            throw new BadgeException("No launcher activity for " + context.getPackageName());
        }
        int sent = 0;
        for (String action : badgers) {
            Intent intent = new Intent(action);
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", component.getPackageName());
            intent.putExtra("badge_count_class_name", component.getClassName());
            List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            for (ResolveInfo info : receivers) {
                Intent explicit = new Intent(intent);
                explicit.setPackage(info.activityInfo.packageName);
                context.sendBroadcast(explicit);
                sent++;
            }
        }
        if (sent == 0) {
            throw new BadgeException("No launcher takes the badge broadcast");
        }
    }
}

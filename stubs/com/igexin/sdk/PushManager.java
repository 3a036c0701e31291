// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager), which is not served. The Getui push
// service it talks to cannot be reached from here: no client id is issued by itself and no message
// arrives. Settings are kept on the device, requests that need the service are refused until a
// client id has been delivered (GTIntentService "clientId"), and results only come as replies.
package com.igexin.sdk;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class PushManager {
    private static final PushManager instance = new PushManager();

    /** Application context, set by initialize. */
    public Context context;
    /** Issued by the push service; null while the service is unreachable. */
    public String clientId;
    public boolean pushOn = true;
    public String alias;
    public final Set<String> tags = new HashSet<>();
    public int silentBeginHour;
    public int silentDuration;
    public int badgeNum;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isPushTurnedOn(Context context) {
        return this.context != null && pushOn;
    }

    public String getClientid(Context context) {
        return clientId;
    }

    /** True when the request is accepted (initialized and registered); the service answers later. */
    public boolean bindAlias(Context context, String alias) {
        if (this.context == null || clientId == null || alias == null || alias.isEmpty()) return false;
        this.alias = alias;
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (this.context == null || clientId == null || alias == null || !alias.equals(this.alias)) return false;
        this.alias = null;
        return true;
    }

    public void turnOnPush(Context context) {
        pushOn = true;
    }

    public void turnOffPush(Context context) {
        pushOn = false;
    }

    /**
     * 0 accepted; -1 refused (no tags, or not initialized or registered yet). The caller only tells
     * 0 from any other code, so the refusal code is this stand-in's own.
     */
    public int setTag(Context context, Tag[] tags, String sn) {
        if (tags == null || tags.length == 0 || this.context == null || clientId == null) return -1;
        this.tags.clear();
        for (Tag tag : tags) this.tags.add(tag.getName());
        return 0;
    }

    /** Hours 0-23 each; a duration of 0 turns the silent time off. */
    public boolean setSilentTime(Context context, int beginHour, int duration) {
        if (beginHour < 0 || beginHour > 23 || duration < 0 || duration > 23) return false;
        silentBeginHour = beginHour;
        silentDuration = duration;
        return true;
    }

    // Maker-specific launcher badge setters, looked up by reflection.
    public void setHwBadgeNum(Context context, int num) {
        badgeNum = num;
    }

    public void setOPPOBadgeNum(Context context, int num) {
        badgeNum = num;
    }

    public void setVivoAppBadgeNum(Context context, int num) {
        badgeNum = num;
    }
}

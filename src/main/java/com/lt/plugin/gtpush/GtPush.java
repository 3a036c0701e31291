/*
 * Exposes push SDK operations as plugin actions and sets the SDK up once, either at application
 * start through onApplicationInit or when script calls initSdk. Setup first switches off a list of
 * optional device-data settings by reflection, then initializes the SDK and, on Android 8 and
 * later, creates a notification channel from string resources. Every action except initSdk and
 * setListener returns without sending any result while the initialized flag is false, so setup
 * must come first. The static instance and the listener field let PushIntentService forward
 * incoming messages to whatever listener setListener last stored.
 */
package com.lt.plugin.gtpush;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.lt.plugin.IPluginApplicationInit;
import com.lt.plugin.PluginContext;
import com.lt.plugin.PluginListenerBase;
import com.lt.plugin.EventListener;
import com.lt.plugin.ResultSender;
import com.lt.plugin.Tools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.hangdeng.h5.R;

import org.json.JSONArray;
import org.json.JSONObject;

import model.BadgeInfo;

public class GtPush extends PluginListenerBase implements IPluginApplicationInit {
    /**
     * Callback stored by setListener; PushIntentService reads it through instance to deliver
     * message events, so events have no target until setListener runs.
     */
    public EventListener listener = null;
    /**
     * Set right after the SDK's initialize call; it stops a second setup and gates every action
     * below.
     */
    public boolean initialized = false;


    /**
     * Points at the most recently constructed object; PushIntentService uses it because it holds
     * no other reference to the plugin.
     */
    public static GtPush instance;

    public GtPush() {
        instance = this;
    }

    // Turns off an optional data collection setting of the SDK, if the SDK version has it
    public static void invokeDisableSetting(PushManager pushManager, Context context, String name) {
        try {
            final Class<?> clazz = pushManager.getClass();
            // getMethod matches only a boxed Boolean parameter here; a setter taking a primitive
            // boolean would not be found and would be skipped silently.
            Method method = clazz.getMethod(name, Context.class, Boolean.class);
            method.invoke(pushManager, context, false);
        } catch (Exception ignored) {
        }
    }

    public final void initializePush(ContextWrapper wrapper) {
        if (!initialized) {
            Log.d("YM-GT", "initialize gtPush");
            // The SDK itself is initialized with the application context, while the disable calls
            // receive the wrapper.
            Context context = wrapper.getApplicationContext();
            PushManager pushManager = PushManager.getInstance();
            invokeDisableSetting(pushManager, wrapper, "setImeiEnable");
            invokeDisableSetting(pushManager, wrapper, "setImsiEnable");
            invokeDisableSetting(pushManager, wrapper, "setMacEnable");
            invokeDisableSetting(pushManager, wrapper, "setIccIdEnable");
            invokeDisableSetting(pushManager, wrapper, "setSerialNumberEnable");
            invokeDisableSetting(pushManager, wrapper, "setCellInfoEnable");
            invokeDisableSetting(pushManager, wrapper, "setIpEnable");
            invokeDisableSetting(pushManager, wrapper, "setAdvertisingIdEnable");

            pushManager.initialize(context);
            // Because the flag is set here, a second call from the other entry point skips
            // everything, including channel creation.
            initialized = true;

            // Notification channels exist only from Android 8 (API 26); older versions skip this
            // block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = wrapper.getString(R.string.p_gtpush_channel_name);
                String channelId = wrapper.getString(R.string.p_gtpush_channel_id);

                // If either string resource is empty, no channel is created.
                if (!TextUtils.isEmpty(channelName) && !TextUtils.isEmpty(channelId)) {
                    NotificationManager manager = (NotificationManager) wrapper.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager != null) {
                        // Creating a channel whose id already exists does not duplicate it on the
                        // platform.
                        final NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);

                        manager.createNotificationChannel(channel);
                    }
                }
            }
        }
    }

    public void initSdk(JSONObject args, final PluginContext context, EventListener listener) {
        // PluginContext is passed as the ContextWrapper; repeated calls do no new setup but still
        // report success.
        initializePush(context);

        ResultSender.send(0, null, listener, false);
    }

    public void isPushTurnedOn(JSONObject args, final PluginContext context, EventListener listener) {
        // Before setup this returns without calling the listener, so the caller gets no answer at
        // all.
        if (!initialized) return;

        boolean turnedOn = PushManager.getInstance().isPushTurnedOn(context);

        ResultSender.sendBoolean(turnedOn, listener);
    }

    public void getClientid(JSONObject args, final PluginContext context, EventListener listener) {
        if (!initialized) return;

        // The counter lives in the anonymous Runnable, so each getClientid call has its own retry
        // budget on the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());

        // Polls for the client id up to 10 more times, one second apart
        handler.post(new Runnable() {
            int count = 0;

            @Override
            public void run() {
                // The id delivered to PushIntentService.onReceiveClientId is preferred; the SDK is
                // asked only while that static field is still empty.
                String clientId = PushIntentService.clientId;

                if (TextUtils.isEmpty(clientId)) {
                    clientId = PushManager.getInstance().getClientid(context);
                }

                // After the tenth retry the result is sent even when clientId is still empty or
                // null.
                if (TextUtils.isEmpty(clientId) && count < 10) {
                    ++count;

                    handler.postDelayed(this, 1000);
                    return;
                }

                // Code 0 is sent both when an id was found and when polling gave up, so callers
                // must check the id itself.
                ResultSender.send(0, clientId, listener, false);
            }
        });
    }

    public void bindAlias(JSONObject args, final PluginContext context, EventListener listener) {
        if (!initialized) return;

        // optString yields an empty string when alias is missing, and that value is still passed
        // to the SDK.
        String alias = args.optString("alias");

        boolean result = PushManager.getInstance().bindAlias(context, alias);

        ResultSender.sendBoolean(result, listener);
    }

    public void unBindAlias(JSONObject args, final PluginContext context, EventListener listener) {
        if (!initialized) return;

        String alias = args.optString("alias");
        // isSelf defaults to true when the key is absent.
        boolean isSelf = args.optBoolean("isSelf", true);

        boolean result = PushManager.getInstance().unBindAlias(context, alias, isSelf);

        ResultSender.sendBoolean(result, listener);
    }

    public void turnOnPush(JSONObject args, final PluginContext context, EventListener listener) {
        if (!initialized) return;

        // Turning push on or off sends no result to the listener.
        PushManager.getInstance().turnOnPush(context);
    }

    public void turnOffPush(JSONObject args, final PluginContext context, EventListener listener) {
        if (!initialized) return;

        PushManager.getInstance().turnOffPush(context);
    }

    public void setTag(JSONObject args, final PluginContext context, EventListener listener) {
        if (!initialized) return;

        // Stays false when tags is missing, empty, or holds any entry that comes out empty.
        boolean result = false;

        JSONArray names = args.optJSONArray("tags");
        if (names != null && names.length() > 0) {
            List<Tag> tagList = new ArrayList<>(names.length());
            for (int i = 0; i < names.length(); ++i) {
                final String name = names.optString(i);

                final Tag tag = new Tag();
                if (!TextUtils.isEmpty(name)) {
                    tag.setName(name);
                    tagList.add(tag);
                }
            }

            // Sizes differ only when some name was empty, so one bad entry rejects the whole call;
            // for tags ["a",""] the list holds 1 of 2 and the SDK is never called.
            if (tagList.size() == names.length()) {
                final Tag[] tags = new Tag[tagList.size()];
                tagList.toArray(tags);
                // Only a returned code of 0 counts as success; the third argument is the fixed
                // string "sn".
                final int code = PushManager.getInstance().setTag(context, tags, "sn");
                result = code == 0;
            }
        }

        ResultSender.sendBoolean(result, listener);
    }

    public void setSilentTime(JSONObject args, final PluginContext context, EventListener listener) {
        if (!initialized) return;

        // Missing keys become 0 through optInt, and both values reach the SDK unchecked.
        final int beginHour = args.optInt("beginHour");
        final int duration = args.optInt("duration");
        final boolean status = PushManager.getInstance().setSilentTime(context, beginHour, duration);
        ResultSender.sendBoolean(status, listener);
    }

    @Override
    public void setListener(JSONObject args, final PluginContext context, EventListener listener) {
        // Replaces any earlier listener and works even before setup, since it has no initialized
        // check.
        this.listener = listener;
    }

    public void setBadge(JSONObject args, final PluginContext context, EventListener listener) {
        if (!initialized) return;
        // The whole args object is parsed into BadgeInfo; if that yields null, no result is sent.
        final BadgeInfo info = Tools.fromJson(args.toString(), BadgeInfo.class);
        if (info != null) {
            // Negative counts are clamped, so -3 becomes 0.
            if (info.badge < 0) info.badge = 0;

            final String functionName;
            // Build.MANUFACTURER is compared case-sensitively, so any other spelling falls through
            // to the default branch.
            if ("oppo".equals(Build.MANUFACTURER)) {
                functionName = "setOPPOBadgeNum";
            } else if ("vivo".equals(Build.MANUFACTURER)) {
                functionName = "setVivoAppBadgeNum";
            } else {
                functionName = "setHwBadgeNum";
            }

            final PushManager pushManager = PushManager.getInstance();
            try {
                final Class<?> clazz = pushManager.getClass();
                // The signature uses a primitive int. If the method is missing, the answer is
                // false.
                Method method = clazz.getMethod(functionName, Context.class, int.class);
                // invoke boxes info.badge to Integer and unboxes it to match the int parameter.
                method.invoke(pushManager, context, info.badge);
            } catch (Exception e) {
                e.printStackTrace();
                ResultSender.sendBoolean(false, listener);
                return;
            }

            ResultSender.sendBoolean(true, listener);
        }
    }

    @Override
    public final void onApplicationInit(Application application) {
        // Runs at application start; the initialized flag makes a later initSdk call skip setup.
        initializePush(application);
    }
}

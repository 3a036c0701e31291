/*
 * Reacts to the app config load for WebActivity: a failed or rejected config shows an alert,
 * otherwise the agreement flow starts, the config is applied and the start URL is loaded or X5 is
 * set up. It also forwards agreement answers and tab messages, posting messages to the UI thread
 * with a task chosen by mode.
 */
package com.lt.app;

import android.app.Application;
import android.content.Context;

import com.lt.app.views.LTTabView;
import com.lt.plugin.DispatchingCallback;
import com.lt.plugin.IAgreement;
import com.lt.plugin.IX5;
import com.lt.plugin.ResultSender;

import flow.PendingAction;

import java.lang.reflect.Method;

import model.AppConfig;

import net.hangdeng.h5.R;

import web.BitmapLoader;
import web.X5Support;

import app.webview.DismissHandler;
import app.webview.RunnableTask;

import x5.X5Init;

public final class WebActivityCallback implements LTTabView.MessageListener, App.ConfigLoadCallback, BitmapLoader.ResultCallback {
    public final int mode;
    public final WebActivity activity;

    public WebActivityCallback(WebActivity owner, int mode) {
        this.mode = mode;
        this.activity = owner;
    }

    @Override
    public void onLoaded(AppConfig settings) {
        WebActivity self = activity;
        // A null config means loading failed; the alert's dismiss handler takes over from here.
        if (settings == null) {
            ViewHelper.showAlert(self, self.getString(R.string.network_error), new DismissHandler(1, self));
            return;
        }

        // A config that isn't ok shows its msg text and stops.
        if (!settings.isOk) {
            ViewHelper.showAlert(self, settings.msg, new AlertAction(0, self));
            return;
        }

        boolean agreement = App.isEnabled(76);
        PendingAction flow = new PendingAction(8);

        IAgreement plugin;
        // The plugin is only loaded when not yet agreed; if agreed already or the plugin is
        // missing, the agreement is applied as accepted. When not agreed, the plugin exists and
        // flag 76 is off, neither branch runs.
        if (ResultSender.isAgreed(self) || (plugin = (IAgreement) ResultSender.loadPlugin("com.lt.plugin.agreement.Agreement")) == null) {
            ResultSender.applyAgreement(self, true, flow);
        } else if (agreement) {
            plugin.showAgreementDialog(self, new DispatchingCallback(self, 1, flow));
        }

        // The config is applied at once, without waiting for the agreement dialog's answer.
        ConfigApplier.apply(self, settings, false);
        String startUrl = settings.url;

        if (App.instance.useX5()) {
            final AppConfig settings2 = App.getConfig();
            // With flag 76 set and no agreement yet, X5 setup is skipped and the start URL loads
            // directly.
            if (App.isEnabled(76) && !ResultSender.isAgreed(self)) {
                self.loadStartUrl(startUrl);
                return;
            }

            if (settings2.isEnabled(3)) {
                IX5 x5 = (IX5) ResultSender.loadPlugin("com.lt.plugin.x5.PX5");
                if (x5 != null) x5.initialize();
            }

            final Application application = self.getApplication();
            final X5Support.InitCallback task = new X5Support.InitLogger();
            // Locking on X5Init.class lets only one caller run the setup, and the flag is set only
            // after invoke succeeds.
            synchronized(X5Init.class) {
                if (!X5Init.initialized) {
                    try {
                        final Class<?> pwClass = Class.forName("com.TWebView");
                        final Method initEnv = pwClass.getMethod("initX5Environment",
                                Context.class, X5Support.InitCallback.class);
                        // The method is static, so invoke gets a null receiver.
                        initEnv.invoke(null, application, task);
                        X5Init.initialized = true;
                        // After a successful setup this method returns without loading the start
                        // URL; it loads below only when setup failed or had already run.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            self.loadStartUrl(startUrl);
        } else {
            self.loadStartUrl(startUrl);
        }
    }

    @Override
    public void onAgreeResult(Object o, boolean agreed) {
        WebActivity self = activity;
        // Only an agreed result carrying Boolean false stops here; any other pair, including
        // agreed false, runs the default action.
        if (agreed && o instanceof Boolean) {
            if (!((Boolean) o)) return;
        }

        self.performDefaultAction();
    }

    @Override
    public void onMessage(String message) {
        // Mode 0 posts a MessageTask and every other mode a RunnableTask, each run on the UI
        // thread.
        switch(this.mode) {
            case 0:
                WebActivity self = activity;
                self.runOnUiThread(new MessageTask(activity, message, 1));
                break;
            default:
                self = activity;
                self.runOnUiThread(new RunnableTask(activity, 1, message));
        }
    }
}

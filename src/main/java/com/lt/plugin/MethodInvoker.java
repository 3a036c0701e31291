/*
 * Runs one reflective call of a plugin method with its JSON params, plugin context and responder,
 * packed as a Runnable so it can be posted to a thread or handler. On any failure it sends code 99
 * with an error text to the responder instead of throwing.
 */
package com.lt.plugin;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public final class MethodInvoker implements Runnable {
    public final Method method;
    public final PluginContext context;
    public final JSONObject params;
    public final Object target;

    public final EventListener responder;

    public MethodInvoker(Method method, Object target, JSONObject params, PluginContext context, EventListener responder) {
        this.method = method;
        this.target = target;
        this.params = params;
        this.context = context;
        this.responder = responder;
    }

    @Override
    public void run() {
        try {
            // The target method must take exactly these three arguments in this order, or invoke
            // throws and the catch reports it.
            method.invoke(target, params, context, responder);
        } catch (Exception e) {
            String error = e.getLocalizedMessage();
            // An InvocationTargetException often carries no message of its own, so the wrapped
            // exception's toString supplies the cause.
            if (TextUtils.isEmpty(error) && e instanceof InvocationTargetException) {
                Throwable ex = ((InvocationTargetException) e).getTargetException();
                if (ex != null) error = ex.toString();
            }
            ResultSender.send(99, "Invoke js method failed:" + error, responder, false);
            e.printStackTrace();
        }
    }
}

/*
 * Holds one Android Context in a final field to satisfy ContextAware.
 */
package app.bridge;

import android.content.Context;

import support.ContextAware;

// 上下文
public final class UpdateContextHolder implements ContextAware {
    public final Context context;

    // 直接保存上下文
    public UpdateContextHolder(Context context) {
        this.context = context;
    }
}

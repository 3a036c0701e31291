package com.lt.app;

import android.content.Context;
import android.text.style.URLSpan;

import com.lt.plugin.agreement.Agreement;

/** A link of the agreement text: which page (span) opens in which context. */
public final class LinkTarget {
    public final Agreement agreement;
    public final Context context;
    public final URLSpan span;

    public LinkTarget(Agreement agreement, Context context, URLSpan span) {
        this.agreement = agreement;
        this.context = context;
        this.span = span;
    }
}

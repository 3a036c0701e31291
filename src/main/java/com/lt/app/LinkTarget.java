package com.lt.app;

import android.content.Context;
import android.text.style.URLSpan;

/** A link of the agreement text: which page (span) opens in which context. */
public final class LinkTarget {
    public final Object agreement;
    public final Object context;
    public final Object span;

    public LinkTarget(Object agreement, Context context, URLSpan span) {
        this.agreement = agreement;
        this.context = context;
        this.span = span;
    }
}

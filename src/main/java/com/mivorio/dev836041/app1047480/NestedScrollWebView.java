package com.mivorio.dev836041.app1047480;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The WebView that ExtendedWebView extends; no layout nests it in a scrolling parent. */
public class NestedScrollWebView extends WebView {

    /**
     * One constructor is for code, the other for inflation from XML.
     */
    public NestedScrollWebView(Context context) {
        super(context);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

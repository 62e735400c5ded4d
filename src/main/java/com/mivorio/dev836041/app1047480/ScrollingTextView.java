/*
 * A TextView that always reports being focused and ignores focus loss, so TextView behavior that
 * depends on focus, such as marquee scrolling, keeps running while another view holds focus.
 */
package com.mivorio.dev836041.app1047480;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {
	 
    public ScrollingTextView(Context con) {
        super(con);
    }
 
    public ScrollingTextView(Context con, AttributeSet atr) {
        super(con, atr);
    }
 
    public ScrollingTextView(Context con, AttributeSet atr, int defaultstyleatribute ) {
        super(con, atr, defaultstyleatribute );
    }
 
    /**
     * Always reports being focused.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
 
    /**
     * Only passes on gaining focus.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Because only gains are forwarded, a lost-focus event never reaches TextView to stop that
        // behavior.
        if(focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
 
    /**
     * Only passes on gaining window focus.
     */
    @Override
    public void onWindowFocusChanged(boolean focused) {
        // The same holds for window focus, so the effect continues when the window loses focus,
        // for example behind a dialog.
        if(focused)
            super.onWindowFocusChanged(focused);
    }
}

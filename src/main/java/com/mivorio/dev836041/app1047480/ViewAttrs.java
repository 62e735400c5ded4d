package com.mivorio.dev836041.app1047480;

/**
 * The styleables the custom views read, under the names the views use.
 */
public final class ViewAttrs {
    private ViewAttrs() {
    }

    public static final class Styleable {
        /** Shared by the three ScrimInsets layouts; index 0 is the scrim drawable. */
        public static final int[] ScrimInsetsFrameLayout = R.styleable.ScrimInsetsView;
        /** Index 0 is the animation duration in ms. */
        public static final int[] SlidingPanel = R.styleable.SlidingPanel;

        private Styleable() {
        }
    }
}

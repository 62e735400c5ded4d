package com.mivorio.dev836041.app1047480;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick on the main thread every half second while started (the time label blinks while
 * playback is paused).
 */
public class BlinkTimer {
    /**
     * Ticks are 500 ms apart, measured from the end of the previous tick.
     */
    private static final long PERIOD_MS = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private boolean running;
    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            tick.run();
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    public BlinkTimer(Runnable tick) {
        this.tick = tick;
    }

    /** Starts ticking; nothing happens when it already runs. */
    public void start() {
        if (!running) {
            running = true;
            // The first tick comes a full period after start, not at once.
            handler.postDelayed(loop, PERIOD_MS);
        }
    }

    public void stop() {
        running = false;
        // Removing the pending post ends the loop; clearing running lets a later start post again.
        handler.removeCallbacks(loop);
    }
}

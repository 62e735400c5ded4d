package com.mivorio.dev836041.app1047480;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of every screen of the app.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * True for a screen that offers no Up button: the dashboard, and child screens that are left
     * with Back.
     */
    protected abstract boolean isHomeActivity();

    /** The simple class names of the screens, in navigation order (R.array.activity_000_classes). */
    public abstract String[] getActivityClasses();

    /** The kind of screen, e.g. "Radio". */
    protected abstract String getActivityType();

    /** The title shown in the action bar when the screen opens. */
    protected abstract String getActivityTitle();

    /** Whether an interstitial may be shown before this screen opens another one. */
    protected abstract boolean shouldShowInterstitial();

    /** Sets the screen's content view; called from onCreate before it returns. */
    protected abstract void setContentLayout();

    /** Asks for the screen's banner again; overrides call super, then insert their banner. */
    public void refreshAds() {
    }

    /**
     * Colour hook, called once the screen is built, with the theme's primary colour and -1 for the
     * foreground, which means "take it from the toolbar theme".
     */
    protected void applyThemeColors(int color, int textColor) {
    }

    /** Called by list screens when the first visible position of their list changes. */
    protected void onListOffsetChanged(int offset, int position) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the action bar is read, so an action bar that the layout sets up is
        // found.
        setContentLayout();
        setTitle(getActivityTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The Up button appears only on screens that are not home screens.
            actionBar.setDisplayHomeAsUpEnabled(!isHomeActivity());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The theme's colorPrimary, or 0 when the theme does not set it.
        TypedArray a = obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        int color = a.getColor(0, 0);
        // A TypedArray must be recycled after use.
        a.recycle();
        applyThemeColors(color, -1);
    }

    /** Sets the action bar's title. */
    public void setActivityTitle(int resId) {
        setTitle(resId);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Sets both the screen's title and the action bar's.
            actionBar.setTitle(resId);
        }
    }

    /**
     * Finishes an options menu that a screen has inflated: the preferences item stays only when
     * the screen handles it.
     */
    protected boolean createOptionsMenu(MenuInflater inflater, Menu menu, boolean showPreferences) {
        if (!showPreferences) {
            menu.removeItem(R.id.preferences);
        }
        // The menu is shown whenever the base Activity returns true.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ActivityHelper gets the item first; super handles it only when ActivityHelper does not.
        return ActivityHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Decides whether interstitials may be shown. The decision is made once and kept for the
     * process, so it is not reset when a screen is recreated. The key names the placement; every
     * screen uses "none".
     */
    public static class InterstitialHelper {
        private Boolean enabled;

        public InterstitialHelper() {
        }

        public boolean isEnabled(Activity activity, String key) {
            // Null means undecided; the value is computed on the first call only.
            if (enabled == null) {
                enabled = AdLoader.hasInterstitial();
            }
            return enabled;
        }
    }
}

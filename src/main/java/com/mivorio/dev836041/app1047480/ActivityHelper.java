package com.mivorio.dev836041.app1047480;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

/**
 * Static helpers that tie a screen to its place in R.array.activity_000_classes.
 */
public final class ActivityHelper {
    private ActivityHelper() {
    }

    /**
     * The index of the context's class in R.array.activity_000_classes, or -1 when it is not
     * listed.
     */
    public static int getActivityIndex(Context context) {
        String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
        String name = context.getClass().getName();
        String prefix = context.getPackageName() + ".";
        for (int i = 0; i < classes.length; i++) {
            // Entries are class names relative to the package, e.g. "MainActivity" matches
            // <package>.MainActivity; a screen in a subpackage needs that subpackage in its entry.
            if (name.equals(prefix + classes[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The title of the screen at the index (its R.string.<class>_activity_title), or the app's
     * name for -1 or an index out of range.
     */
    public static String getNavTitle(Context context, int index) {
        String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
        if (index >= 0 && index < classes.length) {
            // getIdentifier gives 0 when no such string exists, which falls through to the app
            // name.
            int id = context.getResources().getIdentifier(
                    classes[index] + "_activity_title", "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        }
        return context.getString(R.string.app_name);
    }

    /**
     * Handles the items every screen shares: Up returns to the dashboard.
     *
     * @return true if the item was handled
     */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(activity, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing dashboard forward and finishes the
            // screens above it, instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.finish();
            return true;
        }
        return false;
    }
}

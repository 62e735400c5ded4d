package com.mivorio.dev836041.app1047480;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Opens screens as the user does. */
final class Screens {
    private Screens() {
    }

    /** Lays the list out tall enough to show all its rows. */
    static RecyclerView layout(RecyclerView list) {
        // The exact 4000-pixel height keeps every dashboard row laid out as a child view, so
        // getChildAt can reach any row by its index.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** Taps the screen's row on the dashboard and returns the intent the dashboard started. */
    static Intent fromDashboard(Class<?> screen) {
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = layout((RecyclerView) dashboard.findViewById(R.id.recycler));
        // Row index follows getActivityClasses order; a screen not listed gives index -1,
        // getChildAt returns null and the click throws.
        list.getChildAt(Arrays.asList(dashboard.getActivityClasses()).indexOf(screen.getSimpleName())).performClick();
        return shadowOf(dashboard).getNextStartedActivity();
    }
}

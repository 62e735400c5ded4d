/*
 * Robolectric checks of the dashboard activity: its title, the list of screens, tapping a row to
 * start the activity named in a class-name string array, and the share menu item wrapping a
 * plain-text send in a chooser.
 */
package com.mivorio.dev836041.app1047480;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void listsEveryScreenByTitleAndOpensTheTappedOne() {
        MainActivity activity = start();
        assertEquals("Mivorio", activity.getTitle().toString());
        // Rows are read only after the list has been passed through Screens.layout, whose return
        // value is the list used below.
        RecyclerView list = Screens.layout((RecyclerView) activity.findViewById(R.id.recycler));
        String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
        // Ten screens are expected, each row a TextView holding its title.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("News", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Home Page", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("Contact Us", ((TextView) list.getChildAt(9)).getText().toString());

        list.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started class is the package name and entry 1 of the class array joined by a dot, so
        // the array holds relative class names.
        assertEquals(activity.getPackageName() + "." + classes[1], started.getComponent().getClassName());
    }

    @Test
    public void shareSendsTheAppName() {
        MainActivity activity = start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the same string the other test expects as the activity title.
        assertEquals("Mivorio", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}

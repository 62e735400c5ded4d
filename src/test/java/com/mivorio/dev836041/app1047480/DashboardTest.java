package com.mivorio.dev836041.app1047480;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("News", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Home Page", ((TextView) list.getChildAt(1)).getText().toString());

        list.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getPackageName() + "." + classes[1], started.getComponent().getClassName());
    }

    @Test
    public void shareSendsTheAppName() {
        MainActivity activity = start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Mivorio", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bannerRequestLeavesTheContainerEmpty() {
        MainActivity activity = start();
        LinearLayout container = (LinearLayout) activity.findViewById(R.id.contentAdLayout);
        assertFalse(AdLoader.showBanner(activity, container));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void screenIndexAndTitleFollowTheClassList() {
        MainActivity activity = start();
        // The dashboard is not listed itself.
        assertEquals(-1, ActivityHelper.getThemeId(activity));
        assertEquals("Mivorio", ActivityHelper.getNavTitle(activity, -1));
        assertEquals("Contact Us", ActivityHelper.getNavTitle(activity, 9));
        assertEquals("Mivorio", ActivityHelper.getNavTitle(activity, 10));
    }

    @Test
    public void interstitialRunsTheTargetAtOnceWhenNoneShows() {
        MainActivity activity = start();
        final boolean[] ran = {false};
        assertFalse(AdLoader.runWithInterstitial(activity, new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        }));
        assertTrue(ran[0]);
    }
}

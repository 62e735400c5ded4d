/*
 * Builds single web screens under Robolectric and inspects them through the WebView shadow. It
 * checks which URL a screen loaded, what its WebViewClient does with a mivorio link, and how back
 * behaves after the renderer is lost.
 */
package com.mivorio.dev836041.app1047480;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What only some web screens do. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenGuardsTest {

    @Test
    public void galleryRefusesAPageOutsideItsAssetFolder() {
        // The requested page tries to climb out of its folder with .. segments and backslashes,
        // and the screen ignores it and loads its configured content instead.
        Website_1579446635_9664e4df4d activity = Robolectric.buildActivity(Website_1579446635_9664e4df4d.class,
                new Intent().putExtra(IntentLauncher.NAVIGATION_PAGE, "/a\\..\\../secret.html")).setup().get();
        WebView view = (WebView) activity.findViewById(R.id.webView1);
        assertEquals(activity.getString(R.string.Website_1579446635_9664e4df4d_webview_content),
                shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void shopRoutesMivorioLinksThroughTheLauncher() {
        Website_1579447000_f89f2cffee activity = Robolectric.buildActivity(Website_1579447000_f89f2cffee.class).setup().get();
        WebView view = (WebView) activity.findViewById(R.id.webView1);
        // a link without a page opens the screen on its own content
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mivorio://Contact_1579447305_0ae7aafa69"));
        // The link names the contact screen with nothing after it, so the started intent carries
        // no page extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Contact_1579447305_0ae7aafa69.class.getName(), started.getComponent().getClassName());
        assertFalse(started.hasExtra(IntentLauncher.NAVIGATION_PAGE));
    }

    @Test
    public void backAfterTheRendererIsGoneLeavesTheScreen() {
        Website_1579446367_8f73bbb699 activity = Robolectric.buildActivity(Website_1579446367_8f73bbb699.class).setup().get();
        WebView view = (WebView) activity.findViewById(R.id.webView1);
        shadowOf(view).setCanGoBack(true);
        // onRenderProcessGone is called with a null detail and returns true, marking the renderer
        // loss as handled.
        assertTrue(shadowOf(view).getWebViewClient().onRenderProcessGone(view, null));
        // Once the renderer is gone, back finishes the screen even though the view reports
        // history, and goBack is never called on it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(view).getGoBackInvocations());
    }
}

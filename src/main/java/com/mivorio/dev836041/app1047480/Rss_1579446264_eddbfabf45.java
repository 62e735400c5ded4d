/*
 * Configures a feed screen on top of RSSActivityBase by answering its hooks. The feed URL and
 * title come from string resources, items are shown through a FeedListAdapter, and tapped items
 * open in RSSClassicContentActivity. The RssDataSource and the interstitial helper are static, so
 * all instances of this activity share them, and the data source outlives activity recreation once
 * it has been created. Pulling on the swipe container calls loadFeed(true), and showProgress and
 * onRefreshStopped turn its spinner on and off.
 */
package com.mivorio.dev836041.app1047480;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Rss_1579446264_eddbfabf45 extends RSSActivityBase {

    /**
     * Created on the first getDataSource call and then reused by every instance of this activity.
     */
    private static RssDataSource dataSource;
    private static MivorioActivity.InterstitialHelper helper = new MivorioActivity.InterstitialHelper();
    /**
     * Nothing in this class changes it, so the adapter always gets list layout and
     * isMediaSupported returns true.
     */
    private boolean useListLayout = true;
    int linkOpenMode = LinkOpenMode.DETAIL_VIEW;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean shouldShowInterstitial() {
        return helper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.rss_main);
    }

    @Override
    public final DataSource getDataSource() {
        if (dataSource == null) {
            dataSource = new RssDataSource();
        }
        return dataSource;
    }

    @Override
    protected final RecyclerView.Adapter createAdapter() {
        // The activity fills three of the adapter's parameters, and useListLayout chooses list
        // layout.
        return new FeedListAdapter(this, this, this, useListLayout, "16:9");
    }

    @Override
    protected final int getLinkOpenMode() {
        return linkOpenMode;
    }

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Rss_1579446264_eddbfabf45_rss_feed_url);
    }

    @Override
    protected final boolean isMediaSupported() {
        return useListLayout;
    }

    @Override
    protected final String getActivityType() {
        return "RSS";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActivityTitle(R.string.Rss_1579446264_eddbfabf45_activity_title);

        // Configure swipe refresh
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // The null checks here and in showProgress and onRefreshStopped let the activity work when
        // the layout has no swipe_container.
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // Each pull gesture reloads the feed, and the spinner is cleared again through
                    // onRefreshStopped.
                    loadFeed(true);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Rss_1579446264_eddbfabf45_activity_title);
    }

    @Override
    protected final void onRefreshStopped() {
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }

    @Override
    protected final void showProgress() {
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(true);
    }

    @Override
    protected final Class<?> getDetailActivityClass() {
        return RSSClassicContentActivity.class;
    }

    @Override
    protected final Intent getUpIntent() {
        Intent intent = new Intent(this, Rss_1579446264_eddbfabf45.class);
        // CLEAR_TOP brings back an existing instance of this activity and closes the activities
        // above it, instead of stacking a new copy. The HomeAsUp extra marks the intent as an up
        // navigation for whatever reads it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("HomeAsUp", true);
        return intent;
    }

}

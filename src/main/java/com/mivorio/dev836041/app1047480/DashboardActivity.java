/*
 * Base for dashboard screens. onCreate either turns off the up button or finds this activity's
 * position in getActivityClasses; it then shows a banner when the subclass allows ads and resets
 * AdLoader. The menu adds a share action on top of the inflated dashboard menu, and other menu
 * items go to ActivityHelper before the base class. Subclasses choose the action bar and ad
 * behavior through the two abstract methods.
 */
package com.mivorio.dev836041.app1047480;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioRecyclerActivity
{
    private ImageView backgroundImage;
    /**
     * Holds -1 until looked up; a preset value skips the search in onCreate.
     */
    int classIndex;

    public DashboardActivity()
    {
        classIndex = -1;
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When the action bar is hidden, the up button is turned off and the index search is
        // skipped, so classIndex keeps its value.
        if (hidesActionBar())
        {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }
        else if (classIndex == -1)
        {
            // Find this activity's position in the configured activity class list.
            int index = -1;
            String[] thisClasses = getActivityClasses();
            String thisClass = getClass().getName();
            String packageName = getPackageName() + ".";
            int position = 0;
            int count = thisClasses.length;
            // Scans linearly for the entry that, prefixed with the package name and a dot, equals
            // this class's full name. For example, package a.b and entry Home match class a.b.Home
            // at that position; with no match, index stays -1.
            while (true)
            {
                if (position < count)
                {
                    String thisClazz = thisClasses[position];
                    if (thisClass.equals(packageName + thisClazz))
                    {
                        index = position;
                        break;
                    }
                    ++position;
                }
                else
                {
                    break;
                }
            }
            this.classIndex = index;
        }
        if (showsAds())
        {
            AdLoader.showBanner(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        }
        // The reset runs whether or not a banner was requested.
        AdLoader.reset();
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = this.getMenuInflater();
        if (inflater != null)
        {
            inflater.inflate(R.menu.dashboard_options_menu, menu);
        }
        // Added in code after inflation, with the id that onOptionsItemSelected checks for
        // sharing.
        MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (shareItem != null)
        {
            // The share item always goes on the action bar.
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy()
    {
        super.onDestroy();
        if (this.backgroundImage != null)
        {
            this.backgroundImage.setImageDrawable(null);
            // Clears both the image and background drawables and drops the field, so no drawable
            // references remain after destroy.
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.share:
            {
                Intent i = IntentLauncher.createShareIntent(this);
                this.startActivity(i);
                return true;
            }
            default:
                // ActivityHelper gets the first chance at other items; the base class only sees
                // those it does not handle.
                return ActivityHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
    }

    public void onPause()
    {
        super.onPause();
    }

    public void onResume()
    {
        super.onResume();
    }

    public void onStart()
    {
        super.onStart();
    }

    public void onStop()
    {
        super.onStop();
    }

    /**
     * Subclasses decide whether onCreate turns off the up button and skips the index search, and
     * whether a banner is shown.
     */
    protected abstract boolean hidesActionBar();
    protected abstract boolean showsAds();
}

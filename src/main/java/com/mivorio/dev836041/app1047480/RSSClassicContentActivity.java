/*
 * The entry URI from the intent is queried and its first row fills the title, a long-format date
 * and an HTML body, after which the cursor is closed. Up starts the Intent that the list screen
 * passed under EXTRA_UP_INTENT and finishes this screen.
 */
package com.mivorio.dev836041.app1047480;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.Date;

/**
 * Shows one feed entry (the intent's data, entries/&lt;id&gt;): its title, date and body.
 */
public class RSSClassicContentActivity extends MivorioActivity {
    private static final MivorioActivity.InterstitialHelper interstitialHelper = new MivorioActivity.InterstitialHelper();

    @Override
    protected boolean isHomeActivity() {
        return false;
    }

    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType() {
        return "RSS Entry";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.rss_entry_title);
    }

    @Override
    protected boolean shouldShowInterstitial() {
        return interstitialHelper.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.rss_detail);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a URI, or when the query returns no cursor, the layout stays empty.
        if (getIntent().getData() == null) {
            return;
        }
        Cursor entry = getContentResolver().query(getIntent().getData(), null, null, null, null);
        if (entry == null) {
            return;
        }
        try {
            if (entry.moveToFirst()) {
                ((TextView) findViewById(R.id.title)).setText(entry.getString(entry.getColumnIndexOrThrow("title")));
                Date date = DateParser.parse(entry.getString(entry.getColumnIndexOrThrow("pubdate")));
                ((TextView) findViewById(R.id.date)).setText(date == null ? "" : DateFormat.getLongDateFormat(this).format(date));
                String body = entry.getString(entry.getColumnIndexOrThrow("content"));
                // An empty body falls back in order: if content is empty and summary is "", the
                // description is used; if all three are empty, the body is set from "".
                for (String column : new String[]{"summary", "description"}) {
                    if (TextUtils.isEmpty(body)) {
                        body = entry.getString(entry.getColumnIndexOrThrow(column));
                    }
                }
                ((TextView) findViewById(R.id.body)).setText(Html.fromHtml(body == null ? "" : body));
            }
        } finally {
            // In finally, so the cursor is closed even when a column lookup throws.
            entry.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent up = getIntent().getParcelableExtra(RSSActivityBase.EXTRA_UP_INTENT);
        // With no Up Intent attached, Home goes to the superclass's handling.
        if (item.getItemId() == android.R.id.home && up != null) {
            startActivity(up);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

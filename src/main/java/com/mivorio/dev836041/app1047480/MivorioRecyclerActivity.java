package com.mivorio.dev836041.app1047480;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A screen whose content is a list: the RecyclerView R.id.recycler gets a vertical layout manager
 * and the adapter from createAdapter().
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {
    protected RecyclerView recyclerView;

    protected abstract RecyclerView.Adapter createAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already set the content view, so findViewById can find the list.
        super.onCreate(savedInstanceState);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // A layout without R.id.recycler leaves recyclerView null, and createAdapter is never
        // called.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(createAdapter());
        }
    }
}

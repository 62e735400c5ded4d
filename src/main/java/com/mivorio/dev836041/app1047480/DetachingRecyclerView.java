/*
 * A RecyclerView whose only change is releasing its adapter each time the view leaves a window;
 * all three constructors forward to RecyclerView.
 */
package com.mivorio.dev836041.app1047480;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A {@link RecyclerView} implementation which detaches adapter on window detach.
 */
public class DetachingRecyclerView extends RecyclerView
{
    public DetachingRecyclerView(final Context context)
    {
        super(context);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow()
    {
        // The base detach runs first; passing true to swapAdapter then removes and recycles the
        // current item views.
        super.onDetachedFromWindow();

        // Manually detach the adapter
        swapAdapter(null, true);
    }
}

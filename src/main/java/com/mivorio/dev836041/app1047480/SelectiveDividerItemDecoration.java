/*
 * Spaces and draws list dividers in a RecyclerView and lets each row decide whether it gets one.
 * getItemOffsets reserves room before a row for the divider plus padding. It also adds an extra
 * leading offset to the first content row and a trailing offset to the last row. onDraw then
 * paints the divider into that gap for each visible child after the first. Rows whose view holder
 * implements DividerFilter decide for themselves; the rest fall back to defaultDivide. The
 * orientation is fixed at construction and selects vertical or horizontal handling throughout.
 */
package com.mivorio.dev836041.app1047480;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class SelectiveDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Taken from the theme's listDivider attribute; its intrinsic height or width sets the
     * divider's thickness.
     */
    private Drawable divider;

    private int orientation;

    private boolean includeFirstDivider;

    private int paddingPx;
    /**
     * Both equal the material_padding dimension: offsetPx is the extra leading or trailing margin,
     * and paddingPx is the space added beside each divider.
     */
    private int offsetPx;

    /**
     * Applies to holders that do not implement DividerFilter, and stays false unless assigned.
     */
    private boolean defaultDivide;

    public SelectiveDividerItemDecoration(Context context, AttributeSet attrs, int orientation) {
        final TypedArray a = context
                .obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();

        // Any other value throws, so later branches only need to test for VERTICAL.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;

        includeFirstDivider = true;

        final Resources r = context.getResources();
        paddingPx = r.getDimensionPixelOffset(R.dimen.material_padding);
        offsetPx = paddingPx;
    }

    private boolean shouldDrawDivider(View target, RecyclerView parent) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(target);
        if (holder instanceof DividerFilter) {
            return ((DividerFilter) holder).isDividerEnabled();
        } else {
            return defaultDivide;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int childPosition = parent.getChildLayoutPosition(view);
        parent.getAdapter().getItemCount();

        int marginMin = 0;
        int marginMax = 0;

        // With includeFirstDivider true, the extra leading offset goes to position 1 instead of
        // position 0. Because of the else, a row that is both position 1 and the last row gets
        // only the leading offset.
        if (childPosition == (includeFirstDivider ? 1 : 0)) {
            marginMin = offsetPx;
        } else if (childPosition == parent.getAdapter().getItemCount() - 1) {
            marginMax = offsetPx;
        }
        boolean renderDivider = false;
        // Position 0 never gets a divider. For example, if material_padding were 16px and a
        // vertical divider 2px tall, position 1 would get top 2+16+16=34 and bottom 0, and a later
        // last row would get top 18 and bottom 16.
        if (childPosition > 0 && shouldDrawDivider(view, parent)) {
            marginMin += paddingPx;
            renderDivider = true;
        }

        if (renderDivider) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, divider.getIntrinsicHeight(), 0, 0);
                // The divider's thickness plus marginMin goes before the row, and marginMax goes
                // after it.
                outRect.set(0, divider.getIntrinsicHeight() + marginMin, 0, marginMax);
            } else {
                outRect.set(divider.getIntrinsicWidth(), 0, 0, 0);
                outRect.set(divider.getIntrinsicWidth() + marginMin, 0, marginMax, 0);
            }
        } else {
            // Without a divider, only the leading and trailing margins apply.
            if (orientation == LinearLayoutManager.VERTICAL)
                outRect.set(0, marginMin, 0, marginMax);
            else
                outRect.set(marginMin, 0, marginMax, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        int top;
        int bottom;
        int dividerHeight = divider.getIntrinsicHeight();
        // The first visible child never gets a divider drawn above it
        for (int i = 1; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (!shouldDrawDivider(child, parent))
                continue;
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider ends where the child's top margin begins, inside the gap getItemOffsets
            // leaves above it. Adding 0.5 rounds the translation, so the divider follows items
            // while they animate. For example, a top of 100 with a translation of 3.6 gives 104.
            bottom = child.getTop() - params.topMargin + (int) (child.getTranslationY() + 0.5f);
            top = bottom - dividerHeight;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        int left;
        int right;
        // The divider is as wide as the offset getItemOffsets reserves for it.
        int dividerWidth = divider.getIntrinsicWidth();
        for (int i = 1; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (!shouldDrawDivider(child, parent))
                continue;
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors drawVertical along the x axis, using the left margin and the horizontal
            // translation.
            right = child.getLeft() - params.leftMargin + (int) (child.getTranslationX() + 0.5f);
            left = right - dividerWidth;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public interface DividerFilter {
        boolean isDividerEnabled();
    }
}

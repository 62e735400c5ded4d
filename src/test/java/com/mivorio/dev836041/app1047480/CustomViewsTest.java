/*
 * Robolectric tests, using native graphics so drawn pixels can be read back, for three custom
 * views. The first is a scrim layout that takes window insets and paints them. The second is a
 * RecyclerView that loses its adapter when detached. The third is an item decoration that leaves a
 * divider only before holders that ask for one. Each test builds a fresh activity for its context
 * and lays views out at exact sizes so child positions are predictable. A SizedDrawable is
 * injected into the decoration's divider field so offsets and bounds can be checked against small
 * known numbers.
 */
package com.mivorio.dev836041.app1047480;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * NATIVE graphics mode makes Canvas drawing real, which the pixel checks on the scrim depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {

    private Activity activity() {
        // Each call builds and sets up a new activity, so no view state carries over between
        // tests.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void scrimLayoutsConsumeTheInsetsAndPaintThemWithTheScrim() {
        Activity activity = activity();
        // Inflating with a null parent applies no parent layout params; the cast fails unless the
        // layout's root is a ScrimInsetsLinearLayout.
        ScrimInsetsLinearLayout layout = (ScrimInsetsLinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.dashboard_main, null);
        // Until insets arrive the view is marked as not drawing; the check after fitSystemWindows
        // shows that receiving insets turns drawing on.
        assertTrue(layout.willNotDraw());
        // fitSystemWindows is reached by reflection with a top inset of 10 and a bottom inset of
        // 5, and it must return true, meaning the layout consumed them.
        assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(layout, "fitSystemWindows",
                ReflectionHelpers.ClassParameter.from(Rect.class, new Rect(0, 10, 0, 5))));
        assertFalse(layout.willNotDraw());

        // In a 40 by 40 box, the top inset of 10 covers rows 0 to 9 and the bottom inset of 5
        // covers rows 35 to 39. So row 2 and row 37 fall inside the scrim bands and row 20 falls
        // in the clear middle.
        layout.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        int scrim = activity.getResources().getColor(R.color.scrim);
        // Only the alpha channel is compared with the scrim colour, in both bands.
        assertEquals(Color.alpha(scrim), Color.alpha(bitmap.getPixel(20, 2)));
        assertEquals(Color.alpha(scrim), Color.alpha(bitmap.getPixel(20, 37)));
        // The middle pixel stays fully transparent, so paint is confined to the inset bands.
        assertEquals(0, Color.alpha(bitmap.getPixel(20, 20)));
    }

    @Test
    public void detachingRecyclerViewDropsItsAdapter() {
        Activity activity = activity();
        DetachingRecyclerView list = new DetachingRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new Rows(new boolean[]{false, true}));
        FrameLayout root = new FrameLayout(activity);
        // The root is attached to the window first, so adding the list attaches it and removing it
        // detaches it.
        activity.setContentView(root);
        root.addView(list);
        root.removeView(list);
        // After the detach, the list must report no adapter.
        assertNull(list.getAdapter());
    }

    @Test
    public void dividerGoesOnlyBeforeHoldersThatAskForIt() {
        Activity activity = activity();
        // The padding dimension enters every expected offset below.
        int pad = activity.getResources().getDimensionPixelOffset(R.dimen.material_padding);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        SelectiveDividerItemDecoration decoration =
                new SelectiveDividerItemDecoration(activity, null, LinearLayoutManager.VERTICAL);
        // The replacement divider is 4 wide and 3 high; a plain ColorDrawable reports no intrinsic
        // size, so these overrides give the decoration numbers to use.
        SizedDrawable divider = new SizedDrawable(4, 3);
        ReflectionHelpers.setField(decoration, "divider", divider);
        list.addItemDecoration(decoration);
        // The flags true, false, true, true give four rows. The first row asks for a divider but
        // gets none, and the second does not ask.
        list.setAdapter(new Rows(new boolean[]{true, false, true, true}));
        // A height of 1000 leaves room for all four 20-pixel rows, so getChildAt reaches each one.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 1000);

        Rect out = new Rect();
        // State is passed as null, so the decoration must not read it.
        decoration.getItemOffsets(out, list.getChildAt(0), list, null);
        // The first row gets no offset even though its flag is true.
        assertEquals(new Rect(0, 0, 0, 0), out);
        decoration.getItemOffsets(out, list.getChildAt(1), list, null);
        // A row that does not ask still gets one padding above it.
        assertEquals(new Rect(0, pad, 0, 0), out);
        decoration.getItemOffsets(out, list.getChildAt(2), list, null);
        // A row that asks gets the divider height plus padding: 3 + pad.
        assertEquals(new Rect(0, 3 + pad, 0, 0), out);
        decoration.getItemOffsets(out, list.getChildAt(3), list, null);
        // The last row also gets padding below it.
        assertEquals(new Rect(0, 3 + pad, 0, pad), out);
        // painted in the gap above the last row, not over it
        decoration.onDraw(new Canvas(Bitmap.createBitmap(100, 1000, Bitmap.Config.ARGB_8888)), list, null);
        // getBounds holds the last bounds set, which belong to the fourth row's divider: full
        // width 0 to 100, from that row's top minus 3 down to its top.
        assertEquals(new Rect(0, list.getChildAt(3).getTop() - 3, 100, list.getChildAt(3).getTop()), divider.getBounds());
    }

    @Test
    public void horizontalDividerIsPaintedAsWideAsTheGapItLeaves() {
        Activity activity = activity();
        RecyclerView list = new RecyclerView(activity);
        // Mirrors the vertical test along the x axis, with rows laid side by side.
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        SelectiveDividerItemDecoration decoration =
                new SelectiveDividerItemDecoration(activity, null, LinearLayoutManager.HORIZONTAL);
        SizedDrawable divider = new SizedDrawable(4, 3);
        ReflectionHelpers.setField(decoration, "divider", divider);
        list.addItemDecoration(decoration);
        list.setAdapter(new Rows(new boolean[]{false, true}));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 50);

        int pad = activity.getResources().getDimensionPixelOffset(R.dimen.material_padding);
        Rect out = new Rect();
        decoration.getItemOffsets(out, list.getChildAt(1), list, null);
        // In the horizontal case the gap is the divider width 4 plus padding on both sides, 2 *
        // pad, unlike the single pad seen vertically.
        assertEquals(4 + 2 * pad, out.left);
        decoration.onDraw(new Canvas(Bitmap.createBitmap(1000, 50, Bitmap.Config.ARGB_8888)), list, null);
        // The painted divider is the intrinsic 4 pixels wide and ends exactly at the second
        // child's left edge.
        assertEquals(4, divider.getBounds().width());
        assertEquals(list.getChildAt(1).getLeft(), divider.getBounds().right);
    }

    @Test(expected = IllegalArgumentException.class)
    public void dividerRefusesAnUnknownOrientation() {
        // 7 is neither HORIZONTAL (0) nor VERTICAL (1), so the constructor must throw.
        new SelectiveDividerItemDecoration(activity(), null, 7);
    }

    /** A divider with a known size. */
    static class SizedDrawable extends ColorDrawable {
        /**
         * Returned as the intrinsic width and height, in place of ColorDrawable's default of no
         * size.
         */
        private final int width;
        private final int height;

        SizedDrawable(int width, int height) {
            super(Color.BLACK);
            this.width = width;
            this.height = height;
        }

        @Override
        public int getIntrinsicWidth() {
            return width;
        }

        @Override
        public int getIntrinsicHeight() {
            return height;
        }
    }

    /** Rows whose holders ask for a divider or not. */
    static class Rows extends RecyclerView.Adapter<Rows.Holder> {
        /**
         * One entry per row: the array length is the item count, and entry i becomes holder i's
         * flag on bind.
         */
        private final boolean[] dividers;

        Rows(boolean[] dividers) {
            this.dividers = dividers;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // Fixed 100 by 20 params make every row 20 pixels tall, so row tops land at known
            // positions.
            view.setLayoutParams(new RecyclerView.LayoutParams(100, 20));
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Holders are recycled, so the flag is set on every bind rather than once at creation.
            holder.divider = dividers[position];
        }

        @Override
        public int getItemCount() {
            return dividers.length;
        }

        /**
         * The decoration asks each holder through DividerFilter whether a divider goes before it.
         */
        static class Holder extends RecyclerView.ViewHolder implements SelectiveDividerItemDecoration.DividerFilter {
            boolean divider;

            Holder(View view) {
                super(view);
            }

            @Override
            public boolean isDividerEnabled() {
                return divider;
            }
        }
    }
}

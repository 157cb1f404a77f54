/*
 * Lays out StickyGridHeadersGridView with PhotosStickyGridAdapter over six photos in two buckets,
 * three fixed 100-pixel columns and a screen 1000dp tall. It checks where header rows and photos
 * land and which positions taps report. Each bucket takes a full-width header row and then its
 * photos, and its last row is padded with empty cells. Cells 0-2 are A's header, 3-8 hold photos
 * 0-3 and two empty cells, 9-11 are B's header, and 12-13 hold photos 4 and 5. press sends a down
 * and an up to the grid at a child's coordinates, so the listeners see what the grid's own touch
 * handling reports.
 */
package com.galvolix.sendo.view.stickygridheaders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galvolix.sendo.R;
import com.galvolix.sendo.adapter.PhotosStickyGridAdapter;
import com.galvolix.sendo.fragment.BaseFragment;
import com.galvolix.sendo.model.FileItem;
import com.galvolix.sendo.model.PhotoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class StickyGridHeadersGridViewTest {

    private final List<String> mEvents = new ArrayList<>();

    @Test
    public void sectionsStartWherePhotosFragmentSelectsAndTapsReportItemPositions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two buckets in the order PhotosFragment sorts them: 4 photos in "A", then 2 in "B".
        ArrayList<PhotoItem> photos = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            photos.add(new PhotoItem("/sdcard/DCIM/p" + i + ".jpg", 1, false, "image/jpeg", "p" + i, 0,
                    ".jpg", 1, "p" + i, i < 4 ? "A" : "B", i < 4 ? 1 : 2));
        }
        StickyGridHeadersGridView grid = new StickyGridHeadersGridView(activity, null);
        grid.setNumColumns(3);
        grid.setColumnWidth(100);
        grid.setStretchMode(GridView.NO_STRETCH);
        grid.setAdapter(new PhotosStickyGridAdapter(new Host(activity), photos));
        grid.setOnItemClickListener((parent, view, position, id) -> mEvents.add("click " + position));
        grid.setOnItemLongClickListener((parent, view, position, id) -> mEvents.add("long " + position));
        activity.setContentView(grid);
        // Runs the posted layout work so the children and their bounds exist before getChildAt.
        shadowOf(Looper.getMainLooper()).idle();

        // PhotosFragment's setSelection for category 1: ceil(4 / 3) * 3 + 3 * 1 = 9.
        int headerB = (int) Math.ceil(4 / 3.0) * 3 + 3;
        View header = grid.getChildAt(headerB);
        assertEquals("B", ((TextView) header.findViewById(R.id.header_title)).getText().toString());
        // The header spans the whole grid, not just one column.
        assertEquals(grid.getWidth(), header.getWidth());
        // A's last row (photo 3 and two empty cells) ends where B's header row starts, and B's
        // photos start right under the header.
        assertEquals(grid.getChildAt(6).getBottom(), header.getTop());
        assertEquals(header.getBottom(), grid.getChildAt(headerB + 3).getTop());

        // Cell 13 holds photo 5.
        press(grid, headerB + 4, 0);
        // Neither a header cell nor the empty cell 7 after photo 3 reports anything, so only the
        // presses on cells 13, 6 and 12 appear in the list below.
        press(grid, headerB, 0);
        press(grid, 7, 0);
        press(grid, 6, 0);
        // Held for 1000 ms on cell 12, which holds photo 4; this long press reports "long 4" and
        // no click.
        press(grid, headerB + 3, 1000);
        assertEquals(Arrays.asList("click 5", "click 3", "long 4"), mEvents);
    }

    private static void press(GridView grid, int cell, long holdMillis) {
        // Cells are counted from the top of the adapter, but children from the first visible one.
        View child = grid.getChildAt(cell - grid.getFirstVisiblePosition());
        float x = child.getLeft() + 10;
        float y = child.getTop() + child.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the main looper's clock by the hold, so delayed work such as a long-press
        // timeout can fire before the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        grid.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Lets any click posted on release run before the next press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Stands in for TabsContainer, which PhotosGridAdapter asks whether a photo is checked.
     */
    private static class Host extends ContextWrapper implements BaseFragment.CallBack {

        Host(Context base) {
            super(base);
        }

        @Override
        public boolean toggleCheck(FileItem fileItem) {
            return false;
        }

        @Override
        public boolean isFileChecked(String path) {
            return false;
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void filterList() {
        }
    }
}

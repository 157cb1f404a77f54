package com.galvolix.sendo.view.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * GridView that shows a StickyGridHeadersSimpleAdapter's items in sections: consecutive items
 * with the same header id form one, which starts with a row holding only its header, drawn across
 * the whole row, and whose last row is filled up with empty cells. With 3 columns, sections of 5
 * and 2 items take grid cells 0-2 (header), 3-7 (items), 8 (empty), 9-11 (header), 12-13 (items)
 * and 14 (empty).
 * setSelection and the scroll positions count grid cells, while the item click and long click
 * listeners get the adapter's own item positions; headers and empty cells take no clicks. While
 * headers are sticky, the top section's header stays drawn at the top until the next header
 * pushes it up.
 */
public class StickyGridHeadersGridView extends GridView {

    private static final int HEADER = -2;
    private static final int EMPTY = -1;

    private boolean mAreHeadersSticky = true;
    // Set by GridView's constructor through setNumColumns, so it has no initializer.
    private int mColumns;
    private Sections mSections;
    private View mStickyHeader;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAreHeadersSticky(boolean sticky) {
        mAreHeadersSticky = sticky;
        invalidate();
    }

    public void setAdapter(StickyGridHeadersSimpleAdapter adapter) {
        mSections = new Sections(adapter);
        super.setAdapter(mSections);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        mColumns = numColumns;
        if (mSections != null) {
            mSections.onItemsChanged();
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : (parent, view, cell, id) -> {
            int item = mSections.itemAt(cell);
            if (item >= 0) {
                listener.onItemClick(parent, view, item, id);
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener == null ? null : (parent, view, cell, id) -> {
            int item = mSections.itemAt(cell);
            return item >= 0 && listener.onItemLongClick(parent, view, item, id);
        });
    }

    private int rowWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mAreHeadersSticky || mSections == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        int section = mSections.sectionOf(first);
        mStickyHeader = mSections.mItems.getHeaderView(mSections.mFirstItem[section], mStickyHeader, this);
        mStickyHeader.measure(MeasureSpec.makeMeasureSpec(rowWidth(), MeasureSpec.EXACTLY),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                        mStickyHeader.getLayoutParams().height));
        mStickyHeader.layout(0, 0, mStickyHeader.getMeasuredWidth(), mStickyHeader.getMeasuredHeight());
        int top = getPaddingTop();
        // Once the next section's header row is on screen, it pushes this header up.
        if (section + 1 < mSections.mFirstCell.length) {
            int next = mSections.mFirstCell[section + 1] - first;
            if (next < getChildCount()) {
                top = Math.min(top, getChildAt(next).getTop() - mStickyHeader.getMeasuredHeight());
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        mStickyHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * The grid's cells: each section's header row, its items and the empty cells that close its
     * last row.
     */
    private class Sections extends BaseAdapter {
        private final StickyGridHeadersSimpleAdapter mItems;
        // Per section: its first item position, its item count and the grid cell of its header.
        private int[] mFirstItem;
        private int[] mItemCount;
        private int[] mFirstCell;
        private int mCellCount;
        private int mSectionColumns;

        Sections(StickyGridHeadersSimpleAdapter items) {
            mItems = items;
            buildSections();
            mItems.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    onItemsChanged();
                }
            });
        }

        void onItemsChanged() {
            buildSections();
            notifyDataSetChanged();
        }

        private void buildSections() {
            mSectionColumns = Math.max(1, mColumns);
            int count = mItems.getCount();
            List<Integer> starts = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                if (i == 0 || mItems.getHeaderId(i) != mItems.getHeaderId(i - 1)) {
                    starts.add(i);
                }
            }
            int sections = starts.size();
            mFirstItem = new int[sections];
            mItemCount = new int[sections];
            mFirstCell = new int[sections];
            int cell = 0;
            for (int s = 0; s < sections; s++) {
                mFirstItem[s] = starts.get(s);
                mItemCount[s] = (s + 1 < sections ? starts.get(s + 1) : count) - mFirstItem[s];
                mFirstCell[s] = cell;
                // One header row, then the items' rows, the last one filled up.
                cell += mSectionColumns
                        + (mItemCount[s] + mSectionColumns - 1) / mSectionColumns * mSectionColumns;
            }
            mCellCount = cell;
        }

        int sectionOf(int cell) {
            int found = Arrays.binarySearch(mFirstCell, cell);
            return found >= 0 ? found : -found - 2;
        }

        /**
         * The item position that a grid cell shows, or HEADER for a section's header cell, or
         * EMPTY for the other cells of a header row and those that close a section's last row.
         */
        int itemAt(int cell) {
            int section = sectionOf(cell);
            int offset = cell - mFirstCell[section] - mSectionColumns;
            if (offset >= 0 && offset < mItemCount[section]) {
                return mFirstItem[section] + offset;
            }
            return cell == mFirstCell[section] ? HEADER : EMPTY;
        }

        @Override
        public int getCount() {
            return mCellCount;
        }

        @Override
        public Object getItem(int cell) {
            int item = itemAt(cell);
            return item >= 0 ? mItems.getItem(item) : null;
        }

        @Override
        public long getItemId(int cell) {
            int item = itemAt(cell);
            return item >= 0 ? mItems.getItemId(item) : INVALID_ROW_ID;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int cell) {
            int item = itemAt(cell);
            return item >= 0 && mItems.isEnabled(item);
        }

        @Override
        public int getViewTypeCount() {
            return mItems.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int cell) {
            int item = itemAt(cell);
            if (item >= 0) {
                return mItems.getItemViewType(item);
            }
            return mItems.getViewTypeCount() + (item == HEADER ? 0 : 1);
        }

        @Override
        public View getView(int cell, View convertView, ViewGroup parent) {
            int item = itemAt(cell);
            if (item >= 0) {
                return mItems.getView(item, convertView, parent);
            }
            if (item == EMPTY) {
                return convertView != null ? convertView : new EmptyCell(getContext());
            }
            HeaderCell headerCell = convertView != null ? (HeaderCell) convertView : new HeaderCell(getContext());
            View oldHeader = headerCell.getChildAt(0);
            View header = mItems.getHeaderView(mFirstItem[sectionOf(cell)], oldHeader, headerCell);
            if (header != oldHeader) {
                headerCell.removeAllViews();
                headerCell.addView(header);
            }
            return headerCell;
        }
    }

    /**
     * Holds a section's header in the first cell of its row, measured across the whole row.
     */
    private class HeaderCell extends FrameLayout {

        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = rowWidth();
            super.onMeasure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * An empty cell, as tall as the cell before it in its row, so that each row keeps the height
     * of its header or items. The grid adds a cell before measuring it, and fills a row left to
     * right, so that cell is already measured.
     */
    private static class EmptyCell extends View {

        EmptyCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup row = (ViewGroup) getParent();
            int index = row == null ? -1 : row.indexOfChild(this);
            View before = index > 0 ? row.getChildAt(index - 1) : null;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    before == null ? 0 : before.getMeasuredHeight());
        }
    }
}

/*
 * Shows at most nine task cells in its grid and rebuilds all of them whenever the adapter reports
 * a change: current cells go to the adapter's recycleView, wait in a pool and are offered back to
 * getView as convert views. Taps on any cell go to the callback set by the panel, and the panel
 * also asks which cell lies under a drag point or shows a given task.
 */
package com.galdador.android.floatapp.recent;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

/**
 * The panel's recents_container: holds the TaskGridLayout grid_layout and fills it with one cell
 * per task from the panel's adapter, again each time the adapter changes or is invalidated.
 */
public class RecentsHorizontalScrollView extends HorizontalScrollView implements RecentsPanelView.RecentsGridView {
    /** TaskGridLayout places only the first nine cells. */
    private static final int MAX_CELLS = 9;

    /**
     * Found in onFinishInflate, so every other method needs the layout inflated first.
     */
    private TaskGridLayout mGridLayout;
    private RecentsCallback mCallback;
    private RecentsPanelView.TaskDescriptionAdapter mAdapter;
    private final ArrayList<View> mRecycledViews = new ArrayList<View>();

    /**
     * One listener for all cells; it passes the tapped cell itself and does nothing while no
     * callback is set.
     */
    private final View.OnClickListener mCellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCallback != null) {
                mCallback.handleOnClick(v);
            }
        }
    };

    public RecentsHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGridLayout = (TaskGridLayout) findViewById(R.id.grid_layout);
    }

    @Override
    public void setCallback(RecentsCallback callback) {
        mCallback = callback;
    }

    @Override
    public void setAdapter(RecentsPanelView.TaskDescriptionAdapter adapter, int num) {
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                update();
            }

            @Override
            public void onInvalidated() {
                update();
            }
        });
        // Binds at once, since the observer only fires on later changes.
        update();
    }

    /** Rebinds every cell: the old ones go back through the adapter and are reused. */
    private void update() {
        recycleCells();
        final int count = Math.min(mAdapter.getCount(), MAX_CELLS);
        // With no tasks the column and row counts stay as they were; only the total becomes zero
        // and no cell is added.
        if (count > 0) {
            // One row for one or two cells; otherwise two or three columns, as TaskGridLayout's
            // margins expect.
            final int columns = count <= 2 ? count : (count <= 4 ? 2 : 3);
            // Worked counts: 1 cell gives 1x1, 2 give 2 columns by 1 row, 3 give 2 by 2, 5 give 3
            // by 2, and 7 give 3 by 3 since (7 + 2) / 3 is 3.
            mGridLayout.setColumnCount(columns);
            mGridLayout.setRowCount((count + columns - 1) / columns);
        }
        mGridLayout.setTotalCount(count);
        for (int i = 0; i < count; i++) {
            // Taken from the pool's end; the pool holds only cells of earlier binds, so getView
            // gets null once it runs out.
            final View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.remove(mRecycledViews.size() - 1);
            final View cell = mAdapter.getView(i, convertView, mGridLayout);
            // Reused cells may come back hidden from a drag or a dismissal, so each is shown
            // again.
            cell.setVisibility(View.VISIBLE);
            cell.setOnClickListener(mCellClickListener);
            // Default params leave each cell's row and column to the grid's own placement.
            mGridLayout.addView(cell, new GridLayout.LayoutParams());
        }
    }

    private void recycleCells() {
        for (int i = 0; i < mGridLayout.getChildCount(); i++) {
            final View cell = mGridLayout.getChildAt(i);
            // The adapter sees every cell before it leaves the grid, which is emptied in one step
            // afterwards.
            mAdapter.recycleView(cell);
            mRecycledViews.add(cell);
        }
        mGridLayout.removeAllViews();
    }

    @Override
    public void reset() {
        mGridLayout.reset();
        scrollTo(0, 0);
    }

    @Override
    public void recycle() {
        recycleCells();
        // The pool is emptied too, so the next bind gets fresh views from the adapter.
        mRecycledViews.clear();
    }

    /** x and y are in the coordinates of this view's parent; the topmost cell there wins. */
    @Override
    public View findViewForDrag(int x, int y) {
        // Worked: x 500 with this view's left at 100, scrolled by 300 and the grid 20 inside gives
        // 680 in grid coordinates.
        final int gridX = x - getLeft() + getScrollX() - mGridLayout.getLeft();
        final int gridY = y - getTop() + getScrollY() - mGridLayout.getTop();
        // Last child first, because later children draw over earlier ones.
        for (int i = mGridLayout.getChildCount() - 1; i >= 0; i--) {
            final View cell = mGridLayout.getChildAt(i);
            if (gridX >= cell.getLeft() && gridX < cell.getRight() && gridY >= cell.getTop()
                    && gridY < cell.getBottom()) {
                return cell;
            }
        }
        return null;
    }

    /** A hidden cell is being dragged or its task was dismissed, so it is not handed out. */
    @Override
    public View findViewForTask(int persistentTaskId) {
        for (int i = 0; i < mGridLayout.getChildCount(); i++) {
            final View cell = mGridLayout.getChildAt(i);
            // The tag is the adapter's ViewHolder; its task may be null, and such a cell never
            // matches.
            final RecentsPanelView.ViewHolder holder = (RecentsPanelView.ViewHolder) cell.getTag();
            if (cell.getVisibility() == View.VISIBLE && holder.taskDescription != null
                    && holder.taskDescription.persistentTaskId == persistentTaskId) {
                return cell;
            }
        }
        return null;
    }

    @Override
    public int getGridLayoutSize() {
        return mGridLayout.getChildCount();
    }

    @Override
    public View getChildContentView(int index) {
        return mGridLayout.getChildAt(index);
    }

    /** The panel keeps the orientation that its adapter binds with; the cells are bound again. */
    @Override
    public void orientationChanged(int orientation) {
        mGridLayout.setOrientationMode(orientation);
        update();
    }
}

/*
 * Turns drag layer touch events into a drag. An ACTION_DOWN seen in onInterceptTouchEvent records
 * the start point, and startDrag builds the DragObject and DragView there. Each move then goes
 * through handleMoveEvent, and a release or cancel ends in drop or cancelDrag, then endDrag, so
 * startDrag must follow that down event. onDragEnd comes from endDrag, or later from
 * onDeferredEndDrag once the drag layer finishes animating the view.
 */
package com.galdador.android.floatapp.launchpad.draganddrop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.galdador.android.floatapp.recent.RecentsActivity;
import com.galdador.android.pip.common.R;

import java.util.ArrayList;

/**
 * Runs a drag: a DragView follows the finger over the DragLayer, the drop target under it gets
 * onDragEnter, onDragOver and onDragExit, and on release acceptDrop and onDrop; the source then
 * gets onDropCompleted. Resting near an end of the launch bar scrolls it. All positions here are
 * drag layer coordinates.
 */
public class DragController {
	public static final int SCROLL_LEFT = 0;
	public static final int SCROLL_RIGHT = 1;
	private static final int SCROLL_NONE = -1;
	/** How long the finger rests at an end of the bar before each scroll step, in ms. */
	private static final int SCROLL_DELAY = 500;

	/**
	 * Told when a drag starts and when it has ended (after a deferring target's animation).
	 */
	public interface DragListener {
		public void onDragStart(DragSource source, Object info, int dragAction);

		public void onDragEnd();
	}

	private final RecentsActivity mActivity;
	private final Handler mHandler = new Handler();
	private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
	private final ArrayList<DragListener> mListeners = new ArrayList<DragListener>();
	private final int[] mCoordinatesTemp = new int[2];
	private View mScrollView;
	private DragScroller mDragScroller;
	private int mScrollAreaTop;
	private int mScrollAreaBottom;
	/**
	 * This is the width in pixels, taken from the scroll_zone dimension, of the strip inside each
	 * end of the scroller that starts scrolling.
	 */
	private final int mScrollZone;
	private int mScrollDirection = SCROLL_NONE;

	private boolean mDragging;
	/** Set while a deferring target's animation runs, so that onDragEnd follows it. */
	private boolean mEndDeferred;
	private DropTarget.DragObject mDragObject;
	private DropTarget mLastDropTarget;
	/**
	 * Holds the clamped point of the last ACTION_DOWN, recorded in onInterceptTouchEvent;
	 * startDrag places the drag view there.
	 */
	private int mMotionDownX;
	private int mMotionDownY;

	public DragController(RecentsActivity activity) {
		mActivity = activity;
		mScrollZone = activity.getResources().getDimensionPixelSize(R.dimen.scroll_zone);
	}

	public boolean isDragging() {
		return mDragging;
	}

	/**
	 * Snapshots v as it is drawn, unpressed and unfocused.
	 */
	public Bitmap getViewBitmap(View v) {
		v.clearFocus();
		v.setPressed(false);
		// createBitmap rejects a zero width or height, so a view that has not been laid out still
		// gets a 1 by 1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
				Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Starts dragging v's bitmap bmp from where the finger went down, scaled by
	 * initialDragViewScale. extraPadding, if given, is padding around v's image inside bmp.
	 */
	public void startDrag(View v, Bitmap bmp, DragSource source, Object dragInfo, int dragAction,
			Point extraPadding, float initialDragViewScale) {
		int[] loc = new int[2];
		mActivity.getDragLayer().getLocationInDragLayer(v, loc);
		if (extraPadding != null) {
			// bmp has extraPadding around v's image, half on each side, so the origin moves back
			// by half; padding (8, 8) moves it 4 pixels left and 4 up.
			loc[0] -= extraPadding.x / 2;
			loc[1] -= extraPadding.y / 2;
		}
		// A copy is iterated so a listener added during a callback does not disturb the loop.
		// Listeners hear onDragStart before mDragging is set.
		for (DragListener listener : new ArrayList<DragListener>(mListeners)) {
			listener.onDragStart(source, dragInfo, dragAction);
		}
		mDragging = true;
		mEndDeferred = false;
		mLastDropTarget = null;
		mDragObject = new DropTarget.DragObject();
		mDragObject.dragSource = source;
		mDragObject.dragInfo = dragInfo;
		// This is the finger's offset from the bitmap's corner, so the grab point stays under the
		// finger: a down at (100, 200) over a view at (80, 180) gives (20, 20).
		mDragObject.dragView = new DragView(mActivity, bmp, mMotionDownX - loc[0], mMotionDownY - loc[1],
				0, 0, bmp.getWidth(), bmp.getHeight(), initialDragViewScale);
		mDragObject.dragView.show(mMotionDownX, mMotionDownY);
		// Running a move at once gives the target under the start point its onDragEnter and checks
		// the scroll band before the finger moves.
		handleMoveEvent(mMotionDownX, mMotionDownY);
	}

	public void addDropTarget(DropTarget target) {
		if (!mDropTargets.contains(target)) {
			mDropTargets.add(target);
		}
	}

	public void removeDropTarget(DropTarget target) {
		mDropTargets.remove(target);
	}

	public void addDragListener(DragListener listener) {
		mListeners.add(listener);
	}

	/** The view whose bounds the drag positions are kept in: the drag layer. */
	public void setScrollView(View v) {
		mScrollView = v;
	}

	public void setDragScoller(DragScroller scroller) {
		mDragScroller = scroller;
	}

	/** The band of drag layer y, top to bottom, where the bar scrolls: the launch bar's. */
	public void setScrollAreaTopBottom(int top, int bottom) {
		mScrollAreaTop = top;
		mScrollAreaBottom = bottom;
	}

	/**
	 * Sees every touch on the drag layer; returns true while dragging so that the layer takes the
	 * rest of the gesture from its children.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int x = clampX(ev.getX());
		int y = clampY(ev.getY());
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mMotionDownX = x;
			mMotionDownY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// The move that is taken from the children reaches only this method.
			if (mDragging) {
				handleMoveEvent(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				drop(x, y);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelDrag();
			break;
		}
		return mDragging;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}
		int x = clampX(ev.getX());
		int y = clampY(ev.getY());
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			handleMoveEvent(x, y);
			break;
		case MotionEvent.ACTION_UP:
			// This final move gives the dragged view and the targets the release point before the
			// drop is handled.
			handleMoveEvent(x, y);
			drop(x, y);
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelDrag();
			break;
		}
		return true;
	}

	private int clampX(float x) {
		// Example: a scroll view 720 wide clamps -5 to 0 and 800 to 719. With no scroll view set,
		// only negative values are clamped.
		int max = mScrollView != null ? mScrollView.getWidth() - 1 : Integer.MAX_VALUE;
		return (int) Math.max(0, Math.min(x, max));
	}

	private int clampY(float y) {
		int max = mScrollView != null ? mScrollView.getHeight() - 1 : Integer.MAX_VALUE;
		return (int) Math.max(0, Math.min(y, max));
	}

	private void handleMoveEvent(int x, int y) {
		mDragObject.dragView.move(x, y);
		DropTarget target = findDropTarget(x, y);
		// Exit and enter are sent only when the target changes. onDragOver goes to the current
		// target on every move, including right after onDragEnter.
		if (target != mLastDropTarget) {
			if (mLastDropTarget != null) {
				mLastDropTarget.onDragExit(mDragObject);
			}
			if (target != null) {
				target.onDragEnter(mDragObject);
			}
		}
		if (target != null) {
			target.onDragOver(mDragObject);
		}
		mLastDropTarget = target;
		checkScrollState(x, y);
	}

	/**
	 * The last added shown and enabled target under (x, y), or its delegate; DragObject.x and y
	 * are set to the point in that target's coordinates. Null when there is none.
	 */
	private DropTarget findDropTarget(int x, int y) {
		final int[] loc = mCoordinatesTemp;
		for (int i = mDropTargets.size() - 1; i >= 0; i--) {
			DropTarget target = mDropTargets.get(i);
			View view = (View) target;
			if (!target.isDropEnabled() || !view.isShown()) {
				continue;
			}
			target.getLocationInDragLayer(loc);
			if (x >= loc[0] && x < loc[0] + view.getWidth() && y >= loc[1] && y < loc[1] + view.getHeight()) {
				mDragObject.x = x - loc[0];
				mDragObject.y = y - loc[1];
				// A delegate gets x and y relative to the original target, not relative to itself.
				DropTarget delegate = target.getDropTargetDelegate(mDragObject);
				return delegate != null ? delegate : target;
			}
		}
		mDragObject.x = x;
		mDragObject.y = y;
		return null;
	}

	private void drop(int x, int y) {
		DropTarget target = findDropTarget(x, y);
		boolean accepted = false;
		mDragObject.dragComplete = true;
		if (target != null) {
			// The target under the release point gets onDragExit before acceptDrop, so its hover
			// state is cleared whether or not it takes the drop.
			target.onDragExit(mDragObject);
			if (target.acceptDrop(mDragObject)) {
				target.onDrop(mDragObject);
				accepted = true;
			}
		} else if (mLastDropTarget != null) {
			mLastDropTarget.onDragExit(mDragObject);
		}
		mLastDropTarget = null;
		// target is null when the release was over no target. accepted is true only when
		// acceptDrop returned true and onDrop ran.
		mDragObject.dragSource.onDropCompleted((View) target, mDragObject, false, accepted);
		endDrag();
	}

	private void cancelDrag() {
		if (mDragging) {
			if (mLastDropTarget != null) {
				mLastDropTarget.onDragExit(mDragObject);
			}
			mLastDropTarget = null;
			mDragObject.dragComplete = true;
			mDragObject.deferDragViewCleanupPostAnimation = false;
			mDragObject.dragSource.onDropCompleted(null, mDragObject, false, false);
			endDrag();
		}
	}

	private void endDrag() {
		if (!mDragging) {
			return;
		}
		mDragging = false;
		clearScrollRunnable();
		DragView dragView = mDragObject.dragView;
		// The drag view stays, and onDragEnd waits for onDeferredEndDrag, which DragLayer calls
		// after removing the view at the end of an ANIMATION_END_DISAPPEAR animation.
		if (mDragObject.deferDragViewCleanupPostAnimation) {
			mEndDeferred = true;
			return;
		}
		// A view the source animates back is removed by the drag layer when it arrives.
		if (!mActivity.getDragLayer().isAnimating(dragView)) {
			dragView.remove();
		}
		notifyDragEnd();
	}

	/**
	 * The drag layer's animation of dragView has ended; a deferred end of drag completes now.
	 */
	void onDeferredEndDrag(DragView dragView) {
		// Matching the drag view keeps a late animation end from an earlier drag from ending the
		// current one.
		if (mEndDeferred && mDragObject != null && mDragObject.dragView == dragView) {
			mEndDeferred = false;
			notifyDragEnd();
		}
	}

	private void notifyDragEnd() {
		for (DragListener listener : new ArrayList<DragListener>(mListeners)) {
			listener.onDragEnd();
		}
	}

	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// The first step runs SCROLL_DELAY ms after entering the zone. It then reposts itself
			// every SCROLL_DELAY ms while the drag lasts and the direction holds.
			if (mScrollDirection == SCROLL_LEFT) {
				mDragScroller.scrollLeft();
			} else if (mScrollDirection == SCROLL_RIGHT) {
				mDragScroller.scrollRight();
			}
			if (mDragging && mScrollDirection != SCROLL_NONE) {
				mHandler.postDelayed(this, SCROLL_DELAY);
			}
		}
	};

	/**
	 * Within the scroll band, x within mScrollZone of the scroller's left or right end starts
	 * stepping that way every SCROLL_DELAY ms; anywhere else stops it.
	 */
	private void checkScrollState(int x, int y) {
		if (mDragScroller == null) {
			return;
		}
		int direction = SCROLL_NONE;
		// Example: with a 20 pixel zone, left area 0 and right area 700, x below 20 scrolls left
		// and x from 680 up scrolls right. The y band is half-open.
		if (y >= mScrollAreaTop && y < mScrollAreaBottom) {
			if (x < mDragScroller.getScrollLeftArea() + mScrollZone) {
				direction = SCROLL_LEFT;
			} else if (x >= mDragScroller.getScrollRightArea() - mScrollZone) {
				direction = SCROLL_RIGHT;
			}
		}
		// An unchanged direction returns early, so moves inside the zone do not keep postponing
		// the pending step.
		if (direction == mScrollDirection) {
			return;
		}
		clearScrollRunnable();
		// If the scroller refuses, mScrollDirection stays SCROLL_NONE, so the scroller is asked
		// again on the next move inside the zone.
		if (direction != SCROLL_NONE && mDragScroller.onEnterScrollArea(x, y, direction)) {
			mScrollDirection = direction;
			mHandler.postDelayed(mScrollRunnable, SCROLL_DELAY);
		}
	}

	private void clearScrollRunnable() {
		mHandler.removeCallbacks(mScrollRunnable);
		if (mScrollDirection != SCROLL_NONE) {
			mScrollDirection = SCROLL_NONE;
			if (mDragScroller != null) {
				mDragScroller.onExitScrollArea();
			}
		}
	}
}

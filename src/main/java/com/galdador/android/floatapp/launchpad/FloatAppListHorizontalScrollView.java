/*
 * A horizontal scrolling strip that paints fade masks over whichever edges still have content, and
 * scrolls by one icon width when a drag hovers at an edge. The drag controller drives it through
 * the DragScroller and DragEnterExit callbacks. Outside edit mode, onScrollChanged keeps the
 * scroll position at least mFloatMenuEditPaddingRight pixels short of the true end. dispatchDraw
 * uses that same margin to hide the right mask once the strip reaches that point.
 * getDescendantCoordRelativeToSelf converts a point in a nested child into this view's content
 * coordinates.
 */
package com.galdador.android.floatapp.launchpad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import com.galdador.android.floatapp.floatwidget.Utilities;
import com.galdador.android.floatapp.launchpad.draganddrop.DragController;
import com.galdador.android.floatapp.launchpad.draganddrop.DragScroller;
import com.galdador.android.pip.common.R;

public class FloatAppListHorizontalScrollView extends HorizontalScrollView implements DragScroller,DragEnterExit {

	NinePatchDrawable mMaskLeft;
	NinePatchDrawable mMaskRight;
	/**
	 * Every constructor chains to the three-argument one, which replaces this default with a
	 * dimension resource.
	 */
	private int mFloatMenuEditPaddingRight = 40;
	private int mAutoScrollAreaTop = -1;
	/**
	 * Field initializers run after the superclass constructor, so getResources is already usable
	 * here.
	 */
	private int mMaskWidth = getResources().getDimensionPixelSize(R.dimen.scroll_mask_width);
	private int mIconGap = getResources().getDimensionPixelSize(R.dimen.app_shortcut_gap);
	private int mChildSize = getResources().getDimensionPixelSize(R.dimen.app_shortcut_width);

	public FloatAppListHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mFloatMenuEditPaddingRight = getResources().getDimensionPixelSize(R.dimen.float_menu_edit_padding_right);

	}

	public FloatAppListHorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FloatAppListHorizontalScrollView(Context context) {
		this(context, null);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// The maximum scroll is range minus extent: content 1000 wide in a 400-wide view gives
		// 600.
		int mScrollX = computeHorizontalScrollOffset();
		int mMaxX= computeHorizontalScrollRange()-computeHorizontalScrollExtent();

		if(canScrollHorizontally(-1)){
			if(mMaskLeft==null){
				mMaskLeft = (NinePatchDrawable)getResources().getDrawable(
						R.drawable.bg_float_menu_mask_left);
			}

			// Canvas coordinates include the scroll offset, so adding getScrollX pins the mask to
			// the visible left edge.
			Rect npdBounds = new Rect(getScrollX(), 0, getScrollX()+mMaskWidth, getHeight());
			mMaskLeft.setBounds(npdBounds);
			mMaskLeft.draw(canvas);
		}

		// With max 600 and padding 40, the right mask shows only while scrollX is below 560, which
		// is where onScrollChanged clamps outside edit mode.
		if(canScrollHorizontally(1) && ((mScrollX<(mMaxX-mFloatMenuEditPaddingRight)))){
			if(mMaskRight==null){
				mMaskRight = (NinePatchDrawable)getResources().getDrawable(
						R.drawable.bg_float_menu_mask_right);
			}

			Rect npdBounds = new Rect((getWidth()-mMaskWidth)+getScrollX(), 0, getWidth()+getScrollX(), getHeight());
			mMaskRight.setBounds(npdBounds);
			mMaskRight.draw(canvas);
		}
	}

	@Override
	public void scrollLeft() {
		Log.v("scroll","scrollLeft,"+canScrollHorizontally(-1));
		if(canScrollHorizontally(-1)){
			// The step is one icon width without the gap between icons.
			smoothScrollBy(-mChildSize, 0);
		}

	}

	@Override
	public void scrollRight() {
		Log.v("scroll","scrollRight,"+canScrollHorizontally(1));
		if(canScrollHorizontally(1)){
			smoothScrollBy(mChildSize,0);
		}
	}

	@Override
	public boolean onEnterScrollArea(int x, int y, int direction) {
		// Scrolling left always counts as inside the scroll area.
		boolean result = true;

		// scrolling right: only inside the view's right edge
		if(direction == DragController.SCROLL_RIGHT) result = (x<=getRight());
		return result;
	}

	@Override
	public boolean onExitScrollArea() {
		// do nothing
		return false;
	}

	@Override
	public int getScrollLeftArea() {
		// Left and right scroll areas are reported as 0 and this view's right edge, both in parent
		// coordinates.
		return 0;
	}

	@Override
	public int getScrollRightArea() {
		return getRight();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if(!Utilities.EDIT_MODE){
			int mScrollX = computeHorizontalScrollOffset();
			int mMaxX= computeHorizontalScrollRange()-computeHorizontalScrollExtent();
			// With max 600 and padding 40, any scroll past 560 is pulled back to 560.
			if(mScrollX>(mMaxX-(mFloatMenuEditPaddingRight))){
				scrollTo(mMaxX-mFloatMenuEditPaddingRight, 0);
			}
		}
	}

	@Override
	public void Enter() {
		// do nothing
	}

	/**
	 * Avoid exit item not scrolled into visible window
	 */
	@Override
	public void Exit() {
		int mScrollX = computeHorizontalScrollOffset();
		int mMaxX= computeHorizontalScrollRange()-computeHorizontalScrollExtent();
		// Icon 100, gap 10, padding 40 and max 600 give a threshold of 450, so at scrollX 500 the
		// strip moves back by 110.
		if(mScrollX>(mMaxX-(mChildSize+mIconGap+mFloatMenuEditPaddingRight))){
			smoothScrollBy(-(mChildSize+mIconGap), 0);
		}
	}

	/**
	 * Get horizontal scrolled coordinate relative to self.
	 */
	public float getDescendantCoordRelativeToSelf(View descendant, final int coord[]) {
		final float[] point = new float[2];
		point[0] = coord[0];
		point[1] = coord[1];
		// The descendant's own transform is applied before its position is added, matching how the
		// ancestors are handled in the loop.
		descendant.getMatrix().mapPoints(point);
		float scale = 1;
		scale *= descendant.getScaleX();
		point[0] += descendant.getLeft();
		point[1] += descendant.getTop();
		ViewParent viewParent = descendant.getParent();
		// The walk stops at this view, so this view's own scroll is never subtracted and the
		// result stays in scrolled content coordinates.
		while (viewParent instanceof View && viewParent != this) {
			final View view = (View)viewParent;
			view.getMatrix().mapPoints(point);
			// Only the X scale is accumulated, and it is the value returned; coord is overwritten
			// in place with rounded values.
			scale *= view.getScaleX();
			point[0] += (view.getLeft() - view.getScrollX());
			point[1] += (view.getTop() - view.getScrollY());
			viewParent = view.getParent();
		}
		coord[0] = Math.round(point[0]);
		coord[1] = Math.round(point[1]);

		return scale;
	}
}

/*
 * Sizes and places recent-task thumbnails in a grid by hand, overriding the layout pass of the
 * Android GridLayout it extends. Callers set the row and column counts, the expected task count
 * and the screen rotation in degrees. onLayout then picks a thumbnail size and margins from
 * resources, based on how many children there are and whether a navigation bar is present, and
 * positions each child from those values. addView tracks when the expected number of children has
 * arrived, and reset re-arms that check.
 */
package com.galdador.android.floatapp.recent;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridLayout;

public class TaskGridLayout extends GridLayout {
	private static final String TAG = "TaskGridLayout";

	/**
	 * Thumbnail size in pixels, recomputed on every layout pass from the child count.
	 */
	private int mThumbnailWidth;
	private int mThumbnailHeight;
	private Context mContext;

	/**
	 * Rotation in degrees as passed to setOrientationMode; onLayout has branches for 0/180, 270
	 * and every other value.
	 */
	private int mOrientation;
	/**
	 * Number of children expected; addView compares the live child count against it.
	 */
	private int mTotalCount;

	/**
	 * Starts true and stays true until the child count first reaches mTotalCount; reset sets it
	 * back to true.
	 */
	private boolean mFirstLoaded;
	private boolean mHasNavigationBar;
	/**
	 * Cached copies of the counts passed to the overridden setters; onLayout reads these through
	 * the overridden getters, so they stay 0 until the setters are called.
	 */
	private int mCloumnCount;
	private int mRowCount;

	public TaskGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mThumbnailWidth = 0;
		mThumbnailHeight = 0;
		mOrientation = 0;
		mTotalCount = 0;
		mFirstLoaded = true;
		mCloumnCount = 0;
		mRowCount = 0;

		mContext = context;
		// framework boolean resource telling whether a navigation bar is shown
		mHasNavigationBar = mContext.getResources().getBoolean(17891397);
	}

	/**
	 * Once the child count equals mTotalCount while the flag is still set, the flag is cleared, so
	 * later additions leave it false until reset.
	 */
	public void addView(View child, GridLayout.LayoutParams params) {
		super.addView(child, params);
		
        Log.d(TAG, "mTotalCount:" + mTotalCount + " getChildCount:"
        		+ getChildCount());
        if (getChildCount() == mTotalCount && mFirstLoaded) {
        	Log.d(TAG, "addView startAnimation");
        	mFirstLoaded = false;
        }
	}
	
	
	/**
	 * Records the count before passing it to GridLayout, so getRowCount returns what was last set
	 * here.
	 */
	public void setRowCount(int rowCount){	
		mRowCount = rowCount;
		super.setRowCount(rowCount);
	}
	
	public void setColumnCount(int columnCount) {
		mCloumnCount = columnCount;
        super.setColumnCount(columnCount);
	}
	
	public int getRowCount() {
	        return mRowCount;
	}
	
	public int getColumnCount() {
	     return mCloumnCount;
	}

	/**
	 * The grid's own spacing is not used; every child's rectangle is computed from resource
	 * dimensions and this view's bounds.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.d(TAG, "onLayout left:" + l + " top:" + t + " right:" + r + " bottom:" + b);
		int leftMargin = 0, topMargin = 0, bottomMargin = 0;
		int launchpad_height = Math.round(mContext.getResources()
				.getDimensionPixelSize(R.dimen.launch_bar_height));
		int button_height = Math.round(mContext.getResources()
				.getDimensionPixelSize(R.dimen.remove_all_background_height));
		// Up to four children use the large thumbnail size; five or more use the small one.
		if (getChildCount() < 5) {
			mThumbnailWidth = Math.round(mContext.getResources()
					.getDimensionPixelSize(R.dimen.large_recents_width));
			mThumbnailHeight = Math.round(mContext.getResources()
					.getDimensionPixelSize(R.dimen.large_recents_height));
		} else {
			mThumbnailWidth = Math.round(mContext.getResources()
					.getDimensionPixelSize(R.dimen.small_recents_width));
			mThumbnailHeight = Math.round(mContext.getResources()
					.getDimensionPixelSize(R.dimen.small_recents_height));
		}
		Log.d(TAG, "mThumbnailWidth:" + mThumbnailWidth + " mThumbnailHeight:"
				+ mThumbnailHeight + " launchpad_height:" + launchpad_height);
		int targetWidth = r - l;
		// Reserves the launch bar height at the bottom of the available height.
		int targetHeight = b - t - launchpad_height;

		Log.d(TAG, "getChildCount:" + getChildCount());
		// Only the horizontal margin resource changes with the child count; each case picks the
		// top and bottom margins by whether a navigation bar is present.
		switch (getChildCount()) {
		case 1: {
			if (mHasNavigationBar) {
				topMargin = mContext.getResources().getDimensionPixelSize(
						R.dimen.one_grid_item_top_margin_softkey);
				bottomMargin = mContext.getResources().getDimensionPixelSize(
						R.dimen.one_grid_item_bottom_margin_softkey);
			} else {
				topMargin = mContext.getResources().getDimensionPixelSize(
						R.dimen.one_grid_item_top_margin);
				bottomMargin = mContext.getResources().getDimensionPixelSize(
						R.dimen.one_grid_item_bottom_margin);
			}
			leftMargin = mContext.getResources().getDimensionPixelSize(
					R.dimen.two_grid_item_margin);
			break;
		}
		
		case 2: {
			if (mHasNavigationBar) {
				topMargin = mContext.getResources().getDimensionPixelSize(
						R.dimen.grid_item_top_margin_softkey);
				bottomMargin = mContext.getResources().getDimensionPixelSize(
						R.dimen.grid_item_bottom_margin_softkey);
			} else {
				topMargin = mContext.getResources().getDimensionPixelSize(
						R.dimen.grid_item_top_margin);
				bottomMargin = mContext.getResources().getDimensionPixelSize(
						R.dimen.grid_item_bottom_margin);
			}
			leftMargin = mContext.getResources().getDimensionPixelSize(
					R.dimen.two_grid_item_margin);
			
			break;
		}

		case 3:
		case 4: {
			if (mHasNavigationBar) {
				topMargin = mContext.getResources().getDimensionPixelSize(
						R.dimen.grid_item_top_margin_softkey);
				bottomMargin = mContext.getResources().getDimensionPixelSize(
						R.dimen.grid_item_bottom_margin_softkey);
			} else {
				topMargin = mContext.getResources().getDimensionPixelSize(
						R.dimen.grid_item_top_margin);
				bottomMargin = mContext.getResources().getDimensionPixelSize(
						R.dimen.grid_item_bottom_margin);
			}
			leftMargin = mContext.getResources().getDimensionPixelSize(
					R.dimen.four_grid_item_margin);
			break;
		}
		case 5:
		case 6: {
			if (mHasNavigationBar) {
				topMargin = mContext.getResources().getDimensionPixelSize(
						R.dimen.grid_item_top_margin_softkey);
				bottomMargin = mContext.getResources().getDimensionPixelSize(
						R.dimen.grid_item_bottom_margin_softkey);
			} else {
				topMargin = mContext.getResources().getDimensionPixelSize(
						R.dimen.grid_item_top_margin);
				bottomMargin = mContext.getResources().getDimensionPixelSize(
						R.dimen.grid_item_bottom_margin);
			}
			leftMargin = mContext.getResources().getDimensionPixelSize(
					R.dimen.six_grid_item_margin);
			break;
		}
		default: {
			if (mHasNavigationBar) {
				topMargin = mContext.getResources().getDimensionPixelSize(
						R.dimen.grid_item_top_margin_softkey);
				bottomMargin = mContext.getResources().getDimensionPixelSize(
						R.dimen.grid_item_bottom_margin_softkey);
			} else {
				topMargin = mContext.getResources().getDimensionPixelSize(
						R.dimen.grid_item_top_margin);
				bottomMargin = mContext.getResources().getDimensionPixelSize(
						R.dimen.grid_item_bottom_margin);
			}
			leftMargin = mContext.getResources().getDimensionPixelSize(
					R.dimen.four_grid_item_margin);
			break;
		}
		}

		int itemHorzontalSpace;
		int itemVerticalSpace;
		// Leftover width is shared among the gaps between columns. Example: width 1080, margin 40,
		// 3 columns of 300 gives (1080 - 80 - 900) / 2 = 50.
		if (getChildCount() > 2) {
			itemHorzontalSpace = (targetWidth - leftMargin * 2 - getColumnCount()
					* mThumbnailWidth)
					/ (getColumnCount() - 1);
			// With no bottom margin, the top margin is applied on both sides.
			if (bottomMargin != 0) {
				itemVerticalSpace = ((targetHeight - topMargin - bottomMargin)
						- getRowCount() * mThumbnailHeight - button_height)
						/ (getRowCount() - 1);
			} else {
				itemVerticalSpace = ((targetHeight - topMargin * 2)
						- getRowCount() * mThumbnailHeight - button_height)
						/ (getRowCount() - 1);
			}		

		} else {
			// With two or fewer children there is no division, so a single column or row never
			// divides by zero; the whole leftover becomes the gap.
			itemHorzontalSpace = (targetWidth - leftMargin * 2 - getColumnCount()
					* mThumbnailWidth);
			if (bottomMargin != 0) {
				itemVerticalSpace = (targetHeight - topMargin - bottomMargin)
						- getRowCount() * mThumbnailHeight - button_height;
			} else {
				itemVerticalSpace = (targetHeight - topMargin * 2)
						- getRowCount() * mThumbnailHeight - button_height;
			}		
		}

		Log.d(TAG, "targetWidth:" + targetWidth + " targetHeight:"
				+ targetHeight);
		Log.d(TAG, "leftMargin:" + leftMargin + " topMargin:" + topMargin
				+ " bottomMargin:" + bottomMargin);
		Log.d(TAG, "itemHorzontalSpace:" + itemHorzontalSpace
				+ " itemVerticalSpace:" + itemVerticalSpace);

		Log.d(TAG, "getRowCount():" + getRowCount() + " getColumnCount():"
				+ getColumnCount());

		final int N = getChildCount();
		// Children past the ninth are not positioned in this pass, and GONE children keep their
		// grid slot unused.
		for (int i = 0; i < N && i < 9; i++) {
			View c = getChildAt(i);
			if (c.getVisibility() == GONE)
				continue;
			// orientation is given in degrees
			if (mOrientation == 0
					|| mOrientation == 180) {
				int x = 0;
				int y = 0;
				// With a single child, both indices come out 0.
				if (N == 1) {
					x = i / getColumnCount();
					y = i % getColumnCount();
				} else {
					x = i % getColumnCount();
					y = i / getColumnCount();
				}
				Log.d(TAG, "port x:" + x + " y:" + y);
				// Columns fill from the right. With the numbers above, x = 0, 1, 2 give cx = 740,
				// 390 and 40.
				int cx = targetWidth - leftMargin - (mThumbnailWidth
						* (x + 1) + itemHorzontalSpace
						* x);
				// Rows are likewise stacked upward from the bottom margin.
				int cy = targetHeight - bottomMargin - (mThumbnailHeight
						* (y + 1) + itemVerticalSpace
						* y);

				c.layout(cx, cy, cx + mThumbnailWidth, cy + mThumbnailHeight);
				Log.d(TAG, "cs:" + cx + " cy:" + cy);
			} else if (mOrientation == 270) {
				// Fills column by column, leftmost first, and rows from the bottom up.
				int x = i / getRowCount();
				int y = i % getRowCount();
				Log.d(TAG, "270 x:" + x + " y:" + y);
				int cx = leftMargin + (mThumbnailWidth
						+ itemHorzontalSpace) * x;
				int cy = targetHeight - bottomMargin - (mThumbnailHeight
						* (y + 1) + itemVerticalSpace
						* y);

				c.layout(cx, cy, cx + mThumbnailWidth, cy + mThumbnailHeight);
				Log.d(TAG, "270 cx:" + cx + " cy:" + cy);
			} else {
				int x = i / getRowCount();
				int y = i % getRowCount();
				Log.d(TAG, "90 x:" + x + " y:" + y);
				int cx = targetWidth - leftMargin - (mThumbnailWidth
						* (x + 1) + itemHorzontalSpace
						* x);
				// Columns fill from the right and rows from the top, starting below the remove-all
				// button height plus the top margin.
				int cy = button_height + topMargin + (mThumbnailHeight
						* y + itemVerticalSpace * y);

				c.layout(cx, cy, cx + mThumbnailWidth, cy + mThumbnailHeight);
				Log.d(TAG, "90 cx:" + cx + " cy:" + cy);
			}
		}
	}

	/**
	 * Must be set before children are added for addView's check to match.
	 */
	public void setTotalCount(int count) {
		Log.d(TAG, "setTotalCount:" + count);
		mTotalCount = count;
	}

	public void setOrientationMode(int mode) {
		if (mOrientation != mode) {
			mOrientation = mode;
		}
	}

	/**
	 * Makes the next fill of mTotalCount children clear the flag again.
	 */
	public void reset() {
		mFirstLoaded = true;
	}
	
    /**
     * Fades the view in while sliding it up from 10 px below its place to its final position, over
     * 750 ms.
     */
    private void startAnimation(final View convertView){    			
        final float alphaFrom = 0.0f;
        final float alphaTo =  1.0f;
        final int mTranslateDistance = -10;

        final DecelerateInterpolator interpolator =  new DecelerateInterpolator(1.5f);
                
        ValueAnimator.AnimatorUpdateListener updateCb = new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animator's fraction is passed through the same decelerate curve again before
                // it is used.
                float percent = (Float) animation.getAnimatedValue();
                float motionPercent = interpolator.getInterpolation(percent);
                int total = Math.abs(mTranslateDistance) + 0;
                int currentMove = Math.round(total * motionPercent);
                // Translation is 10 minus the moved distance. Example: at motionPercent 0.5,
                // currentMove is 5, so the view sits 5 px low with alpha 0.5.
                int currentFinal = -mTranslateDistance - currentMove;
                if (currentFinal < 0)
                    currentFinal = - (currentFinal + 0);
                float alpha = (alphaTo * motionPercent) + (alphaFrom * (1 - motionPercent));                   
                convertView.setAlpha(alpha);  
                convertView.setTranslationY(currentFinal - 0);
                Log.d(TAG, "currentFinal:" + currentFinal + " " + this.toString());
            }
        };

        ValueAnimator mDropAnim;
        mDropAnim = new ValueAnimator();
        mDropAnim.setInterpolator(interpolator);
        mDropAnim.setDuration(750);
        mDropAnim.setFloatValues(0f, 1f);
        mDropAnim.addUpdateListener(updateCb);
        mDropAnim.start();
    }
}

/*
 * Gives the drag controller the first look at every touch, maps the positions of descendant views
 * into its own coordinates, and animates drag views. animateView records the view in mDropView, so
 * DragController.endDrag leaves that view on screen. When the animation ends with
 * ANIMATION_END_DISAPPEAR, the view is removed and onDeferredEndDrag lets the controller finish a
 * deferred end. Until setup supplies a controller, both touch methods return false.
 */
package com.galdador.android.floatapp.launchpad.draganddrop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.galdador.android.floatapp.recent.RecentsActivity;

/**
 * Root of main_recent_panel. While a drag runs it takes the touch events from its children and
 * hands them to the DragController; drag views are shown and animated over it.
 */
public class DragLayer extends FrameLayout {
	/** animationEndStyle: the view is removed when its animation ends. */
	public static final int ANIMATION_END_DISAPPEAR = 0;

	private RecentsActivity mActivity;
	private DragController mDragController;
	/** The drag view being animated, or null. */
	private DragView mDropView = null;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(RecentsActivity activity, DragController controller) {
		mActivity = activity;
		mDragController = controller;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The controller sees every event; once it is dragging, the rest of the gesture is ours.
		return mDragController != null && mDragController.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returns false when there is no controller or no drag, so the event goes back to the
		// parent.
		return mDragController != null && mDragController.onTouchEvent(ev);
	}

	/**
	 * Sets loc to the top-left corner of child in this layer's coordinates, taking the scrolls,
	 * translations and scales of child and its parents into account.
	 */
	public float getLocationInDragLayer(View child, int[] loc) {
		// Starting from (0, 0) makes the mapped point the child's own top-left corner.
		loc[0] = 0;
		loc[1] = 0;
		return getDescendantCoordRelativeToSelf(child, loc);
	}

	/**
	 * Maps coord, a point in descendant's coordinates, into this layer's and returns the product
	 * of the scales on the way.
	 */
	public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
		float[] point = new float[] { coord[0], coord[1] };
		float scale = 1f;
		View view = descendant;
		while (view != this && view != null) {
			// The view's matrix applies its translation, rotation and scale about its pivot before
			// its position in the parent is added. Only the X scale is multiplied into the result.
			view.getMatrix().mapPoints(point);
			scale *= view.getScaleX();
			point[0] += view.getLeft();
			point[1] += view.getTop();
			ViewParent parent = view.getParent();
			view = parent instanceof View ? (View) parent : null;
			if (view != null && view != this) {
				// A parent's scroll is subtracted, but this layer's own scroll is not. Example: a
				// child at left 10 in a parent at left 50 scrolled by 20 maps x 0 to 10 - 20 + 50
				// = 40.
				point[0] -= view.getScrollX();
				point[1] -= view.getScrollY();
			}
		}
		coord[0] = Math.round(point[0]);
		coord[1] = Math.round(point[1]);
		return scale;
	}

	/**
	 * The rectangle v covers on screen, in this layer's coordinates.
	 */
	public void getViewRectRelativeToSelf(View v, Rect r) {
		int[] topLeft = new int[2];
		float scale = getLocationInDragLayer(v, topLeft);
		r.set(topLeft[0], topLeft[1], topLeft[0] + Math.round(v.getWidth() * scale),
				topLeft[1] + Math.round(v.getHeight() * scale));
	}

	/**
	 * Moves the drag view's centre from the centre of from to the centre of to over duration ms,
	 * scaling it from its current scale times initScale to finalScale and fading it to
	 * finalAlpha. At the end onCompleteRunnable runs; with ANIMATION_END_DISAPPEAR the view is
	 * then removed and the controller told. anchorView is unused: nothing here scrolls under it.
	 */
	public void animateView(final DragView view, Rect from, Rect to, final float finalAlpha,
			float initScaleX, float initScaleY, final float finalScaleX, final float finalScaleY,
			int duration, final Interpolator motionInterpolator, final Interpolator alphaInterpolator,
			final Runnable onCompleteRunnable, final int animationEndStyle, View anchorView) {
		// Centres become top-left translations: a from centre of (100, 200) and a 60 by 60 view
		// start the view at translation (70, 170).
		final float fromX = from.exactCenterX() - view.getWidth() / 2f;
		final float fromY = from.exactCenterY() - view.getHeight() / 2f;
		final float toX = to.exactCenterX() - view.getWidth() / 2f;
		final float toY = to.exactCenterY() - view.getHeight() / 2f;
		// initScale multiplies the current scale. animateViewIntoPosition passes 1, so the
		// animation starts from the scale the view already has.
		final float fromScaleX = initScaleX * view.getScaleX();
		final float fromScaleY = initScaleY * view.getScaleY();
		final float fromAlpha = view.getAlpha();
		// Set before starting, so isAnimating reports the view at once.
		mDropView = view;
		ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
		anim.setDuration(duration);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float percent = animation.getAnimatedFraction();
				// A null interpolator means linear. Scale always follows the raw fraction, and
				// only motion and alpha are interpolated.
				float motion = motionInterpolator == null ? percent : motionInterpolator.getInterpolation(percent);
				float fade = alphaInterpolator == null ? percent : alphaInterpolator.getInterpolation(percent);
				view.setTranslationX(fromX + (toX - fromX) * motion);
				view.setTranslationY(fromY + (toY - fromY) * motion);
				view.setScaleX(fromScaleX + (finalScaleX - fromScaleX) * percent);
				view.setScaleY(fromScaleY + (finalScaleY - fromScaleY) * percent);
				view.setAlpha(fromAlpha + (finalAlpha - fromAlpha) * fade);
			}
		});
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Cleared only if no later animateView call has replaced the view.
				if (mDropView == view) {
					mDropView = null;
				}
				if (onCompleteRunnable != null) {
					onCompleteRunnable.run();
				}
				// Other end styles leave the view in place and do not end a deferred drag.
				if (animationEndStyle == ANIMATION_END_DISAPPEAR) {
					view.remove();
					if (mDragController != null) {
						mDragController.onDeferredEndDrag(view);
					}
				}
			}
		});
		anim.start();
	}

	/**
	 * Moves the drag view back so that its top-left corner lands on pos (drag layer coordinates)
	 * at the given scale.
	 */
	public void animateViewIntoPosition(DragView dragView, int[] pos, float alpha, float scaleX,
			float scaleY, int animationEndStyle, Runnable onFinishRunnable, int duration) {
		Rect from = new Rect();
		getViewRectRelativeToSelf(dragView, from);
		// to is the drag view's size placed at pos, so centring lands the top-left on pos: pos
		// (40, 60) and a 60 by 60 view give centre (70, 90).
		Rect to = new Rect(pos[0], pos[1], pos[0] + dragView.getWidth(), pos[1] + dragView.getHeight());
		animateView(dragView, from, to, alpha, 1f, 1f, scaleX, scaleY, duration,
				new DecelerateInterpolator(1.5f), null, onFinishRunnable, animationEndStyle, null);
	}

	/** Whether view is being animated by animateView. */
	boolean isAnimating(DragView view) {
		return view != null && mDropView == view;
	}
}

/*
 * Draws a cut-out of a bitmap over the drag layer and moves it by translation alone, so following
 * the finger needs no layout pass. show must run before move has any visible effect, and remove
 * undoes show.
 */
package com.galdador.android.floatapp.launchpad.draganddrop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galdador.android.floatapp.recent.RecentsActivity;

/**
 * A bitmap shown over the drag layer. Its place is its translation: the left and top of the
 * unscaled bitmap in drag layer coordinates. It is scaled about its centre.
 */
public class DragView extends View {
	private final RecentsActivity mActivity;
	private final Bitmap mBitmap;
	/**
	 * Bitmap filtering smooths the picture whenever the view's scale is not one.
	 */
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final int mRegistrationX;
	private final int mRegistrationY;

	/**
	 * The part (left, top, width, height) of bitmap is shown; registrationX/Y is the point of it
	 * that stays under the finger.
	 */
	public DragView(RecentsActivity activity, Bitmap bitmap, int registrationX, int registrationY,
			int left, int top, int width, int height, float initialScale) {
		super(activity);
		mActivity = activity;
		mBitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
		mRegistrationX = registrationX;
		mRegistrationY = registrationY;
		// With the default pivot at the view's centre, a scale other than one draws the bitmap
		// grown or shrunk around that centre, while move still places the unscaled left-top
		// corner.
		setScaleX(initialScale);
		setScaleY(initialScale);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, mPaint);
	}

	/**
	 * Adds the view to the drag layer with its registration point at (touchX, touchY).
	 */
	public void show(int touchX, int touchY) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight());
		// Added with the bitmap's own size at FrameLayout's default top-left place, so the
		// translation alone positions it.
		mActivity.getDragLayer().addView(this, lp);
		// Laid out at once, so that its size is known before the next layout pass.
		measure(MeasureSpec.makeMeasureSpec(mBitmap.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mBitmap.getHeight(), MeasureSpec.EXACTLY));
		layout(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		move(touchX, touchY);
	}

	public void move(int touchX, int touchY) {
		// Worked: with registration (20, 30) and a touch at (100, 200), the view's left-top goes
		// to (80, 170).
		setTranslationX(touchX - mRegistrationX);
		setTranslationY(touchY - mRegistrationY);
	}

	public void remove() {
		// A second call, or a call before show, finds no parent and does nothing.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}

/*
 * Wraps views in a floating window whose place and size live in one WindowManager.LayoutParams,
 * mParams. Setters write mParams and, when asked to refresh and the window is showing, push it
 * with updateViewLayout; before the first addWidgetView the values wait and are used when the
 * window is added. Dragging the title bar moves the window and dragging the corner resizes it,
 * both measured from a snapshot startTouch takes at the press. Closing removes the window and
 * tells the close callback the widget id.
 */
package com.galdador.android.pip.common;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A floating window (pip_window) holding one widget or shortcut view in pip_container. It adds
 * itself to the window manager when the view is added, moves with its title bar, resizes from
 * its corner and closes from its close button.
 */
public class FloatWidgetContainer extends FrameLayout {

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
	/**
	 * True from the first addWidgetView until close; addView, removeView and updates all check it.
	 */
	private boolean mShowing = false;

	/**
	 * -1 until setWidgetId; handed back to both callbacks.
	 */
	private int mWidgetId = -1;
	private WidgetCloseCallBack mCloseCallBack;
	private WindowSizeChangedCallBack mSizeChangeCallBack;

	/**
	 * With these defaults a corner drag is only kept from going below zero.
	 */
	private int mMinWidth = 0;
	private int mMinHeight = 0;
	private int mMaxWidth = Integer.MAX_VALUE;
	private int mMaxHeight = Integer.MAX_VALUE;
	private boolean mResizeAble = false;
	private boolean mFocused = true;

	private ViewGroup mContainer;
	private ImageView mIcon;
	private View mCorner;
	private View mWindow;

	private float mTouchX, mTouchY;
	private int mStartX, mStartY, mStartWidth, mStartHeight;

	public FloatWidgetContainer(Context context) {
		super(context);
		mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.pip_window, this, true);
		mWindow = getChildAt(0);
		mContainer = (ViewGroup) findViewById(R.id.pip_container);
		mIcon = (ImageView) findViewById(R.id.ap_icon);
		mCorner = findViewById(R.id.corner);

		mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		mParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch modal, so keys and touches outside the window go to what
		// lies under it; outside touches are still reported here, and the window may extend past
		// the screen.
		mParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// Top-left gravity makes x and y offsets from the screen's top-left corner.
		mParams.gravity = Gravity.LEFT | Gravity.TOP;
		// WRAP_CONTENT until setDefaultSize; startTouch then takes the view's current size.
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseButtonClick();
			}
		});

		findViewById(R.id.title_bar).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down takes the snapshot and each move places the window; returning true keeps
				// the rest of the gesture coming to this listener.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startTouch(event);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Worked: pressed at raw (200, 300) with the window at (50, 80), a move to
					// (260, 290) puts it at (110, 70).
					setLocation(mStartX + (int) (event.getRawX() - mTouchX), mStartY + (int) (event.getRawY() - mTouchY), true);
				}
				return true;
			}
		});

		mCorner.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false passes the touch on when resizing is off.
				if (!mResizeAble)
					return false;
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					startTouch(event);
				} else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
					// Clamped to the max, then raised to the min, so the min wins if they cross;
					// from 400 wide, a drag of 150 with a max of 500 gives 500.
					int w = Math.max(mMinWidth, Math.min(mMaxWidth, mStartWidth + (int) (event.getRawX() - mTouchX)));
					int h = Math.max(mMinHeight, Math.min(mMaxHeight, mStartHeight + (int) (event.getRawY() - mTouchY)));
					setDefaultSize(w, h, true);
					// The size callback fires only on release, and only when the size differs from
					// the one at the press.
					if (action == MotionEvent.ACTION_UP && mSizeChangeCallBack != null && (w != mStartWidth || h != mStartHeight))
						mSizeChangeCallBack.onWindowSizeChange(mWidgetId, w, h);
				}
				return true;
			}
		});
	}

	private void startTouch(MotionEvent event) {
		mTouchX = event.getRawX();
		mTouchY = event.getRawY();
		mStartX = mParams.x;
		mStartY = mParams.y;
		// WRAP_CONTENT and MATCH_PARENT are negative, so until a real size is set the view's
		// laid-out size is the starting point.
		mStartWidth = mParams.width > 0 ? mParams.width : getWidth();
		mStartHeight = mParams.height > 0 ? mParams.height : getHeight();
	}

	/** Puts the view into pip_container and shows the window. */
	public void addWidgetView(View view) {
		// Index 0 puts the new view beneath the other children of pip_container, filling it.
		mContainer.addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (!mShowing) {
			mWindowManager.addView(this, mParams);
			mShowing = true;
		}
	}

	public void setWidgetId(int widgetId) {
		mWidgetId = widgetId;
	}

	public int getWidgetId() {
		return mWidgetId;
	}

	public void setWidgetIcon(Drawable icon) {
		mIcon.setImageDrawable(icon);
	}

	public void setWidgetCloseCallBack(WidgetCloseCallBack callBack) {
		mCloseCallBack = callBack;
	}

	public void setSizeChangeCallBack(WindowSizeChangedCallBack callBack) {
		mSizeChangeCallBack = callBack;
	}

	public void setFloatWindowMaxMinSize(int minWidth, int minHeight, int maxWidth, int maxHeight) {
		mMinWidth = minWidth;
		mMinHeight = minHeight;
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
	}

	public void setResizeAble(boolean resizeAble) {
		mResizeAble = resizeAble;
		// GONE hides the corner, so it takes neither space nor touches.
		mCorner.setVisibility(resizeAble ? View.VISIBLE : View.GONE);
	}

	public void setDefaultSize(int width, int height, boolean refresh) {
		mParams.width = width;
		mParams.height = height;
		// Without refresh the size is only stored, for the next update or for addView.
		if (refresh)
			updateWindow();
	}

	public void setLocation(int x, int y, boolean refresh) {
		mParams.x = x;
		mParams.y = y;
		if (refresh)
			updateWindow();
	}

	/** Applies the resize state and the window status together. */
	public void refreshUI() {
		mCorner.setVisibility(mResizeAble ? View.VISIBLE : View.GONE);
		refreshWindowStatus();
	}

	/** Applies the focus frame and the stored size and location to the window. */
	public void refreshWindowStatus() {
		mWindow.setBackgroundResource(mFocused ? R.drawable.img_pip_bg_focus : R.drawable.img_pip_bg);
		updateWindow();
	}

	public void onFocusChanged(boolean focused, int direction) {
		mFocused = focused;
		refreshWindowStatus();
	}

	/** Removes the window and tells the close callback. */
	public void onCloseButtonClick() {
		if (mShowing) {
			mWindowManager.removeView(this);
			mShowing = false;
		}
		// The callback runs even when the window was not showing.
		if (mCloseCallBack != null)
			mCloseCallBack.onWidgetClose(mWidgetId);
	}

	private void updateWindow() {
		if (mShowing)
			mWindowManager.updateViewLayout(this, mParams);
	}
}

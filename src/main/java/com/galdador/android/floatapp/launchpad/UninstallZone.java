/*
 * A drop target shown only during a drag that launches the system uninstall screen for the dropped
 * app's package instead of deleting anything. It accepts two kinds of drop. One is an icon from
 * the favorites list, which goes back to its slot and is shown again. The other is a PagedViewIcon
 * whose tag carries an ApplicationInfo. Like RemoveZone, it animates the drag view into the icon
 * painted left of its text before completeDrop runs. It therefore needs setDragLayer and a prior
 * onDraw.
 */
package com.galdador.android.floatapp.launchpad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.galdador.android.floatapp.floatwidget.ApplicationInfo;
import com.galdador.android.floatapp.floatwidget.PagedViewIcon;
import com.galdador.android.floatapp.launchpad.draganddrop.DragController;
import com.galdador.android.floatapp.launchpad.draganddrop.DragLayer;
import com.galdador.android.floatapp.launchpad.draganddrop.DragSource;
import com.galdador.android.floatapp.launchpad.draganddrop.DropTarget;
import com.galdador.android.pip.common.R;

public class UninstallZone extends TextView implements DropTarget, DragController.DragListener, ViewDestroy{
	private static int DELETE_ANIMATION_DURATION = 285;
	private DragLayer mDragLayer;
    private int mDrawableOffsetX = 0;
    private int mDrawableOffsetY = 0;
    private int mDrawableWidth = 0;
    private Drawable mBackGround;

	private TransitionDrawable mCurrentDrawable;

	public UninstallZone(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UninstallZone(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UninstallZone(Context context) {
		this(context, null);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBackGround = getContext().getResources().getDrawable(R.drawable.btn_common_press);
    }
	/**
	 * Returns the first non-null compound drawable in getCompoundDrawables order (left, top,
	 * right, bottom), or null if none is set.
	 */
	protected Drawable getCurrentDrawable() {
		Drawable[] drawables = getCompoundDrawables();
		for (int i = 0; i < drawables.length; i++) {
			if (drawables[i] != null) {
				return drawables[i];
			}
		}
		return null;
	}

	@Override
	public boolean isDropEnabled() {
		return true;
	}

	@Override
	public void onDrop(DragObject dragObject) {
		// Flags deferred drag-view cleanup before animating; a fling goes straight to the
		// animation without the flag.
		dragObject.deferDragViewCleanupPostAnimation=true;
		animateToTrashAndCompleteDrop(dragObject);
	}

	@Override
	public void onDragEnter(DragObject dragObject) {
	    setBackground(mBackGround);
	}

	@Override
	public void onDragOver(DragObject dragObject) {

	}

	@Override
	public void onDragExit(DragObject dragObject) {
	    setBackgroundResource(0);
	}

	@Override
	public void onFlingToDelete(DragObject dragObject, int x, int y, PointF vec) {
		animateToTrashAndCompleteDrop(dragObject);

	}

	@Override
	public DropTarget getDropTargetDelegate(DragObject dragObject) {
		return null;
	}

	@Override
	public boolean acceptDrop(DragObject dragObject) {
		return true;
	}

	@Override
	public void getLocationInDragLayer(int[] loc) {
		mDragLayer.getLocationInDragLayer(this, loc);
	}

	public void setDragLayer(DragLayer dragLayer) {
		mDragLayer = dragLayer;
	}


	private void animateToTrashAndCompleteDrop(final DragObject d) {
		final DragLayer dragLayer = mDragLayer;
		Rect from = new Rect();
		dragLayer.getViewRectRelativeToSelf(d.dragView, from);
		Rect to = new Rect();
		dragLayer.getViewRectRelativeToSelf(this, to);
		int contentLeft = to.left + getPaddingLeft();
        // The target is a square of the painted icon's width, located with the offsets recorded in
        // onDraw.
        to.set(mDrawableOffsetX+contentLeft, to.top+mDrawableOffsetY,
                mDrawableOffsetX+contentLeft+mDrawableWidth,
                to.top+mDrawableOffsetY+mDrawableWidth);
		// A 120-wide drag view flying to a 24-wide icon gives a scale of 0.2.
		final float scale = (float)to.width() / from.width();
		Runnable onAnimationEndRunnable = new Runnable() {
			public void run() {
				completeDrop(d);
			}
		};
		dragLayer.animateView(
				d.dragView, from, to, scale, 1f, 1f, 0.1f, 0.1f,
				DELETE_ANIMATION_DURATION, new DecelerateInterpolator(2),
				new LinearInterpolator(), onAnimationEndRunnable, 0, null);
	}

	protected void completeDrop(DragObject dragObject) {
		setVisibility(View.GONE);
		setTextColor(Color.WHITE);
		// dragSource is checked before dragInfo; a drop matching neither case only hides the zone.
		if (dragObject.dragSource instanceof FloatAppAndShortCutIcon) {
			FloatAppAndShortCutIcon v = (FloatAppAndShortCutIcon) dragObject.dragSource;
			// The icon stays in the list: it goes back to its slot, as after a refused drop, and is
			// shown again.
			((AppShortCutContainer) v.getParent()).onDropFail(v);
			v.setVisibility(View.VISIBLE);
			// The icon is restored before the uninstall screen starts, so it stays in the list
			// whatever the user chooses there.
			uninstallApp(v.getPackageName());
		}else if (dragObject.dragInfo instanceof PagedViewIcon) {
			PagedViewIcon v = (PagedViewIcon) dragObject.dragInfo;
			// The icon's tag must be an ApplicationInfo for the package name to be read.
			ApplicationInfo in = (ApplicationInfo)v.getTag();
			uninstallApp(in.getComponentName().getPackageName());
		}

	}
	/**
	 * Uninstall selected app
	 */
	public void uninstallApp(String pkgName) {
		// ACTION_DELETE with a package: URI, such as package:com.example.app, opens the system's
		// uninstall confirmation for that package.
		Intent intentUninstall = new Intent(
				Intent.ACTION_DELETE, Uri.fromParts("package", pkgName, null));
		// NEW_TASK lets the activity start from a context that may not be an Activity;
		// EXCLUDE_FROM_RECENTS keeps the uninstall screen out of the recents list.
		intentUninstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		getContext().startActivity(intentUninstall);
	}

	 /**
	  * Same layout as in RemoveZone: the drawable is placed at the left padding and centered
	  * vertically, then shifted so a view of viewWidth by viewHeight is centered on it.
	  */
	 Rect getIconRect(int viewWidth, int viewHeight, int drawableWidth,
			int drawableHeight) {
		DragLayer dragLayer = mDragLayer;
		Rect to = new Rect();
		dragLayer.getViewRectRelativeToSelf(this, to);
		int width = drawableWidth;
		int height = drawableHeight;

		int left = to.left + getPaddingLeft();
		int top = to.top + (getMeasuredHeight() - height) / 2;
		to.set(left, top, left + width, top + height);
		int xOffset = -(viewWidth - width) / 2;
		int yOffset = -(viewHeight - height) / 2;
		to.offset(xOffset, yOffset);
		return to;
	}


	@Override
	public void onDragStart(DragSource source, Object info, int dragAction) {
		setVisibility(View.VISIBLE);
	}


	@Override
	public void onDragEnd() {
	    setVisibility(View.GONE);
	}


    @Override
    public void onViewDestory() {
        // Drops the drag layer reference, so a drop after this would fail until setDragLayer is
        // called again.
        mDragLayer = null;
        mCurrentDrawable = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable removeDrawable = getContext().getResources().getDrawable(R.drawable.ic_common_delete);
        removeDrawable.setBounds(0,0, removeDrawable.getIntrinsicWidth(), removeDrawable.getIntrinsicHeight());
        canvas.save();
        // The icon is placed just left of the first text line, and the offsets and width are kept
        // as the target for the drop animation.
        mDrawableOffsetX = (int)(getLayout().getLineLeft(0)-removeDrawable.getIntrinsicWidth()-getCompoundDrawablePadding());
        mDrawableOffsetY = (getHeight()-removeDrawable.getIntrinsicHeight())/2;
        mDrawableWidth = removeDrawable.getIntrinsicWidth();
        canvas.translate(mDrawableOffsetX, mDrawableOffsetY);
        removeDrawable.draw(canvas);
        canvas.restore();
    }

}

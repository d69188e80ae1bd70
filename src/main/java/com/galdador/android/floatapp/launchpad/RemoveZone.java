/*
 * A drop target shown only while a drag is in progress; it deletes the dropped favorite icon. The
 * zone paints its own icon just left of its text, and the drop animation flies the drag view into
 * that icon. completeDrop then removes the icon from its container and its row from the favorites
 * database. For widget icons, completeDrop also asks the RecentsActivity host to remove the widget
 * and renumbers the hints of the remaining icons from the same package. setDragLayer must be
 * called before any drop, and onDraw must have run so the animation target offsets are set.
 */
package com.galdador.android.floatapp.launchpad;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.galdador.android.floatapp.launchpad.draganddrop.DragController;
import com.galdador.android.floatapp.launchpad.draganddrop.DragLayer;
import com.galdador.android.floatapp.launchpad.draganddrop.DragSource;
import com.galdador.android.floatapp.launchpad.draganddrop.DropTarget;
import com.galdador.android.floatapp.recent.RecentsActivity;
import com.galdador.android.pip.common.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RemoveZone extends TextView implements DropTarget,DragController.DragListener,ViewDestroy{
    private static int DELETE_ANIMATION_DURATION = 285;
	private DragLayer mDragLayer;
	private int mDrawableOffsetX = 0;
	private int mDrawableOffsetY = 0;
	private int mDrawableWidth = 0;
	EnableItemCallBack mEnableItemCallBack = null;
	private Drawable mBackGround;

	private TransitionDrawable mCurrentDrawable;
	public RemoveZone(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The hosting context must implement EnableItemCallBack, or this cast throws during
		// inflation.
		mEnableItemCallBack = (EnableItemCallBack)context;
	}

	public RemoveZone(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RemoveZone(Context context) {
		this(context, null);
	}

	@Override
	protected void onFinishInflate() {
	    super.onFinishInflate();
	    mBackGround = getContext().getResources().getDrawable(R.drawable.btn_common_press);
	}

	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
		super.onDraw(canvas);
		Drawable removeDrawable = getContext().getResources().getDrawable(R.drawable.ic_common_cancel);
		removeDrawable.setBounds(0,0, removeDrawable.getIntrinsicWidth(), removeDrawable.getIntrinsicHeight());
		canvas.save();
		// This places the icon just left of the text: a line left of 80, icon width 24 and padding
		// 8 give an offset of 48. The value is kept for the drop animation.
		mDrawableOffsetX = (int)(getLayout().getLineLeft(0)-removeDrawable.getIntrinsicWidth()-getCompoundDrawablePadding());
		mDrawableOffsetY = (getHeight()-removeDrawable.getIntrinsicHeight())/2;
		// The intrinsic width is reused as both width and height of the square animation target.
		mDrawableWidth = removeDrawable.getIntrinsicWidth();
		canvas.translate(mDrawableOffsetX, mDrawableOffsetY);
		removeDrawable.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean isDropEnabled() {
		return true;
	}

	@Override
	public void onDrop(DragObject dragObject) {
		Log.v("RemoveZone","onDrop");
		// Flags the drag view so its cleanup waits for this zone's animation; the fling path does
		// not set this flag.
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
		// The offsets recorded in onDraw are relative to the view's left edge plus padding, so the
		// target is the painted icon's square in drag-layer coordinates.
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
		// When the decelerating animation ends, the runnable calls completeDrop, so removal
		// happens only after the icon has visibly reached the zone.
		dragLayer.animateView(
				d.dragView, from, to, scale, 1f, 1f, 0.1f, 0.1f,
				DELETE_ANIMATION_DURATION, new DecelerateInterpolator(2),
				new LinearInterpolator(), onAnimationEndRunnable, 0, null);
	}

	protected void completeDrop(DragObject d) {
		setVisibility(View.GONE);
		setTextColor(Color.WHITE);
		// The drag source must be a FloatAppAndShortCutIcon; no type check is made before this
		// cast.
		final FloatAppAndShortCutIcon removeIcon = (FloatAppAndShortCutIcon)d.dragSource;
        ViewGroup container = (ViewGroup) removeIcon.getParent();
		// The icon is removed from its container first, so the renumbering loop below sees only
		// the icons that remain.
		container.removeView(removeIcon);
		final FavoriteDBHelper mHelper = new FavoriteDBHelper(getContext());
		final SQLiteDatabase db = mHelper.getWritableDatabase();
		// a widget: renumber the remaining widget icons of the same package
		if(removeIcon.getIconType() == FloatAppAndShortCutIcon.FLOATWIDGET) {

            RecentsActivity activity = (RecentsActivity) getContext();
            activity.removeWidget(removeIcon.getWidgetId());
            ArrayList<FloatAppAndShortCutIcon> applist = new ArrayList<FloatAppAndShortCutIcon>();
            // Every child of the container is cast, so the container must hold only
            // FloatAppAndShortCutIcon views.
            for (int i = 0; i < container.getChildCount(); i++) {
                FloatAppAndShortCutIcon floatIcon = (FloatAppAndShortCutIcon) container.getChildAt(i);
                if (floatIcon.getPackageName().equals(removeIcon.getPackageName())) {
                    applist.add(floatIcon);
                    }
                }
            Log.v("hint", "applist.getcount=" + applist.size());
            if (applist.size() > 0) {
                // The icons are sorted by ascending hint so that position i can become hint i+1.
                Collections.sort(applist, new Comparator<FloatAppAndShortCutIcon>() {
                            public int compare(FloatAppAndShortCutIcon arg0, FloatAppAndShortCutIcon arg1) {
                                return (arg0.getHint() - arg1.getHint());
                            }
                        }
                );
                for (int i = 0; i < applist.size(); i++) {
                    // Only out-of-place hints are rewritten: 1,3,4 become 1,2,3. A single survivor
                    // is rewritten even if correct, so its count badge gets hidden.
                    if (applist.get(i).getHint() != (i + 1) || applist.size() == 1) {
                        FloatAppAndShortCutIcon updateIcon = applist.get(i);
                        mHelper.updateHint(db, updateIcon.getId(), (i + 1));
                        updateIcon.setHint(i + 1);
                        if (applist.size() == 1) {
                            updateIcon.setShouldDrawCount(false);
                        }
                        // When several icons remain, the one renumbered into slot 1 gets its count
                        // drawn; a first icon already holding hint 1 is skipped by the check
                        // above.
                        if ((i + 1) == 1 && applist.size() > 1) {
                            updateIcon.setShouldDrawCount(true);
                        }
                        updateIcon.invalidate();
                    }
                }
            }
            applist.clear();

        }
		if(mEnableItemCallBack != null) {
		    mEnableItemCallBack.enableItem(removeIcon.getIconComponentName(),true);
		}
		// The row is deleted after the hint updates, using the same writable handle, and both
		// handle and helper are closed afterwards.
		mHelper.deleteItem(db, removeIcon.getId());
		db.close();
		mHelper.close();

	}

	 /**
	  * Returns the drawable's rect at the left padding, centered vertically, then shifted so a
	  * view of the given size is centered on it. For example, a 100-wide view and a 24-wide
	  * drawable give an x offset of -38.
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
		// The zone appears when a drag starts and hides again when it ends or after a drop
		// completes.
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onDragEnd() {
		setVisibility(View.GONE);
	}

    @Override
    public void onViewDestory() {
        // Clears the drag layer reference; any later drop or location query would then fail until
        // setDragLayer is called again.
        mDragLayer = null;
        mCurrentDrawable = null;
    }


}

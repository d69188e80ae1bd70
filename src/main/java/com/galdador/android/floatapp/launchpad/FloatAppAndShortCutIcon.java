/*
 * Shows one launchpad icon that starts a floating app, a floating widget or a regular activity, or
 * switches into edit mode, depending on its icon type. The hosting Context must be a
 * RecentsActivity, which supplies the drag layer and receives the dismiss, mode and sync calls.
 * During drag and drop the icon keeps a stored location (mX, mY) apart from its laid-out bounds.
 * moveToLocation animates a bitmap snapshot toward a target, relayoutToLocation animates the view
 * itself through RELAYOUT handler messages, and removeDragView ends the snapshot phase. A count
 * badge is drawn over the bottom-right corner when a hint count is set.
 */
package com.galdador.android.floatapp.launchpad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.galdador.android.floatapp.floatwidget.AppsCustomizePagedView;
import com.galdador.android.floatapp.floatwidget.Utilities;
import com.galdador.android.floatapp.launchpad.draganddrop.DragLayer;
import com.galdador.android.floatapp.launchpad.draganddrop.DragSource;
import com.galdador.android.floatapp.launchpad.draganddrop.DragView;
import com.galdador.android.floatapp.launchpad.draganddrop.DropTarget;
import com.galdador.android.floatapp.recent.RecentsActivity;
import com.galdador.android.pip.common.R;

public class FloatAppAndShortCutIcon extends ImageView implements DragSource, ViewDestroy {
	public static final int FLOATAPP = 0;
	public static final int FLOATWIDGET = 1;
	public static final int APPLICATION = 2;
	public static final int EDIT_BUTTON = 3;
	private static final String TAG = "FloatAppAndShortCutIcon";
	/**
	 * Shared by every instance and loaded lazily on the first badge draw, so later icons reuse the
	 * same Drawable.
	 */
	private static Drawable bubblenormal = null;
	private String mPackageName = "";
	private String mClassName = "";
	private int mID = -1;
	private int mIndex = -1;
	private boolean mIsDownLoadApp = false;
	/**
	 * Only stored and returned here; no method in this class checks it.
	 */
	private boolean mMovable = true; 
	private boolean mIsMoving = false;
	private int mX=-1;
	private int mY=-1;
	/**
	 * Last target requested from moveToLocation or relayoutToLocation; -1 means none, which
	 * removeDragView restores.
	 */
	private int mMoveToX=-1;
	private int mMoveToY=-1;
	DragView mMoveView = null;
	ValueAnimator mDropAnim = null;
	ValueAnimator mRotationAnim = null;
	private static int CLEAR_SHORTCUT = 0;
	private static int RELAYOUT = 1;
	private int mWidgetId = -1;
	/**
	 * One of FLOATAPP, FLOATWIDGET, APPLICATION or EDIT_BUTTON; the initial -1 matches none, so
	 * launch does nothing until a type is set.
	 */
	private int mIconType = -1;
	private DragLayer mDragLayer;
	private int mOrientation = 0;
	private int mBubbleNotifyCount = -1;
	private boolean mShouldDrawCount = false;
    private Paint mBubbleNotifyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bound to the thread that built the view, so the clear and relayout work runs there even when
     * requested from animator callbacks.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	if(msg.what == CLEAR_SHORTCUT ){
        		clearShortcut();
        	}            
            // arg1 and arg2 carry the x and y positions that animationTo lays the view out at.
            if(msg.what == RELAYOUT ){
            	animationTo(msg.arg1, msg.arg2);
            }            
        }
    };
    
	public FloatAppAndShortCutIcon(Context context) {
		this(context, null);
	}

	public FloatAppAndShortCutIcon(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FloatAppAndShortCutIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mBubbleNotifyPaint.setColor(Color.WHITE);
		mBubbleNotifyPaint.setTypeface(Typeface.DEFAULT_BOLD);
		int textSize =getResources().getDimensionPixelSize(R.dimen.bubble_notify_font_size);
		mBubbleNotifyPaint.setTextSize(textSize);
	}
	
	 public void lockDrawableState() {
     }
	 
	 public void resetDrawableState() {
	        // Posted rather than called directly, so the refresh runs after the current event
	        // finishes.
	        post(new Runnable() {                
	            public void run() {
	            	refreshDrawableState();
	            }   
	        });	    	 
	 }
	 
	 @Override
	 protected void drawableStateChanged() {
		 // The pressed background is set before super so the new background takes part in the
		 // state refresh that follows.
		 if (isPressed()) {
			 setBackgroundResource(R.drawable.ic_float_app_pressed);
		 }else{
			 setBackgroundResource(0);
		 }
		 super.drawableStateChanged();
		 
		 // In edit mode, pressing a floating app or widget icon asks the activity to sync its page
		 // to this entry; other types and normal mode skip it.
		 if( isPressed() && Utilities.EDIT_MODE && ((mIconType == FLOATWIDGET) || (mIconType == FLOATAPP)) )
		 {
			 RecentsActivity rActivity = (RecentsActivity)getContext();
			 rActivity.syncPage(mIconType, mPackageName, mClassName);
		 }
	 	
	 }

	public void setServiceName(String name) {
		mClassName = name;
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
		PackageManager packageManager = getContext().getPackageManager();
		try {
			int appFlags = packageManager.getApplicationInfo(mPackageName, 0).flags;
			// An app without the system flag counts as downloaded. The flag is only ever set here,
			// so a later call for a system package leaves it as it was.
			if ((appFlags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				mIsDownLoadApp = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package is only logged; the name is still stored and the flag keeps its
			// previous value.
			Log.d(TAG, "PackageManager.getApplicationInfo failed " + "for " + packageName);
		}
	}

	public boolean getIsDownLoadApp() {
		return mIsDownLoadApp;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getClassName() {
		return mClassName;
	}

	public Intent getStartServiceIntent() {
		Intent mIntent = new Intent();
		mIntent.setClassName(mPackageName, mClassName);
		return mIntent;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	public int getIndex() {
		return mIndex;
	}
	
	public void setIconType( int type ){
		mIconType = type;
	}
	
	public int getIconType(){
		return mIconType;
	}
	
	public boolean isFloatApp(){
		return mIconType == FLOATAPP;
	}
	
	public void launch(){
		RecentsActivity rActivity = ((RecentsActivity) getContext());
		// Every launching type dismisses the activity after starting its target, while EDIT_BUTTON
		// only switches the activity's mode and stays open.
		if( mIconType == FLOATAPP ){
			startFloatApp();
			rActivity.dismissAndGoBack();
		}
		else if( mIconType == FLOATWIDGET ){
			startFloatWidget();
			rActivity.dismissAndGoBack();
		}
		else if( mIconType == APPLICATION ){
			startApplication();
			rActivity.dismissAndGoBack();
		}
		else if( mIconType == EDIT_BUTTON ){
			rActivity.changeMode(true, true);
		}
	}
	
	private void startApplication() {
		Intent intent = new Intent();
		intent.setClassName(mPackageName, mClassName);
		// NEW_TASK is added because the start may come from a Context that is not the one running
		// the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.setAction(Intent.ACTION_MAIN);
		getContext().startActivity(intent);
	}

	public void startFloatApp() {
		Intent floatIntent = new Intent("com.galdador.android.launchpad.startfloatapp");
		floatIntent.putExtra("packagename", mPackageName);
		floatIntent.putExtra("classname", mClassName);
		// Limits the intent to this app's own package, so only a service of this app can receive
		// it.
		floatIntent.setPackage(getContext().getPackageName());
		getContext().startService(floatIntent);

	}
	
	public void startFloatWidget() {
		Intent intent = new Intent("com.galdador.android.launchpad.createwidget");
		// Uses the keys "package", "id" and "class", which differ from the "packagename" and
		// "classname" keys of startFloatApp.
		intent.putExtra("package", mPackageName);
		intent.putExtra("id", mWidgetId);
		intent.putExtra("class", mClassName);
		intent.setPackage(getContext().getPackageName());
		getContext().startService(intent);
		
	}
	
	public Bitmap getViewBitmap(View v) {
		v.clearFocus();
        v.setPressed(false);
        // Caching is forced on, the background colour cleared and alpha set to 1, so the snapshot
        // is opaque whatever the view's current state.
        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);
        float alpha = v.getAlpha();
        v.setAlpha(1.0f);
        // A cache built with a non-zero background colour is dropped so the new one is rendered
        // without it.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        // With no cache available, every changed setting is restored before null is returned, so
        // callers must handle null.
        if (cacheBitmap == null) {
            v.setAlpha(alpha);
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
            return null;
        }
        // Copied because the cache bitmap is destroyed right after.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        v.destroyDrawingCache();
        v.setAlpha(alpha);
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		
	}

	@Override
	public boolean supportsFlingToDelete() {
		return true;
	}

	@Override
	public void onFlingToDeleteCompleted() {
	}

	@Override
	public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete,
			boolean success) {
		// A successful drop on a remove, uninstall or apps page target consumes the icon; every
		// other outcome animates the drag image back.
		if (success && ((target instanceof RemoveZone) || (target instanceof UninstallZone) || (target instanceof AppsCustomizePagedView))) {
			// Dropped onto a zone that consumes the icon; nothing to animate back.
		} else {
	        // Requires the parent to be an AppShortCutContainer and the drag source to be one of
	        // these icons.
	        final AppShortCutContainer container = (AppShortCutContainer)getParent();		    
	       
		    RecentsActivity rActivity = (RecentsActivity) getContext();
		    DragLayer dragLayer = rActivity.getDragLayer();
		    final FloatAppAndShortCutIcon icon = (FloatAppAndShortCutIcon) d.dragSource;
		    final int[] pos = new int[] {icon.getLocationX(), icon.getLocationY()};
		    
		    // Puts the real view back at its stored location before the drag layer works out the
		    // animation target from it.
		    layout(icon.getLocationX(), icon.getLocationY(), icon.getLocationX() + getWidth(), icon.getLocationY() + getHeight() );
		    mDragLayer = rActivity.getDragLayer();
			mDragLayer.getLocationInDragLayer(this, pos);
		    // After onDropFail the stored location is read again and converted again, so the
		    // animation aims at whatever location the icon holds at that point.
		    if (!success) {
		    	container.onDropFail(icon);
		    	pos[0] = icon.getLocationX();
		        pos[1] = icon.getLocationY();
		        mDragLayer.getLocationInDragLayer(this, pos);		        	            
		    }		    
		    final Runnable onCompleteRunnable = new Runnable() {
	            
	            @Override
	            public void run() {
					// The icon stays hidden during the 200 ms return animation and is shown only
					// when it ends.
					icon.setVisibility(View.VISIBLE);
					
	            }
	        };
	        dragLayer.animateViewIntoPosition(d.dragView, pos, 1f, 1f, 1f, 0, onCompleteRunnable, 200);
		    
		}				
	}
	
	public void setDragLayer(DragLayer dragLayer){
		mDragLayer = dragLayer;
	}
	
	public void sendClearShortcutHandler(){
		// Any pending clear is dropped first, so several quick requests result in a single clear.
		mHandler.removeMessages(CLEAR_SHORTCUT);
		Message msg = mHandler.obtainMessage(CLEAR_SHORTCUT);
		mHandler.sendMessage(msg);
	}
    
	public void clearShortcut(){
		// Empty names make isHasShortCut return false.
		mPackageName = "";
		mClassName = "";
		setImageDrawable(null);
		setVisibility(View.VISIBLE);
	}
	
	public boolean isHasShortCut(){
		return !mPackageName.equals("") && !mClassName.equals("");
	}
	
	@Override
	public void onViewDestory() {
		// After this, methods that read the names, such as isHasShortCut or getComponentName, must
		// not be called.
		mPackageName = null;
		mClassName = null;
		mDragLayer = null;
	}
	
	public void setMovable(boolean movable){
		mMovable = movable;
	}
	
	public boolean getMovable(){
		return mMovable;
	}
	
	/**
	 * This moves a bitmap snapshot of the icon, held in a DragView, to the target position. The
	 * real view stays hidden, unless no snapshot can be taken. The stored location is updated even
	 * when the target is unchanged.
	 */
	public void moveToLocation(int goalX,int goalY){
		Log.v(TAG, "move to:"+goalX);
		
		// The stored location is updated before the same-target check, so it follows every call.
		setLayout(goalX, goalY);
		setVisibility(View.INVISIBLE);
		
		// Repeating the current target leaves the running animation untouched.
		if(mMoveToX==goalX && mMoveToY==goalY){
			Log.v(TAG, "the same return");
			return;
		}
		mMoveToX=goalX;
		mMoveToY=goalY;
		
		mIsMoving = true;
		
		// The snapshot is built once and reused by later moves until removeDragView discards it.
		if(mMoveView==null){
			Bitmap b = getViewBitmap(this);
			// With no snapshot the icon itself is laid out at the target at once.
			if (b == null) {
				setVisibility(View.VISIBLE);
				relayoutToLocation(false, goalX, goalY);
				return;
			}
			mMoveView = new DragView((RecentsActivity)getContext(), b, 0, 0, 0, 0, b.getWidth(), b.getHeight(), 1f);
			mMoveView.show(getLeft(),getTop());
		}
		mMoveView.setVisibility(View.VISIBLE);
		
		int[] fromCoord = new int[2];
    	int[] toCoord = new int[2];
    	
    	toCoord[0] = goalX;
    	toCoord[1] = goalY;
		RecentsActivity rActivity = (RecentsActivity) getContext();
	    mDragLayer = rActivity.getDragLayer();
	    mDragLayer.getLocationInDragLayer(this, fromCoord);
	    
		int toX = goalX;
		int toY = goalY;
		// The move starts from the snapshot's current translation, so a move that interrupts
		// another continues from where the image is now.
		int fromX = mMoveView != null ? (int)mMoveView.getTranslationX() : fromCoord[0];
		int fromY = mMoveView != null ? (int)mMoveView.getTranslationY() : fromCoord[1];
		
		final Rect from = new Rect(fromX, fromY, fromX + getMeasuredWidth(),
		        fromY + getMeasuredHeight());
		final Rect to = new Rect(toX, toY, toX + getMeasuredWidth(), toY + getMeasuredHeight()); 
		final TimeInterpolator interpolator = new DecelerateInterpolator(1);
		
		final ValueAnimator.AnimatorUpdateListener updateCb = new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				final float percent = (Float) animation.getAnimatedValue();
		        final int width = FloatAppAndShortCutIcon.this.getMeasuredWidth();
		        final int height = FloatAppAndShortCutIcon.this.getMeasuredHeight();


				final float motionPercent = interpolator.getInterpolation(percent);
		        final float fromLeft = from.left + (0 * width / 2);
		        final float fromTop = from.top + (0 * height / 2);
		        // For example, with from.left 100, to.left 300 and motionPercent 0.5, x = 100 +
		        // round(200 * 0.5) = 200.
		        final int x = (int) (fromLeft + Math.round(((to.left - fromLeft) * motionPercent)));
		        final int y = (int) (fromTop + Math.round(((to.top - fromTop) * motionPercent)));
		        
		        // Scroll offsets are subtracted so the translation places the snapshot's visible
		        // content at x and y.
		        int xPos = x - mMoveView.getScrollX();
		        int yPos = y - mMoveView.getScrollY();
		        
				mMoveView.setTranslationX(xPos);
				Log.v(TAG, "xPos="+xPos);
				mMoveView.setTranslationY(yPos);
				mMoveView.setScaleX(1f);
				mMoveView.setScaleY(1f);
			}
		};
		// A running animator keeps its elapsed time and only swaps its listener, so the rest of
		// its 200 ms carries the image toward the new target.
		if (mDropAnim != null && mDropAnim.isRunning()) {
			mDropAnim.removeAllUpdateListeners();
			mDropAnim.addUpdateListener(updateCb);
		} else {
			mDropAnim = new ValueAnimator();
			mDropAnim.setInterpolator(interpolator);
			mDropAnim.setDuration(200);
			mDropAnim.setFloatValues(0f, 1f);
			mDropAnim.addUpdateListener(updateCb);
			mDropAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					
				}
			});
			mDropAnim.start();
		}
	}
	
	
	
public void relayoutToLocation(boolean animation, int goalX,int goalY){
		Log.v(TAG, "move to:"+goalX);
		
		setLayout(goalX, goalY);
		// Without animation only mMoveToX is recorded and one relayout to the goal is posted.
		if(!animation){
			mMoveToX=goalX;
			sendReSetLayoutHandler(goalX, goalY);
			Log.v("onDragOver", "no animation");
			return;
		}
		
		if(mMoveToX==goalX){
			Log.v("onDragOver", "the same return");
		}
		Log.v("onDragOver", "not return");
		mMoveToX=goalX;
		mMoveToY=goalY;
		
		
		mIsMoving = true;
		
		int[] fromCoord = new int[2];
    	int[] toCoord = new int[2];
    	
    	toCoord[0] = goalX;
    	toCoord[1] = goalY;
		RecentsActivity rActivity = (RecentsActivity) getContext();
	    mDragLayer = rActivity.getDragLayer();
	    mDragLayer.getLocationInDragLayer(this, fromCoord);
	    
	    final int fromCoordX = fromCoord[0];
		final int fromCoordY = fromCoord[1];
		int toX = goalX;
		int toY = goalY;
		// Starts from the current layout position in the parent, not from the drag-layer
		// coordinates read above.
		int fromX = getLeft();
		int fromY = getTop();
		
		final Rect from = new Rect(fromX, fromY, fromX + getMeasuredWidth(),
		        fromY + getMeasuredHeight());
		final Rect to = new Rect(toX, toY, toX + getMeasuredWidth(), toY + getMeasuredHeight()); 
		final TimeInterpolator interpolator = new DecelerateInterpolator(1);
		
		final ValueAnimator.AnimatorUpdateListener updateCb = new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				final float percent = (Float) animation.getAnimatedValue();
		        final int width = FloatAppAndShortCutIcon.this.getMeasuredWidth();
		        final int height = FloatAppAndShortCutIcon.this.getMeasuredHeight();


				final float motionPercent = interpolator.getInterpolation(percent);
		        final float fromLeft = from.left + (0 * width / 2);
		        final float fromTop = from.top + (0 * height / 2);
		        final int x = (int) (fromLeft + Math.round(((to.left - fromLeft) * motionPercent)));
		        final int y = (int) (fromTop + Math.round(((to.top - fromTop) * motionPercent)));
		        
				// Each frame posts a RELAYOUT message that replaces any still pending, so only the
				// newest frame position is laid out.
				sendReSetLayoutHandler(x, y);
			}
		};
		Log.v("onDragOver", "mDropAnim ok");
		// As in moveToLocation, a running animator keeps its timeline and only changes its
		// listener.
		if (mDropAnim != null && mDropAnim.isRunning()) {
			mDropAnim.removeAllUpdateListeners();
			mDropAnim.addUpdateListener(updateCb);
			Log.v("onDragOver", "mDropAnim is running");
		} else {
			mDropAnim = new ValueAnimator();
			mDropAnim.setInterpolator(interpolator);
			mDropAnim.setDuration(200);
			mDropAnim.setFloatValues(0f, 1f);
			mDropAnim.addUpdateListener(updateCb);
			mDropAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					
				}
			});
			mDropAnim.start();
			Log.v("onDragOver", "mDropAnim start");
		}
	}
	
	
	
	public void sendReSetLayoutHandler(int x, int y){
		// Pending relayouts are removed so positions from older frames never run after a newer
		// one.
		mHandler.removeMessages(RELAYOUT);
		Message msg = mHandler.obtainMessage(RELAYOUT);
		msg.arg1 = x;
		msg.arg2 = y;
		mHandler.sendMessage(msg);
	}
	
	private void setLayout(int x, int y){
		mX = x;
		mY = y;
		Log.v("setLayout", "x="+x);
	}
	
	private void animationTo(int x, int y){
		// Keeps the current width and height and only moves the bounds to start at x and y.
		layout(x, y, getWidth() + x, getHeight() + y);
		invalidate();
    }
	
	public int getLocationX(){
		return mX;
	}
	
	public int getLocationY(){
		return mY;
	}
	
	public void setLocationX(int x){
		mX = x;
	}
	
public void setLocationY(int y){
		mY = y;
	}
	
	public void removeDragView(){
		// Does nothing when no snapshot exists; otherwise the real view is shown again and the
		// next move builds a new snapshot.
		if (mMoveView != null) {
			setVisibility(View.VISIBLE);
			mMoveView.remove();
			mMoveToX=-1;
			mMoveToY=-1;
			mMoveView = null;
		}
	}
	
	public void setWidgetId( int id ){
		mWidgetId = id;
	}
	
	public int getWidgetId(){
		return mWidgetId;
	}
	
	@Override
	public void setId(int id) {
		// The id is kept in this class's own field instead of being passed to super.
		mID = id;
	}

	@Override
	public int getId() {
		return mID;
	}

	public static interface PressedCallback{
		public void iconPressed(FloatAppAndShortCutIcon icon);
	}

	public void rotationAnimation(int orientation) {
		// Nothing happens when the orientation is unchanged, so repeated calls do not restart the
		// rotation.
		if (mOrientation != orientation) {
			mOrientation = orientation;
			// 180 is stored in mOrientation but rotated like 0, so both give an upright icon.
			if (orientation == 180) {
				orientation = 0;
			}
			final TimeInterpolator interpolator = new DecelerateInterpolator(1);
			final float from = this.getRotation();
			float to = 0;
			// 270 turns the icon to 90 degrees and 90 turns it to -90; any other value returns it
			// to 0.
			if (orientation == 270) {
				to = 90;
			} else if (orientation == 90) {
				to = -90;
			}
			final float target = to;
			final ValueAnimator.AnimatorUpdateListener updateCb = new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					final float percent = (Float) animation.getAnimatedValue();
					final float motionPercent = interpolator.getInterpolation(percent);
					// For example, from 0 toward 90 with motionPercent 0.5 gives 0 + round(45) =
					// 45 degrees.
					float rotation = from + Math.round((target - from) * motionPercent);
					FloatAppAndShortCutIcon.this.setRotation(rotation);
				}
			};
			
			// A running rotation keeps its timeline and only takes the new target through the
			// swapped listener.
			if (mRotationAnim != null && mRotationAnim.isRunning()) {
				mRotationAnim.removeAllUpdateListeners();
				mRotationAnim.addUpdateListener(updateCb);
				Log.v("onDragOver", "mDropAnim is running");
			} else {
				mRotationAnim = new ValueAnimator();
				mRotationAnim.setInterpolator(interpolator);
				mRotationAnim.setDuration(200);
				mRotationAnim.setFloatValues(0f, 1f);
				mRotationAnim.addUpdateListener(updateCb);
				mRotationAnim.start();
			}
		}		
	}
	
	public ComponentName getIconComponentName(){
		return new ComponentName(mPackageName,mClassName);
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The badge needs a count above 1, or the force flag together with a count above 0; with
        // the flag set, a count of 1 shows.
        if (mBubbleNotifyCount > 1 || mShouldDrawCount) {
			boolean mBubbleNotifyVisibility = mBubbleNotifyCount > 0;
	        if (mBubbleNotifyVisibility) {
	            canvas.save();
	            Drawable bubble = bubblenormal;
	            if (bubblenormal == null) {
	            	bubblenormal = getContext().getResources().getDrawable(R.drawable.ic_float_hint);
	            	bubble = bubblenormal;
	            }
	            if (bubble != null) {
	                final int scrollX = getScrollX();
	                final int scrollY = getScrollY();
	                final int bubbleWidth = bubble.getIntrinsicWidth();
	                final int bubbleHeight = bubble.getIntrinsicHeight();
	                // Offsets pin the bubble to the bottom-right corner of the view.
	                final int bubbleOffsetX = getWidth() - bubbleWidth;
	                final int bubbleOffsetY = getHeight() - bubbleHeight;
	                // Counts above 99 show as "99+", for example 150 gives "99+".
	                String s = mBubbleNotifyCount > 99? "99+" : Integer.toString(mBubbleNotifyCount);
	                final float textWidth = mBubbleNotifyPaint.measureText(s);
	                bubble.setBounds(0, 0, bubbleWidth, bubbleHeight);
	                Rect bounds = new Rect();
	                // Only the first character is measured, and its height is used to centre the
	                // text vertically in the bubble.
	                mBubbleNotifyPaint.getTextBounds(s, 0, 1, bounds);
                
	                // Scroll offsets are added so the badge stays over the visible corner when the
	                // view content is scrolled.
	                canvas.translate(scrollX + bubbleOffsetX, scrollY + bubbleOffsetY);
	                bubble.draw(canvas);
	                canvas.drawText(s, (bubbleWidth - textWidth) / 2.0f, bounds.height()+((float)bubbleHeight-bounds.height())/2, mBubbleNotifyPaint);
	            }
	            canvas.restore();
	        }
		}
    }
	
	public void setHint(int count) {
		// A value of -1 or 0 hides the badge; onDraw reads it on the next redraw.
		mBubbleNotifyCount = count;
	}

	public int getHint() {
		return mBubbleNotifyCount;
	}

	public void setShouldDrawCount(boolean draw) {
		mShouldDrawCount = draw;
	}
	
	public ComponentName getComponentName() {
		return new ComponentName(mPackageName, mClassName);
	}
}

/*
 * Shows the recent tasks as a grid of cells inside a RecentsActivity and lets the user open a
 * task, drag one away to remove it, or clear them all. The task list comes either from show() or
 * from RecentTasksLoader through onTasksLoaded and is held in mRecentTaskDescriptions;
 * refreshViews then invalidates the inner TaskDescriptionAdapter so the grid rebinds its cells.
 * Thumbnails that finish later reach the matching cell through onTaskThumbnailLoaded. For touch,
 * onInterceptTouchEvent stores each down point in mPrevPos and takes over the gesture once the
 * pointer passes a 10 px threshold. onTouchEvent then moves a bitmap copy of the cell, kept in
 * mDragView, and on release either puts the cell back or removes the task. The container must
 * implement RecentsGridView and the Context must be a RecentsActivity, because many methods cast
 * to both.
 */
package com.galdador.android.floatapp.recent;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.ActivityOptions;
import android.app.ActivityTaskManager;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdador.android.floatapp.statusbar.tablet.StatusBarPanel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the grid's RecentsCallback, as an item click listener, and as a StatusBarPanel whose
 * content area is the grid plus the optional status bar touch proxy.
 */
public class RecentsPanelView extends FrameLayout implements AdapterView.OnItemClickListener, RecentsCallback,
        StatusBarPanel {
    static final String TAG = "RecentsPanelView";
    static final boolean DEBUG = true;
    /**
     * DISPLAY_TASKS is 20 and MAX_TASKS is 21; MAX_TASKS caps how many tasks getRecentTasks
     * returns when everything is cleared.
     */
    static final int DISPLAY_TASKS = 20;
    static final int MAX_TASKS = DISPLAY_TASKS + 1;

    /**
     * Reason passed to closeSystemDialogs each time showImpl runs, whether the panel is being
     * shown or hidden.
     */
    public static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    public static final String Z6_MODEL_NAME = "z160";
    public static final String E3_MODEL_NAME = "e380";
    public static final String A10_MODEL_NAME = "s510";
    public static final String A12_MODEL_NAME = "s520";

    /**
     * Read once, when the class is loaded, from a system property that defaults to false. When it
     * is false the task manager views are never looked up and stay null, so every use of them must
     * be guarded by this flag.
     */
    private static final boolean ENABLE_TASKMANAGER = SystemProperties.getBoolean("ENABLE_TASKMANAGER",
                                                                                  false);

    /**
     * Contract the recents container must meet; onFinishInflate throws if it does not.
     * findViewForDrag maps a point to a cell, findViewForTask finds a cell by persistent task id,
     * and getGridLayoutSize with getChildContentView lets dispatchDraw walk every cell.
     */
    public interface RecentsGridView {
        public void setCallback(RecentsCallback callback);

        public void setAdapter(TaskDescriptionAdapter adapter, int num);

        public void reset();

        public void recycle();

        public View findViewForDrag(int x, int y);

        public View findViewForTask(int persistentTaskId);

        public int getGridLayoutSize();

        public View getChildContentView(int index);

        public void orientationChanged(int orientation);
    }

    /**
     * Scrim behind the grid; its background is dropped or tiled in onFinishInflate.
     */
    private View mRecentsScrim;
    /**
     * Holds the "no recent apps" text; showImpl makes it visible only when a loaded list is empty.
     */
    private View mRecentsNoApps;
    private ViewGroup mRecentsContainer;

    /**
     * Set by showImpl; onUiHidden clears the task list only while this is false.
     */
    private boolean mShowing;
    private boolean mIsFristLoaded = true;
    private TaskDescriptionAdapter mListAdapter;
    /**
     * Null means no list has been loaded yet, which is different from an empty list. showIfReady
     * shows the panel only when this is non-null, and the adapter reports 0 items while it is
     * null.
     */
    private ArrayList<TaskDescription> mRecentTaskDescriptions;
    private boolean mHighEndGfx;
    private boolean mFitThumbnailToXY;

    /**
     * Layout resource read from styled attribute index 0 and inflated once for each grid cell.
     */
    private int mRecentItemLayoutId;
    /**
     * These four sizes come from updateValuesFromResources, which picks the large dimensions when
     * the loader holds fewer than 5 tasks and the small ones otherwise.
     */
    private int mThumbnailWidth;
    private int mThumbnailHeight;
    private int mItemWidth;
    private int mItemHeight;
    private RecentTasksLoader mRecentTasksLoader;
    /**
     * Screen rotation in degrees (0, 90, 180 or 270). It picks the label rendering in getView and
     * the remove-all button layout.
     */
    private int mOrientation = 0;
    private View mRemoveAllBtn;
    private ImageView mRemoveAllImage;
    private TextView mRemoveAllText;
    private View mTaskManagerBtn;
    private ImageView mTaskManagerImage;
    private TextView mTaskManagerText;
    /**
     * Written by updateLayout on every bind and read by getView to offset the rotated icon.
     */
    private int mIconSize;

    private StatusBarTouchProxy mStatusBarTouchProxy;

    /**
     * Down position of one pointer, kept in mPrevPos at that pointer's index.
     */
    private class PrevPos {
        int x;
        int y;
    }

    // drag animation
    private WindowManager.LayoutParams mResizeWindowParams = new WindowManager.LayoutParams();
    private ArrayList<PrevPos> mPrevPos = new ArrayList<PrevPos>();
    /**
     * Drawn in dispatchDraw behind each cell that is currently invisible, which is the slot a
     * dragged cell left.
     */
    private Drawable mBackground;
    /**
     * A LinkedHashMap, so iteration follows insertion order; onTouchEvent and endDrag find an
     * entry by its position in that order and match it to a pointer index. The key is the original
     * cell and the value is its floating copy.
     */
    private Map<View, ImageView> mDragView = new LinkedHashMap<View, ImageView>();
    private Handler mHandler = new Handler();

    /**
     * Stored as the tag of every inflated cell. It links the cell to its TaskDescription and
     * records whether the real icon and thumbnail are set. thumbnailViewImageBitmap is the bitmap
     * last passed to updateThumbnail, reused by handleOnClick and destroyView.
     */
    static final class ViewHolder {
        View taskView;
        ImageView thumbnailViewImage;
        View thumbnailView;
        ImageView iconView;
        TextView labelView;
        ImageView leftRotateImage;
        ImageView rightRotateImage;

        Context mContext;

        TaskDescription taskDescription;
        boolean loadedThumbnailAndIcon;

        Bitmap thumbnailViewImageBitmap;
    }

    public RecentsPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * updateValuesFromResources runs before mRecentTasksLoader is assigned, so its null check
     * sends construction down the small-size branch; getView recomputes the sizes later.
     */
    public RecentsPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateValuesFromResources();

        // Read through R.styleable.RecentsPanelView with defStyle as the default style; the array
        // is recycled once the layout id and the loader are set.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecentsPanelView, defStyle, 0);
        mRecentItemLayoutId = a.getResourceId(0, 0);

        // A shared loader for the context, not one owned by this view; the adapter also uses its
        // default thumbnail and icon.
        mRecentTasksLoader = RecentTasksLoader.getInstance(context);

        mBackground = getResources().getDrawable(R.drawable.bg_task_close);

        a.recycle();
    }

    /**
     * Bounds are half-open and in the coordinate space of v's parent: with left 0 and right 100, x
     * 99 is inside and x 100 is outside.
     */
    private boolean pointInside(int x, int y, View v) {
        final int l = v.getLeft();
        final int r = v.getRight();
        final int t = v.getTop();
        final int b = v.getBottom();
        return x >= l && x < r && y >= t && y < b;
    }

    /**
     * A point counts as content when it is inside the grid container or inside the status bar
     * touch proxy, the proxy being checked only when it is set.
     */
    @Override
    public boolean isInContentArea(int x, int y) {
        return pointInside(x, y, mRecentsContainer)
                || (mStatusBarTouchProxy != null && pointInside(x, y, mStatusBarTouchProxy));
    }

    /**
     * Passes no list, so show(true) makes the loader reload in the background.
     */
    public void show(boolean show) {
        show(show, null, false);
    }

    /**
     * When showing, the panel becomes visible at once only if a list is already held; otherwise
     * showIfReady does nothing now, and it is onTasksLoaded calling refreshViews that shows it
     * later.
     */
    public void show(boolean show, ArrayList<TaskDescription> recentTaskDescriptions, boolean animateIconOfFirstTask) {
        Log.d(TAG, "show:" + show);
        if (show) {
            refreshRecentTasksList(recentTaskDescriptions);
            showIfReady();
        } else {
            showImpl(false);
        }
    }

    private void showIfReady() {
        if (mRecentTaskDescriptions != null) {
            showImpl(true);
        }
    }

    /**
     * Does nothing until the activity manager reports the system ready. A RemoteException is
     * swallowed, so if the call fails the dialogs stay open and nothing is thrown.
     */
    static void sendCloseSystemWindows(Context context, String reason) {
        if (ActivityManagerNative.isSystemReady()) {
            try {
                ActivityManagerNative.getDefault().closeSystemDialogs(reason);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * System dialogs are closed on both show and hide. Only showing changes the empty-message
     * visibility and takes focus.
     */
    private void showImpl(boolean show) {
        sendCloseSystemWindows(mContext, SYSTEM_DIALOG_REASON_RECENT_APPS);

        mShowing = show;
        if (show) {
            // Display the "no recent apps" message if the task list is empty
            final TextView v = (TextView) mRecentsNoApps.findViewById(R.id.recents_no_apps_text);
            // A held empty list shows the message; a null list, meaning nothing loaded yet, leaves
            // it invisible.
            final boolean ignoreAnim = mRecentTaskDescriptions != null && mRecentTaskDescriptions.size() == 0;
            mRecentsNoApps.setAlpha(1f);
            mRecentsNoApps.setVisibility(ignoreAnim ? VISIBLE : INVISIBLE);

            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
        }
    }

    /**
     * The grid is always reset, but the list is dropped only if the panel is not showing, so the
     * next show reloads it.
     */
    public void onUiHidden() {
        RecentsGridView rp = (RecentsGridView) mRecentsContainer;
        rp.reset();

        if (!mShowing && mRecentTaskDescriptions != null) {
            clearRecentTasksList();
        }
    }

    /**
     * Needs mContext to be a RecentsActivity; any other Context throws ClassCastException.
     */
    @Override
    public void dismiss() {
        ((RecentsActivity) mContext).dismissAndGoHome();
    }

    public void dismissAndGoBack() {
        ((RecentsActivity) mContext).dismissAndGoBack();
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Cell size depends on the loader's task count: with 3 tasks the large dimensions apply, with
     * 5 or more the small ones. getView calls this on every bind so a changed count takes effect.
     */
    public void updateValuesFromResources() {
        final Resources res = mContext.getResources();
        Log.d(TAG, "updateValuesFromResources");
        if (mRecentTasksLoader != null && mRecentTasksLoader.getTaskCount() < 5) {
            mThumbnailWidth = Math.round(res.getDimension(R.dimen.large_recents_thumbnail_width));
            mThumbnailHeight = Math.round(res.getDimension(R.dimen.large_recents_thumbnail_height));
            mItemWidth = Math.round(res.getDimension(R.dimen.large_recents_width));
            mItemHeight = Math.round(res.getDimension(R.dimen.large_recents_height));
        } else {
            mThumbnailWidth = Math.round(res.getDimension(R.dimen.small_recents_thumbnail_width));
            mThumbnailHeight = Math.round(res.getDimension(R.dimen.small_recents_thumbnail_height));
            mItemWidth = Math.round(res.getDimension(R.dimen.small_recents_width));
            mItemHeight = Math.round(res.getDimension(R.dimen.small_recents_height));
        }
        // Chooses between the FIT_XY scale type and the hand-built matrix in updateThumbnail.
        mFitThumbnailToXY = res.getBoolean(R.bool.config_recents_thumbnail_image_fits_to_xy);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The grid is bound to a new adapter and to this view as its callback; anything that is
        // not a RecentsGridView fails at once with IllegalArgumentException.
        mRecentsContainer = (ViewGroup) findViewById(R.id.recents_container);
        mListAdapter = new TaskDescriptionAdapter(mContext);

        if (mRecentsContainer instanceof RecentsGridView) {
            RecentsGridView gridLayout = (RecentsGridView) mRecentsContainer;
            gridLayout.setCallback(this);
            gridLayout.setAdapter(mListAdapter, 0);
        } else {
            throw new IllegalArgumentException("missing Recents[Horizontal]ScrollView");
        }

        mRecentsScrim = findViewById(R.id.recents_bg_protect);
        mRecentsNoApps = findViewById(R.id.recents_no_apps);

        // The task manager views are looked up and made visible only when the property is set,
        // otherwise they stay null.
        if (ENABLE_TASKMANAGER) {
            mTaskManagerBtn = findViewById(R.id.task_manager_layout);
            mTaskManagerImage = (ImageView) findViewById(R.id.task_manager_image);
            mTaskManagerText = (TextView) findViewById(R.id.task_manager_text);
            mTaskManagerBtn.setVisibility(View.VISIBLE);
            mTaskManagerBtn.setOnClickListener(new ButtonsListener());
        }
        mRemoveAllBtn = findViewById(R.id.remove_all_layout);
        mRemoveAllImage = (ImageView) findViewById(R.id.remove_all_image);
        mRemoveAllText = (TextView) findViewById(R.id.remove_all_text);
        mRemoveAllBtn.setOnClickListener(new ButtonsListener());

        // Without high-end graphics the scrim loses its background. Otherwise a bitmap background
        // is tiled vertically so it covers any height.
        if (mRecentsScrim != null) {
            mHighEndGfx = ActivityManager.isHighEndGfx();
            if (!mHighEndGfx) {
                mRecentsScrim.setBackground(null);
            } else if (mRecentsScrim.getBackground() instanceof BitmapDrawable) {
                // Repeat the background texture in the Y direction
                ((BitmapDrawable) mRecentsScrim.getBackground()).setTileModeY(Shader.TileMode.REPEAT);
            }
        }
    }

    /**
     * Pairs adapter position i with container child i and lets destroyView skip null or untagged
     * children. Afterwards mDragView and mPrevPos are null, so no touch or drag method may run on
     * this view again.
     */
    public void release() {
        for (int i = 0; i < mListAdapter.getCount(); i++) {
            mListAdapter.destroyView(mRecentsContainer.getChildAt(i));
        }
        RecentsGridView rp = (RecentsGridView) mRecentsContainer;
        rp.recycle();
        mDragView.clear();
        mPrevPos.clear();
        mDragView = null;
        mPrevPos = null;
    }

    /**
     * A null icon leaves the current image in place. Visibility is only ever raised to VISIBLE
     * here, never lowered.
     */
    private void updateIcon(ViewHolder h, Drawable icon, boolean show, boolean anim) {
        if (icon != null) {
            h.iconView.setImageDrawable(icon);
            if (show && h.iconView.getVisibility() != View.VISIBLE) {
                h.iconView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses the same fewer-than-5 rule as updateValuesFromResources to pick label text size and
     * icon size. It also sets mIconSize, which getView uses for the rotated icon offset.
     */
    private void updateLayout(ViewHolder holder) {
        float labelSize;
        int labelPad, iconSize;
        Log.d(TAG, "updateLayout getTaskCount:" + mRecentTasksLoader.getTaskCount());
        if (mRecentTasksLoader.getTaskCount() < 5) {
            labelSize = mContext.getResources().getDimension(R.dimen.large_recents_app_label_text_size);
            labelPad = Math.round(mContext.getResources().getDimension(R.dimen.large_recents_app_label_text_margin));
            mIconSize = iconSize = Math.round(mContext.getResources().getDimension(R.dimen.large_recents_app_icon_size));
        } else {
            labelSize = mContext.getResources().getDimension(R.dimen.small_recents_app_label_text_size);
            labelPad = Math.round(mContext.getResources().getDimension(R.dimen.small_recents_app_label_text_margin));
            mIconSize = iconSize = Math.round(mContext.getResources().getDimension(R.dimen.small_recents_app_icon_size));
        }

        holder.labelView.setPadding(20, 0, 20, 0);
        holder.labelView.setWidth(mThumbnailWidth);
        holder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        holder.iconView.setMaxHeight(iconSize);
        holder.iconView.setMaxWidth(iconSize);
    }

    /**
     * A null thumbnail changes nothing. Otherwise the cell is sized to mItemWidth x mItemHeight
     * and the image to the thumbnail size, then the scaling is chosen from the current display
     * rotation.
     */
    private void updateThumbnail(ViewHolder h, Bitmap thumbnail, boolean show, boolean anim) {
        if (thumbnail != null) {
            FrameLayout.LayoutParams itemParam = (FrameLayout.LayoutParams) h.taskView.getLayoutParams();
            itemParam.width = mItemWidth;
            itemParam.height = mItemHeight;
            h.taskView.setLayoutParams(itemParam);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) h.thumbnailViewImage.getLayoutParams();
            params.width = mThumbnailWidth;
            params.height = mThumbnailHeight;
            h.thumbnailViewImage.setLayoutParams(params);

            h.thumbnailViewImage.setImageBitmap(thumbnail);

            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            int rotation = wm.getDefaultDisplay().getRotation();
            // Counts as the same picture when width and height match the previous bitmap; a new
            // bitmap of equal size keeps the old matrix.
            boolean isSamePic = false;
            if ((h.thumbnailViewImageBitmap != null) && (h.thumbnailViewImageBitmap.getWidth() == thumbnail.getWidth())
                    && (h.thumbnailViewImageBitmap.getHeight() == thumbnail.getHeight())) {
                isSamePic = true;
            }
            if (!isSamePic) {
                if (mFitThumbnailToXY) {
                    h.thumbnailViewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    Matrix scaleMatrix = new Matrix();
                    // At ROTATION_270 and ROTATION_90 the bitmap is turned 90 degrees and scaled so
                    // its width fills mThumbnailHeight. Example: a 400x240 bitmap with
                    // mThumbnailHeight 200 gives scale 0.5; after rotating it spans x from -120 to 0,
                    // so the translate by 0.5*240 = 120 moves it back to x 0..120.
                    if (rotation == Surface.ROTATION_270) {
                        scaleMatrix.postRotate(90);
                        float scale = (float) mThumbnailHeight / (float) thumbnail.getWidth();
                        scaleMatrix.postScale(scale, scale);
                        scaleMatrix.postTranslate(scale * thumbnail.getHeight(), 0f);
                        Log.d(TAG, "scale width:" + scale * thumbnail.getWidth() + " height:" + scale
                                * thumbnail.getHeight());
                    } else if (rotation == Surface.ROTATION_90) {
                        scaleMatrix.postRotate(-90);
                        float scale = (float) mThumbnailHeight / (float) thumbnail.getWidth();
                        scaleMatrix.postScale(scale, scale);
                        scaleMatrix.postTranslate(0f, scale * thumbnail.getWidth());
                        Log.d(TAG, "scale width:" + scale * thumbnail.getWidth() + " height:" + scale
                                * thumbnail.getHeight());
                    } else {
                        // Upright and 180 degrees scale by width: a 400 px wide bitmap with
                        // mThumbnailWidth 200 gets 0.5 on both axes, so a height of 240 becomes
                        // 120.
                        float scale = (float) mThumbnailWidth / (float) thumbnail.getWidth();
                        scaleMatrix.setScale(scale, scale);
                    }

                    Log.d(TAG, "padding:" + h.taskView.getPaddingLeft() + " " + h.taskView.getPaddingTop() + " "
                            + h.taskView.getPaddingRight() + " " + h.taskView.getPaddingBottom());
                    // Whenever the matrix path runs, the cell's padding is cleared along with
                    // setting the MATRIX scale type.
                    h.taskView.setPadding(0, 0, 0, 0);
                    h.thumbnailViewImage.setScaleType(ImageView.ScaleType.MATRIX);
                    h.thumbnailViewImage.setImageMatrix(scaleMatrix);
                }
            }
            if (show && h.thumbnailView.getVisibility() != View.VISIBLE) {
                h.thumbnailView.setVisibility(View.VISIBLE);
            }
            // Remembered for the next same-size check, as the launch animation bitmap in
            // handleOnClick, and for recycling in destroyView.
            h.thumbnailViewImageBitmap = thumbnail;
        }
    }

    /**
     * Gives the label a marquee ellipsis and sets its layout width to shift pixels.
     */
    private void updateLabel(ViewHolder holder, int shift) {
        holder.labelView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.labelView.getLayoutParams();
        params.width = shift;
        holder.labelView.setLayoutParams(params);
    }

    /**
     * Runs when the loader finishes a task's icon and thumbnail. Holding td's lock, it scans the
     * grid_layout children for the first cell bound to td that is still unloaded, fills it and
     * marks it loaded. A null child ends the scan early, and the panel is then shown if a list is
     * held.
     */
    void onTaskThumbnailLoaded(TaskDescription td) {
        synchronized (td) {
            if (mRecentsContainer != null) { // Make sure we still have a
                                             // content
                                             // container
                if (mRecentsContainer instanceof RecentsGridView) {
                    ViewGroup tl = (ViewGroup) mRecentsContainer.findViewById(R.id.grid_layout);
                    for (int i = 0; i < tl.getChildCount(); i++) {
                        View v = tl.getChildAt(i);
                        if (v == null) {
                            return;
                        }
                        if ((v.getTag() instanceof ViewHolder)) {
                            ViewHolder h_l = (ViewHolder) v.getTag();
                            Log.d(TAG, "update thumbanil ap:" + td.getLabel());
                            if (!h_l.loadedThumbnailAndIcon && (h_l.taskDescription == td)) {
                                Log.d(TAG, "onTaskThumbnailLoaded updateThumbnail--");

                                updateIcon(h_l, td.getIcon(), true, true);
                                updateThumbnail(h_l, td.getThumbnail(), true, true);
                                h_l.loadedThumbnailAndIcon = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        showIfReady();
    }

    /**
     * Stops the loader's pending thumbnail and icon work for this panel before dropping the list;
     * with no list held it does nothing.
     */
    public void clearRecentTasksList() {
        if (mRecentTaskDescriptions != null) {
            mRecentTasksLoader.cancelLoadingThumbnailsAndIcons(this);
            onTaskLoadingCancelled();
        }
    }

    /**
     * Setting the list to null drops the adapter's count to 0, and the invalidate makes the grid
     * rebuild empty.
     */
    public void onTaskLoadingCancelled() {
        if (mRecentTaskDescriptions != null) {
            mRecentTaskDescriptions = null;
            mListAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Rebinds every cell, updates the buttons and accessibility text, then shows the panel if a
     * list is held.
     */
    public void refreshViews() {
        Log.d(TAG, "refreshViews");
        mListAdapter.notifyDataSetInvalidated();
        updateUiElements();
        showIfReady();
    }

    /**
     * Starts a reload only when no list is held, so an already loaded list is kept.
     */
    public void refreshRecentTasks() {
        if (mRecentTaskDescriptions == null) {
            if (DEBUG)
                Log.d("RecentsActivity", "refreshRecentTasks()");
            refreshRecentTasksList();
        }
    }

    public void refreshRecentTasksList() {
        refreshRecentTasksList(null);
    }

    /**
     * A passed list is used directly only when none is held. Otherwise, including a null argument,
     * the loader loads in the background and answers through onTasksLoaded.
     */
    private void refreshRecentTasksList(ArrayList<TaskDescription> recentTasksList) {
        if ((mRecentTaskDescriptions == null) && (recentTasksList != null)) {
            if (DEBUG)
                Log.d(TAG, "refreshRecentTasksList 1");
            onTasksLoaded(recentTasksList);
        } else {
            if (DEBUG)
                Log.d(TAG, "refreshRecentTasksList 2");
            mRecentTasksLoader.loadTasksInBackground();
        }
    }

    /**
     * The first delivery copies tasks into a new list; later ones are appended to the held list
     * rather than replacing it. Views refresh only while the activity reports itself showing.
     */
    public void onTasksLoaded(ArrayList<TaskDescription> tasks) {
        if (mRecentTaskDescriptions == null) {
            for (int i = 0; i < tasks.size(); i++) {
                if (DEBUG)
                    Log.d(TAG, "create new task list:" + tasks.get(i).getLabel());
            }
            mRecentTaskDescriptions = new ArrayList<TaskDescription>(tasks);
        } else {
            for (int i = 0; i < tasks.size(); i++) {
                if (DEBUG)
                    Log.d(TAG, "update task list" + tasks.get(i).getLabel());

            }
            mRecentTaskDescriptions.addAll(tasks);
        }
        if (((RecentsActivity) mContext).isActivityShowing()) {
            Log.d(TAG, "onTasksLoaded refreshViews");
            refreshViews();
        }
    }

    /**
     * An empty or null list hides the grid and the remove-all button; otherwise the button is
     * shown and laid out for the current orientation.
     */
    private void updateUiElements() {
        final int items = mRecentTaskDescriptions != null ? mRecentTaskDescriptions.size() : 0;

        mRecentsContainer.setVisibility(items > 0 ? View.VISIBLE : View.GONE);

        // Set description for accessibility
        int numRecentApps = mRecentTaskDescriptions != null ? mRecentTaskDescriptions.size() : 0;
        String recentAppsAccessibilityDescription;
        if (numRecentApps == 0) {
            recentAppsAccessibilityDescription = getResources().getString(R.string.status_bar_no_recent_apps);
            mRemoveAllBtn.setVisibility(View.GONE);
            if (ENABLE_TASKMANAGER) {
                mTaskManagerBtn.setVisibility(View.VISIBLE);
            }
        } else {
            recentAppsAccessibilityDescription = getResources().getQuantityString(
                    R.plurals.status_bar_accessibility_recent_apps, numRecentApps, numRecentApps);
            mRemoveAllBtn.setVisibility(View.VISIBLE);
            // At 0 or 180 degrees the text and image are both shown. At 90 or 270 the image is
            // rotated by 360 minus the orientation (90 gives 270) and the text is hidden.
            if (mOrientation == 0 || mOrientation == 180) {
                mRemoveAllText.setVisibility(View.VISIBLE);
                mRemoveAllImage.setVisibility(View.VISIBLE);
                if (ENABLE_TASKMANAGER) {
                    mTaskManagerText.setVisibility(View.VISIBLE);
                    mTaskManagerImage.setVisibility(View.VISIBLE);
                }
            } else {
                mRemoveAllImage.setRotation(360 - mOrientation);
                mRemoveAllText.setVisibility(View.GONE);
                if (ENABLE_TASKMANAGER) {
                    mTaskManagerImage.setRotation(360 - mOrientation);
                    mTaskManagerText.setVisibility(View.GONE);
                }
            }
        }
        setContentDescription(recentAppsAccessibilityDescription);
    }

    /**
     * Returns true only when the grid finds a cell for the persistent id and the click has been
     * handled.
     */
    public boolean simulateClick(int persistentTaskId) {
        View v;
        if (mRecentsContainer instanceof RecentsGridView) {
            RecentsGridView rv = (RecentsGridView) mRecentsContainer;
            v = rv.findViewForTask(persistentTaskId);
            if (v != null) {
                handleOnClick(v);
                return true;
            }
        }
        return false;
    }

    /**
     * Tapping a cell hides the panel and brings its task forward with a thumbnail scale-up
     * animation. The remembered bitmap is used when its size equals the image view's; otherwise
     * the image view's drawing cache is taken. The cache stays enabled until the launch call
     * returns, because the animation options refer to that bitmap.
     */
    @Override
    public void handleOnClick(View view) {
        if (DEBUG)
            Log.d(TAG, "handleOnClick");
        ViewHolder holder = (ViewHolder) view.getTag();
        TaskDescription ad = holder.taskDescription;
        final Context context = view.getContext();
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Bitmap bm = holder.thumbnailViewImageBitmap;
        boolean usingDrawingCache;
        if (bm.getWidth() == holder.thumbnailViewImage.getWidth()
                && bm.getHeight() == holder.thumbnailViewImage.getHeight()) {
            usingDrawingCache = false;
        } else {
            holder.thumbnailViewImage.setDrawingCacheEnabled(true);
            bm = holder.thumbnailViewImage.getDrawingCache();
            usingDrawingCache = true;
        }
        // With a null bitmap no options bundle is built, so the launch goes ahead without the
        // scale-up animation.
        Bundle opts = (bm == null) ? null : ActivityOptions.makeThumbnailScaleUpAnimation(
                                                                                          holder.thumbnailViewImage, bm,
                                                                                          0, 0).toBundle();
        show(false);
        if (ad.taskId >= 0) {
            // This is an active task; it should just go to the foreground.
            am.moveTaskToFront(ad.taskId, ActivityManager.MOVE_TASK_WITH_HOME, opts);
        } else {
            Intent intent = ad.intent;
            // The flags are added to the Intent object held by the TaskDescription itself, not to
            // a copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                            | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            if (DEBUG) {
                Log.v(TAG, "Starting activity " + intent);
            }
            context.startActivityAsUser(intent, opts, new UserHandle(UserHandle.USER_CURRENT));
        }
        if (usingDrawingCache) {
            holder.thumbnailViewImage.setDrawingCacheEnabled(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick");
        handleOnClick(view);
    }

    /**
     * A drag starts once a pointer moves more than 10 px on either axis from its recorded down
     * point: from (100,100), a move to (105,112) passes on y. It returns true past the threshold
     * even if no cell lies under the down point, and false for an index with no recorded down
     * point.
     */
    public boolean handleDrag(int index, int x, int y) {
        if (index >= mPrevPos.size()) {
            return false;
        }
        PrevPos prevPos = mPrevPos.get(index);
        float resultX = Math.abs(x - prevPos.x);
        float resultY = Math.abs(y - prevPos.y);
        if (resultX > 10 || resultY > 10) {
            if (mRecentsContainer instanceof RecentsGridView) {
                RecentsGridView rp = (RecentsGridView) mRecentsContainer;
                View view = rp.findViewForDrag(prevPos.x, prevPos.y);
                Log.d(TAG, "" + index + "prepare drag");
                if (view != null) {
                    int[] location = { 0, 0 };
                    getDescendantCoordRelativeToSelf(view, location);
                    // Offset of the touch point inside the dragged view
                    int locationX = prevPos.x - location[0];
                    int locationY = prevPos.y - location[1];
                    // Placing the copy at the touch point minus the grab offset keeps the same
                    // spot of the cell under the finger.
                    startDrag(view, x - locationX, y - locationY);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each cell gets at most one floating copy, and invisible cells are skipped. The copy is a
     * snapshot bitmap the size of the cell, added to this frame at the given translation. The
     * original is hidden so dispatchDraw paints mBackground in its slot.
     */
    private void startDrag(View view, int x, int y) {
        Log.d(TAG, "startDrag ");
        if (!mDragView.containsKey(view) && view.getVisibility() == View.VISIBLE) {
            ImageView dragView = new ImageView(mContext);
            Bitmap holdBitmap = getBitmapFromView(view);
            dragView.setImageBitmap(holdBitmap);
            dragView.setTranslationX(x);
            dragView.setTranslationY(y);

            mDragView.put(view, dragView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(view.getWidth(), view.getHeight());
            addView(dragView, params);

            view.setVisibility(View.INVISIBLE);
        }
    }

    private void continueDrag(ImageView dragView, int x, int y) {
        dragView.setTranslationX(x);
        dragView.setTranslationY(y);
    }

    /**
     * Ends the drag whose entry sits at position index in insertion order. If released over the
     * same cell within 80 px on both axes of its down point, for example down (100,100) and up
     * (150,170), the cell returns. Otherwise, for example up (100,190), the task is removed and
     * the copy animates away. Removing the entries afterwards shifts later indices down by one.
     */
    private void endDrag(int index, int x, int y) {
        Log.d(TAG, "end drag!!!!!!" + index);
        List<Map.Entry<View, ImageView>> indexList = new ArrayList<Map.Entry<View, ImageView>>(mDragView.entrySet());
        if (indexList.isEmpty()) {
            return;
        } else if (index < indexList.size()) {
            Map.Entry<View, ImageView> entry = indexList.get(index);

            if (mRecentsContainer instanceof RecentsGridView) {
                RecentsGridView rp = (RecentsGridView) mRecentsContainer;
                PrevPos firstPrevPos = mPrevPos.get(index);
                if ((rp.findViewForDrag(x, y) == entry.getKey()) && (Math.abs(x - firstPrevPos.x) <= 80)
                        && (Math.abs(y - firstPrevPos.y) <= 80)) {
                    Log.d(TAG, "back");
                    entry.getKey().setVisibility(View.VISIBLE);
                    removeView(entry.getValue());
                } else {
                    Log.d(TAG, "remove task");
                    removeRecentTask(entry.getKey());
                    startDragAnimation(entry.getValue(), x, y, firstPrevPos.x, firstPrevPos.y);
                }
            }
            if (!mPrevPos.isEmpty()) {
                mPrevPos.remove(index);
            }
            mDragView.remove(entry.getKey());
            Log.d(TAG, "mDragView size:" + mDragView.size());
        }
        indexList.clear();
    }

    /**
     * Removes every floating copy from this layout and forgets all down points; the original cells
     * keep whatever visibility they have.
     */
    public void removeAllDragView() {
        if (!mDragView.isEmpty()) {
            List<Map.Entry<View, ImageView>> indexList = new ArrayList<Map.Entry<View, ImageView>>(
                    mDragView.entrySet());
            for (int i = 0; i < indexList.size(); i++) {
                Log.d(TAG, "remove DragView");
                removeView(indexList.get(i).getValue());
            }
            mDragView.clear();
        }
        if (!mPrevPos.isEmpty()) {
            mPrevPos.clear();
        }
    }

    /**
     * Moves the copy by the release point minus the down point while it fades to fully
     * transparent. The end action removes the copy from this layout, so it is not left behind as a
     * child.
     */
    private void startDragAnimation(final ImageView view, float x, float y, float dragViewX, float dragViewY) {
        view.animate().translationXBy((x - dragViewX)).translationYBy((y - dragViewY)).withStartAction(new Runnable() {
            @Override
            public void run() {

            }
        });
        view.animate().alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                removeView(view);

            }
        });
    }

    /**
     * Plays the fade_out view animation resource on the given view.
     */
    private void fadeoutAnimation(View convertView) {
        Animation animationFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        convertView.startAnimation(animationFadeOut);
    }

    /**
     * Fades the view's alpha from 0 to 1 over 750 ms. With start 0 and end 1 the blend equals the
     * interpolated value: AccelerateInterpolator(1.5) gives t^3, so at t = 0.5 alpha is 0.125.
     */
    private void fadeinAnimation(final View convertView) {
        final TimeInterpolator interpolator = new AccelerateInterpolator(1.5f);
        ValueAnimator.AnimatorUpdateListener updateCb = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (Float) animation.getAnimatedValue();
                final float startVal = 0;
                final float finalVal = 1;
                final float mix = interpolator.getInterpolation(percent);
                final float revmix = 1f - mix;
                float ao = startVal * revmix + finalVal * mix;

                convertView.setAlpha(ao);
            }
        };
        ValueAnimator mDropAnim = new ValueAnimator();
        mDropAnim.setDuration(750);
        mDropAnim.setFloatValues(0f, 1f);
        mDropAnim.addUpdateListener(updateCb);
        mDropAnim.start();
    }

    /**
     * Opens the system app details screen for packageName, using the activity the intent resolves
     * to and starting it with its parent stack.
     */
    private void startApplicationDetailsActivity(String packageName) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts(
                                                                                                                "package",
                                                                                                                packageName,
                                                                                                                null));

        intent.setComponent(intent.resolveActivity(mContext.getPackageManager()));
        TaskStackBuilder.create(getContext()).addNextIntentWithParentStack(intent).startActivities();
    }

    /**
     * Before the children draw, mBackground is painted under every invisible cell at its position
     * relative to this view, sized mItemWidth x mItemHeight, so children still draw on top. While
     * the grid has any child, every pass also posts a switch to full screen and a wallpaper update
     * 200 ms later.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        Log.d(TAG, "dispatchDraw");
        if (mRecentsContainer instanceof RecentsGridView) {
            RecentsGridView rp = (RecentsGridView) mRecentsContainer;

            for (int i = 0; i < rp.getGridLayoutSize(); i++) {
                View view = rp.getChildContentView(i);
                if ((view != null) && (view.getVisibility() == View.INVISIBLE)) {
                    Log.d(TAG, "drag or remove");
                    int[] positon = { 0, 0 };
                    getDescendantCoordRelativeToSelf(view, positon);
                    mBackground.setBounds(positon[0], positon[1], positon[0] + mItemWidth, positon[1] + mItemHeight);
                    mBackground.draw(canvas);
                }
            }
        }
        super.dispatchDraw(canvas);
        ViewGroup view = (ViewGroup) findViewById(R.id.grid_layout);
        if (view.getChildCount() > 0) {
            // switch to full screen shortly after the grid has items
            Runnable animationRunnable = new Runnable() {
                @Override
                public void run() {
                    RecentsActivity activity = (RecentsActivity) (getContext());
                    activity.changeFullScreen(true);
                    activity.updateWallpaper();
                }
            };
            postDelayed(animationRunnable, 200);
        }
    }

    /**
     * Handles each pointer in the event. On a move, a pointer with no floating copy at its index
     * goes through handleDrag, and one with a copy moves it, keeping the grab offset. On an up the
     * entry at the action index ends its drag. Every event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        for (int count = 0; count < pointerCount; count++) {
            int touchedPointerId = event.getPointerId(count);
            int touchedIndex = event.findPointerIndex(touchedPointerId);
            int touchedX = Math.round(event.getX(touchedIndex));
            int touchedY = Math.round(event.getY(touchedIndex));
            final int action = event.getActionMasked();
            final int index = event.getActionIndex();

            switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                List<Map.Entry<View, ImageView>> indexList = new ArrayList<Map.Entry<View, ImageView>>(
                        mDragView.entrySet());
                if (indexList.isEmpty() || (touchedIndex >= indexList.size())) {
                    handleDrag(touchedIndex, touchedX, touchedY);
                } else {
                    Map.Entry<View, ImageView> entry = indexList.get(touchedIndex);
                    int[] location = { 0, 0 };
                    getDescendantCoordRelativeToSelf(entry.getKey(), location);
                    PrevPos firstPrevPos = mPrevPos.get(touchedIndex);

                    // Distance from the pointer's down point to the dragged cell's top-left
                    // corner, in this view's coordinates.
                    int locationX = Math.abs(firstPrevPos.x - location[0]);
                    int locationY = Math.abs(firstPrevPos.y - location[1]);
                    continueDrag(entry.getValue(), touchedX - locationX, touchedY - locationY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragView.isEmpty()) {
                    endDrag(index, touchedX, touchedY);
                }
                break;
            default:
                break;
            }
        }
        return true;
    }

    /**
     * A down or a move returns handleDrag's answer for the first pointer straight away, so the
     * grid keeps the gesture until that pointer passes the 10 px threshold. Other actions fall
     * through to the default intercept.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        for (int count = 0; count < pointerCount; count++) {
            int touchedPointerId = event.getPointerId(count);
            int touchedIndex = event.findPointerIndex(touchedPointerId);
            int touchedX = Math.round(event.getX(touchedIndex));
            int touchedY = Math.round(event.getY(touchedIndex));
            final int action = event.getActionMasked();
            final int index = event.getActionIndex();

            switch (action) {
            case MotionEvent.ACTION_DOWN:
                PrevPos prevPos = new PrevPos();
                prevPos.x = touchedX;
                prevPos.y = touchedY;
                // A down starts a new gesture, so the positions of earlier ones are dropped; for
                // ACTION_DOWN on the first pointer touchedIndex is 0.
                mPrevPos.clear();
                mPrevPos.add(touchedIndex, prevPos);
                // falls through
            case MotionEvent.ACTION_MOVE:
                return handleDrag(touchedIndex, touchedX, touchedY);
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Starts the task manager activity, then hides the panel and finishes the RecentsActivity.
     */
    private void launchTaskManager() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.galdador.taskmanager",
                                              "com.galdador.taskmanager.LauncherActivity"));
        mContext.startActivity(intent);
        show(false);
        ((RecentsActivity) mContext).finish();
    }

    /**
     * Asks the system for up to 21 recent tasks, skipping unavailable ones, and removes each by
     * persistent id except the current home activity and this app's own package. Because the local
     * list is cleared just before the size check, dismissAndGoBack always runs afterwards.
     */
    private void removeAllRecentTask() {
        PackageManager pm = mContext.getPackageManager();
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(MAX_TASKS,
                                                                                   ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        ActivityInfo homeInfo = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).resolveActivityInfo(pm,
                                                                                                                     0);
        int numTasks = recentTasks.size();
        ActivityManager.RecentTaskInfo recentInfo = null;
        for (int i = 0; i < numTasks; ++i) {
            recentInfo = recentTasks.get(i);

            // Uses a copy of the base intent and, when set, the original activity as its
            // component, so the home and own-package checks compare the activity that started the
            // task.
            Intent intent = new Intent(recentInfo.baseIntent);
            if (recentInfo.origActivity != null) {
                intent.setComponent(recentInfo.origActivity);
            }

            // Skip the current home activity.
            if (isCurrentHomeActivity(intent.getComponent(), homeInfo)) {
                Log.d(TAG, "ignore launcher");
                continue;
            }

            // Skip ourselves
            if (intent.getComponent().getPackageName().equals(mContext.getPackageName())) {
                Log.d(TAG, "ignore itself");
                continue;
            }
            Log.d(TAG, "item id:" + recentInfo.id);
            if (am != null) {
                ActivityTaskManager.getInstance().removeTask(recentInfo.persistentId);
            }
        }

        mRecentTaskDescriptions.clear();
        if (mRecentTaskDescriptions.size() == 0) {
            dismissAndGoBack();
        }
    }

    /**
     * Resolves the home activity again when none is given; true only when both the package and the
     * class name match.
     */
    private boolean isCurrentHomeActivity(ComponentName component, ActivityInfo homeInfo) {
        if (homeInfo == null) {
            final PackageManager pm = mContext.getPackageManager();
            homeInfo = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).resolveActivityInfo(pm, 0);
        }
        return homeInfo != null && homeInfo.packageName.equals(component.getPackageName())
                && homeInfo.name.equals(component.getClassName());
    }

    /**
     * Removes the cell's task from the held list and from the loader, and dismisses back when it
     * was the last one. Then the system task is removed and an accessibility event announces the
     * dismissed label. A cell with no bound task is only logged.
     */
    private void removeRecentTask(View view) {
        final TaskDescription ad = ((ViewHolder) view.getTag()).taskDescription;
        if (ad == null) {
            Log.v(TAG, "Not able to find activity description for swiped task; view=" + view + " tag=" + view.getTag());
            return;
        }
        if (DEBUG)
            Log.v(TAG, "Jettison " + ad.getLabel());
        mRecentTaskDescriptions.remove(ad);
        mRecentTasksLoader.remove(ad);

        if (mRecentTaskDescriptions.size() == 0) {
            dismissAndGoBack();
        }

        final ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityTaskManager.getInstance().removeTask(ad.persistentTaskId);
            // Accessibility feedback
            setContentDescription(mContext.getString(R.string.accessibility_recents_item_dismissed, ad.getLabel()));
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
            setContentDescription(null);
        }
    }

    /**
     * Returns null for a null view. Otherwise it draws into a new ARGB_8888 bitmap of the view's
     * current size, so a view with zero width or height makes createBitmap throw.
     */
    private static Bitmap getBitmapFromView(View v) {
        if (v == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        final Drawable backgroundDrawable = v.getBackground();
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Maps coord from the descendant's space into this view's space by walking up the parents,
     * applying each view's matrix and adding its left and top. Scroll is subtracted for the
     * ancestors but not for the descendant. Example with identity matrices: a cell at left 30
     * inside a grid at left 40 scrolled by 10 gives x = 30 + 40 - 10 = 60. It returns the product
     * of the scaleX values.
     */
    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
        float scale = 1f;
        float[] pt = { coord[0], coord[1] };
        descendant.getMatrix().mapPoints(pt);
        scale *= descendant.getScaleX();
        pt[0] += descendant.getLeft();
        pt[1] += descendant.getTop();
        ViewParent viewParent = descendant.getParent();
        while (viewParent instanceof View && viewParent != this) {
            final View view = (View) viewParent;
            view.getMatrix().mapPoints(pt);
            scale *= view.getScaleX();
            pt[0] += view.getLeft() - view.getScrollX();
            pt[1] += view.getTop() - view.getScrollY();
            viewParent = view.getParent();
        }
        coord[0] = Math.round(pt[0]);
        coord[1] = Math.round(pt[1]);
        return scale;
    }

    @Override
    public int getTaskCount() {
        return mRecentTasksLoader.getTaskCount();
    }

    /**
     * Does nothing when the orientation is unchanged. Otherwise it tells the grid, resets the
     * button images' rotation to 0 at 0 or 180 degrees (or rotates them and hides the text at 90
     * or 270), then fades the grid in.
     */
    public void orientationChangeUpdate(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;
            if (!(mRecentsContainer instanceof RecentsGridView))
                return;
            RecentsGridView nrp = (RecentsGridView) mRecentsContainer;
            nrp.orientationChanged(orientation);
            if (mOrientation == 0 || mOrientation == 180) {
                mRemoveAllText.setVisibility(View.VISIBLE);
                mRemoveAllImage.setVisibility(View.VISIBLE);
                mRemoveAllImage.setRotation(0);
                if (ENABLE_TASKMANAGER) {
                    mTaskManagerText.setVisibility(View.VISIBLE);
                    mTaskManagerImage.setVisibility(View.VISIBLE);
                    mTaskManagerImage.setRotation(0);
                }
            } else {
                mRemoveAllImage.setRotation(360 - mOrientation);
                mRemoveAllText.setVisibility(View.GONE);
                if (ENABLE_TASKMANAGER) {
                    mTaskManagerImage.setRotation(360 - mOrientation);
                    mTaskManagerText.setVisibility(View.GONE);
                }
            }
            // animate layout change
            fadeinAnimation(mRecentsContainer);
        }
    }

    /**
     * Routes clicks by view id, so one listener class serves both buttons.
     */
    private class ButtonsListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.remove_all_layout) {
                removeAllRecentTask();
            } else if (v.getId() == R.id.task_manager_layout) {
                launchTaskManager();
            }
        }
    }

    /**
     * Binds the held task list to grid cells. The count follows mRecentTaskDescriptions, and
     * getItem and getItemId return the position, so callers read tasks from the list, not from the
     * adapter.
     */
    final class TaskDescriptionAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;

        public TaskDescriptionAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        @Override
        public int getCount() {
            return mRecentTaskDescriptions != null ? mRecentTaskDescriptions.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            Log.d(TAG, "position:" + position);
            // Returns the boxed position, not the TaskDescription.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each new cell shows the loader's default thumbnail and icon until getView binds a task.
         * Since the holder has no earlier bitmap, the thumbnail matrix is computed here.
         */
        public View createView(ViewGroup parent) {
            View convertView = mInflater.inflate(mRecentItemLayoutId, parent, false);
            final ViewHolder holder = new ViewHolder();

            holder.taskView = convertView.findViewById(R.id.recent_item);
            holder.thumbnailView = convertView.findViewById(R.id.app_thumbnail);
            holder.thumbnailViewImage = (ImageView) convertView.findViewById(R.id.app_thumbnail_image);
            updateThumbnail(holder, mRecentTasksLoader.getDefaultThumbnail(), false, false);

            holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.iconView.setImageBitmap(mRecentTasksLoader.getDefaultIcon());

            holder.labelView = (TextView) convertView.findViewById(R.id.app_label);

            holder.leftRotateImage = (ImageView) convertView.findViewById(R.id.left_label);
            holder.rightRotateImage = (ImageView) convertView.findViewById(R.id.right_label);

            convertView.setTag(holder);
            return convertView;
        }

        /**
         * Reuses convertView when given and otherwise inflates a new cell. The task's loaded state
         * is copied into the holder: a loaded task is filled now, and an unloaded one waits for
         * onTaskThumbnailLoaded. The size values are recomputed on every bind because the large or
         * small choice depends on the current task count.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = createView(parent);
            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();

            Log.d(TAG, "getView pos:" + position);
            // get the task description
            TaskDescription td = mRecentTaskDescriptions.get(position);
            Log.d(TAG, "index:" + position + " ap:" + td.getLabel());

            updateValuesFromResources(); // for config changed!!!!!!
            updateLayout(holder);

            holder.labelView.setText(td.getLabel());

            holder.thumbnailView.setContentDescription(td.getLabel());
            holder.loadedThumbnailAndIcon = td.isLoaded();

            if (td.isLoaded()) {
                if (DEBUG)
                    Log.d(TAG, "update thumbnail and icon");
                updateThumbnail(holder, td.getThumbnail(), true, true);
                updateIcon(holder, td.getIcon(), true, true);
            }

            if (mOrientation == 0) {
                Log.d(TAG, "mOrientation == 0");
                holder.labelView.setVisibility(View.VISIBLE);
                holder.leftRotateImage.setVisibility(View.GONE);
                holder.rightRotateImage.setVisibility(View.GONE);
                holder.iconView.setRotation(0);
            } else {
                // Render the label into a bitmap so it can be shown rotated
                TextView myView = (TextView) mInflater.inflate(R.layout.ap_textview, null, false);
                myView.setText(td.getLabel());
                myView.setGravity(Gravity.CENTER);
                myView.setMaxLines(1);

                android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(
                                                                                                            mThumbnailHeight,
                                                                                                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                myView.setLayoutParams(layoutParams);

                // Forced to exactly mThumbnailHeight wide with free height, so once rotated a
                // quarter turn the label runs the full height of the thumbnail.
                myView.measure(View.MeasureSpec.makeMeasureSpec(mThumbnailHeight, View.MeasureSpec.EXACTLY),
                               View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                myView.layout(0, 0, myView.getMeasuredWidth(), myView.getMeasuredHeight());

                if (mOrientation == 90) {
                    Log.d(TAG, "mOrientation == 90");
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.rightRotateImage.getLayoutParams();
                    // Width and height are swapped because the bitmap is rotated a quarter turn: a
                    // 200x40 label needs a 40x200 image view.
                    params.width = myView.getMeasuredHeight();
                    params.height = myView.getMeasuredWidth();
                    holder.rightRotateImage.setLayoutParams(params);
                    holder.rightRotateImage
                            .setImageBitmap(RotateBitmap(loadBitmapFromView(myView, myView.getMeasuredWidth(),
                                                                            myView.getMeasuredHeight()), -90));
                    holder.labelView.setVisibility(View.GONE);
                    holder.leftRotateImage.setVisibility(View.GONE);
                    holder.rightRotateImage.setVisibility(View.VISIBLE);
                    // Moves the icon down by the thumbnail height minus the icon size; with 200
                    // and 48 it shifts 152 px.
                    holder.iconView.setTranslationY(mThumbnailHeight - mIconSize);
                    holder.iconView.setRotation(-90);
                } else if (mOrientation == 270) {
                    Log.d(TAG, "mOrientation == 270");
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.leftRotateImage.getLayoutParams();
                    params.width = myView.getMeasuredHeight();
                    params.height = myView.getMeasuredWidth();
                    holder.leftRotateImage.setLayoutParams(params);
                    holder.leftRotateImage
                            .setImageBitmap(RotateBitmap(loadBitmapFromView(myView, myView.getMeasuredWidth(),
                                                                            myView.getMeasuredHeight()), 90));
                    holder.labelView.setVisibility(View.GONE);
                    holder.leftRotateImage.setVisibility(View.VISIBLE);
                    holder.rightRotateImage.setVisibility(View.GONE);
                    holder.iconView.setTranslationX(mThumbnailWidth - mIconSize);
                    holder.iconView.setRotation(90);
                }
            }
            holder.thumbnailView.setTag(td);
            holder.taskDescription = td;
            return convertView;
        }

        /**
         * Returns a new filtered bitmap rotated by angle degrees; the source bitmap is left as it
         * is.
         */
        public Bitmap RotateBitmap(Bitmap source, float angle) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }

        /**
         * Lays the text view out at exactly w by h and draws it into a new ARGB_8888 bitmap of
         * that size.
         */
        private Bitmap loadBitmapFromView(TextView v, int w, int h) {
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.layout(0, 0, w, h);
            v.draw(c);
            return b;
        }

        /**
         * Returns a cell to its unbound state, with the default thumbnail and icon hidden and all
         * translations, alphas, text and tags cleared, so a reused cell shows nothing from its
         * previous task.
         */
        public void recycleView(View v) {
            final ViewHolder holder = (ViewHolder) v.getTag();
            updateThumbnail(holder, mRecentTasksLoader.getDefaultThumbnail(), false, false);
            Log.d(TAG, "recycleView:" + holder.labelView.getText().toString());
            holder.iconView.setImageBitmap(mRecentTasksLoader.getDefaultIcon());
            holder.iconView.setVisibility(View.INVISIBLE);
            holder.iconView.animate().cancel();
            holder.labelView.setText(null);
            holder.labelView.animate().cancel();
            holder.thumbnailView.setContentDescription(null);
            holder.thumbnailView.setTag(null);
            holder.thumbnailView.setVisibility(View.INVISIBLE);
            holder.iconView.setAlpha(1f);
            holder.iconView.setTranslationX(0f);
            holder.iconView.setTranslationY(0f);
            holder.labelView.setAlpha(1f);
            holder.labelView.setTranslationX(0f);
            holder.labelView.setTranslationY(0f);

            holder.taskDescription = null;
            holder.loadedThumbnailAndIcon = false;
        }

        /**
         * Fades the cell out and clears its images and its task binding; cells that are null or
         * untagged are skipped. The last thumbnail is recycled unless it is the loader's shared
         * default. That bitmap is the same object the bound TaskDescription's getThumbnail
         * returned, so it cannot be drawn anywhere after this.
         */
        public void destroyView(View v) {
            if (v == null || v.getTag() == null) {
                return;
            }
            fadeoutAnimation(v);
            final ViewHolder holder = (ViewHolder) v.getTag();

            holder.iconView.animate().cancel();
            holder.iconView.setImageBitmap(null);

            holder.labelView.setText(null);
            holder.labelView.animate().cancel();

            holder.thumbnailView.setContentDescription(null);
            holder.thumbnailView.setTag(null);
            holder.thumbnailViewImage.setImageBitmap(null);

            holder.taskDescription = null;
            holder.loadedThumbnailAndIcon = false;
            // the loader's default thumbnail is shared by every cell and panel
            if (holder.thumbnailViewImageBitmap != mRecentTasksLoader.getDefaultThumbnail()) {
                holder.thumbnailViewImageBitmap.recycle();
            }

        }
    }
}

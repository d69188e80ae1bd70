/*
 * Runs a recent-tasks panel together with an editable launch bar of float apps, applications and
 * widgets, plus an item pane that is made visible when edit mode is entered. onCreate connects the
 * panel to the shared RecentTasksLoader, registers for close and widget-provider broadcasts,
 * registers itself with the LauncherApplication model as its callback, and builds the
 * drag-and-drop wiring in setView. Launch-bar contents are read from the favorites database by
 * AsyncTaskQueryFloatList, which resolves each row, deletes rows for widgets that no longer exist,
 * renumbers indices and hands the sorted list to the container. The static Utilities.EDIT_MODE
 * flag is shared state: changeMode flips it and animates the root view, and back presses, drags,
 * orientation events and system-UI changes read it. Adding a widget or shortcut can pass through
 * bind, configure or create-shortcut activities, and mPendingAddInfo carries placement from each
 * request to its result in onActivityResult.
 */
package com.galdador.android.floatapp.recent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdador.android.floatapp.floatwidget.ApplicationInfo;
import com.galdador.android.floatapp.floatwidget.AppsCustomizePagedView;
import com.galdador.android.floatapp.floatwidget.BubbleTextView;
import com.galdador.android.floatapp.floatwidget.IconCache;
import com.galdador.android.floatapp.floatwidget.ItemInfo;
import com.galdador.android.floatapp.floatwidget.LauncherAppWidgetHost;
import com.galdador.android.floatapp.floatwidget.LauncherAppWidgetInfo;
import com.galdador.android.floatapp.floatwidget.LauncherModel;
import com.galdador.android.floatapp.floatwidget.PagedViewIcon;
import com.galdador.android.floatapp.floatwidget.PendingAddWidgetInfo;
import com.galdador.android.floatapp.floatwidget.ShortcutInfo;
import com.galdador.android.floatapp.floatwidget.Utilities;
import com.galdador.android.floatapp.launchpad.AppShortCutContainer;
import com.galdador.android.floatapp.launchpad.EnableItemCallBack;
import com.galdador.android.floatapp.launchpad.FavoriteDBHelper;
import com.galdador.android.floatapp.launchpad.FloatAppAndShortCutIcon;
import com.galdador.android.floatapp.launchpad.FloatAppListHorizontalScrollView;
import com.galdador.android.floatapp.launchpad.LauncherApplication;
import com.galdador.android.floatapp.launchpad.RemoveZone;
import com.galdador.android.floatapp.launchpad.ShortCutItem;
import com.galdador.android.floatapp.launchpad.UninstallZone;
import com.galdador.android.floatapp.launchpad.draganddrop.DragController;
import com.galdador.android.floatapp.launchpad.draganddrop.DragLayer;
import com.galdador.android.floatapp.launchpad.draganddrop.DragSource;
import com.galdador.android.floatapp.statusbar.tablet.StatusBarPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Most workspace callbacks from LauncherModel.Callbacks are empty here; only the app-list
 * callbacks do work, and they forward to the item pane and the launch bar.
 */
public class RecentsActivity extends Activity implements LauncherModel.Callbacks, DragController.DragListener,
        View.OnClickListener, EnableItemCallBack, View.OnSystemUiVisibilityChangeListener {
    /**
     * True from onResume until onPause. The close broadcast hides the panel only while this is
     * false.
     */
    private boolean mForeground;
    /**
     * True from onStart until onStop. It is also required before the close broadcast hides the
     * panel.
     */
    private boolean mShowing;
    public static final String TAG = "RecentsActivity";
    private IntentFilter mIntentFilter;
    /**
     * Broadcast action that runs bindPackagesUpdated, which reloads the item pane and re-queries
     * the launch bar.
     */
    public static final String WIDGET_PROVIDER_UPDATED = "com.galdador.android.floatapp.recent.widgetproviderupdate";
    public static final boolean ENABLE_LAUNCHPAD = false;
    /**
     * Request codes come back through onActivityResult. Bind results are handled first, pick and
     * create appwidget results are two-stage widget drops, and every other code reaches
     * completeAdd only on RESULT_OK.
     */
    private static final int REQUEST_CREATE_SHORTCUT = 1;
    private static final int REQUEST_CREATE_APPWIDGET = 5;
    private static final int REQUEST_PICK_APPWIDGET = 9;
    private static final int REQUEST_PICK_WALLPAPER = 10;
    private static final int REQUEST_PICK_APPLICATION = 6;
    private static final int REQUEST_BIND_APPWIDGET = 11;
    private static final int REQUEST_PICK_SHORTCUT = 7;
    final int APPWIDGET_HOST_ID = 2048;
    AppShortCutContainer mAppShortCutContainer;
    FloatAppListHorizontalScrollView mFloatAppListHorizontalScrollView;
    private RecentsPanelView mRecentsPanel;
    private SettingsContentObserver mSettingsContentObserver;
    /**
     * Placement of an add that is in progress, kept while a bind, configure or create activity is
     * open. resetAddInfo marks every field unset with -1.
     */
    private ItemInfo mPendingAddInfo = new ItemInfo();
    /**
     * Provider info saved while the bind or configure activity runs, and passed back to
     * addAppWidgetImpl when the bind result arrives.
     */
    private AppWidgetProviderInfo mPendingAddWidgetInfo;
    private LauncherAppWidgetHost mAppWidgetHost;
    private AppWidgetManager mAppWidgetManager;
    AppsCustomizePagedView mAppsCustomizeContent;
    public WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    private ViewGroup mRootView;
    /**
     * Bundle key written in onSaveInstanceState. On re-creation, onCreate replays the launch
     * intent only if this was true.
     */
    private final static String WAS_SHOWING = "was_showing";
    private DragLayer mDragLayer;
    private RemoveZone mRemoveZone;
    private UninstallZone mUninstallZone;
    private TextView mDescription;
    private DragController mDragController;
    private ImageView mDoneButton;
    /**
     * Downward offset at which the root view rests outside edit mode. It is computed once in
     * onCreate and is the far end of the changeMode slide.
     */
    private int mLaunchBarPadding = 0;
    public static final int ORIENTATION_HYSTERESIS = 5;
    private IconCache mIconCache;
    private LauncherModel mModel;
    public static final String TOGGLE_RECENTS_INTENT = "com.galdador.android.floatapp.recent.action.TOGGLE_RECENTS";
    public static final String CLOSE_RECENTS_INTENT = "com.galdador.android.floatapp.recent.action.CLOSE";
    public static final String PRELOAD_PERMISSION = "com.galdador.android.floatapp.recent.permission.PRELOAD";
    public static final String PRELOAD_INTENT = "com.galdador.android.floatapp.recent.action.PRELOAD";
    public static final String WINDOW_ANIMATION_START_INTENT = "com.galdador.android.floatapp.recent.action.WINDOW_ANIMATION_START";
    public static final String CANCEL_PRELOAD_INTENT = "com.galdador.android.floatapp.recent.CANCEL_PRELOAD";
    /**
     * Boolean extra that handleIntent reads only when asked to check it, which is on first
     * creation and in onNewIntent.
     */
    public static final String WAITING_FOR_WINDOW_ANIMATION_PARAM = "com.galdador.android.floatapp.recent.WAITING_FOR_WINDOW_ANIMATION";
    private View mDivider;
    private int mEditBarHeight = 0;
    /**
     * Set first in onDestroy so that a broadcast arriving during teardown is ignored.
     */
    boolean mIsDestroy = false;
    /**
     * Mirrors the system accelerometer-rotation setting. When it is false, the orientation
     * listener forces orientation 0.
     */
    private boolean mEnableLandscape = true;
    /**
     * The model reload is posted on the container with a 2000 ms delay, and the database query
     * starts at once. mAppShortCutContainer must already be set, because postDelayed is called on
     * it; the null check inside the runnable only runs later.
     */
    public void refreshLaunchBar() {
        Runnable setAllAppsRunnable = new Runnable() {
            @Override
            public void run() {
                if (mAppShortCutContainer != null) {
                    mModel.startLoader(true, 0);
                }
            }
        };
        mAppShortCutContainer.postDelayed(setAllAppsRunnable, 2000);
        new AsyncTaskQueryFloatList().execute();
    }

    /**
     * Every message switches to full screen. onSystemUiVisibilityChange sends message 0 with a 3 s
     * delay, and changeMode removes it when entering edit mode.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            changeFullScreen(true);
        }
    };

    /**
     * Created lazily on the first onResume, enabled on each resume and disabled in onPause.
     */
    private TaskOrientationEventListener mTaskOrientationEventListener = null;

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context content, Intent intent) {
            // After onDestroy has started, the receiver is still registered until
            // unregisterReceiver runs, so late broadcasts stop here.
            if (mIsDestroy)
                return;
            if (CLOSE_RECENTS_INTENT.equals(intent.getAction())) {
                // The panel is hidden only if it is showing, the activity is started, and the
                // activity is not in the foreground. A close request while resumed is ignored.
                if (mRecentsPanel != null && mRecentsPanel.isShowing() && RecentsActivity.this.mShowing
                        && !mForeground) {
                    mRecentsPanel.show(false);
                }
            } else if (WIDGET_PROVIDER_UPDATED.equals(intent.getAction())) {
                bindPackagesUpdated();
            }
        }
    };

    private void updateWallpaperVisibility(boolean visible) {
        int wpflags = visible ? WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER : 0;
        int curflags = getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;
        if (wpflags != curflags) {
            getWindow().setFlags(wpflags, WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        }
    }

    /**
     * getWallpaperInfo is non-null only when a live wallpaper is set, so this returns true exactly
     * in that case.
     */
    public static boolean forceOpaqueBackground(Context context) {
        return (WallpaperManager.getInstance(context).getWallpaperInfo() != null);
    }

    /**
     * With a static wallpaper, its drawable becomes the window background. With a live wallpaper
     * the background is left unchanged.
     */
    public void updateWallpaper() {
        WallpaperManager wm = WallpaperManager.getInstance(this);
        if (wm.getWallpaperInfo() == null) {
            Drawable wallpaperDrawable = wm.getDrawable();
            getWindow().setBackgroundDrawable(wallpaperDrawable);
        }
    }

    /**
     * The recent tasks and their views are refreshed before super.onStart, so the panel content is
     * current when the activity becomes visible.
     */
    @Override
    public void onStart() {
        Log.d("RecentsActivity", "onStart");
        mShowing = true;
        if (mRecentsPanel != null) {
            mRecentsPanel.refreshRecentTasks();
            mRecentsPanel.refreshViews();
        }
        super.onStart();
    }

    /**
     * Float apps hidden in onResume are shown again through the service, and orientation tracking
     * stops while the activity is not in front.
     */
    @Override
    public void onPause() {
        mForeground = false;
        super.onPause();
        showAllFloatApp();
        if (mTaskOrientationEventListener != null)
            mTaskOrientationEventListener.disable();
    }

    @Override
    public void onResume() {
        // The app pane is hidden on each resume. changeMode shows it when entering edit mode and
        // hides it once the animation of leaving ends.
        mAppsCustomizeContent.setVisibility(View.GONE);
        // Set before super.onResume, so anything checking isForeground during resume already sees
        // true.
        mForeground = true;
        super.onResume();
        // Leaves edit mode if the static flag is still set from before. If the flag is already
        // false, changeMode does nothing.
        changeMode(false, false);
        // Float apps stay hidden while this activity is in front; onPause shows them again.
        hideAllFloatApp();
        startLaunchPadService();
        if (mTaskOrientationEventListener == null)
            mTaskOrientationEventListener = new TaskOrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL);
        mTaskOrientationEventListener.enable();
    }

    @Override
    public void onStop() {
        // The panel drops its UI state and any drag views left from an unfinished drag when the
        // activity stops being visible.
        mShowing = false;
        if (mRecentsPanel != null) {
            mRecentsPanel.onUiHidden();
            mRecentsPanel.removeAllDragView();
        }
        super.onStop();
    }

    /**
     * This and the two helpers below send intents with setPackage(getPackageName()), so only this
     * app's service can match them.
     */
    private void startLaunchPadService() {
        Intent floatIntent = new Intent("com.galdador.android.launchpad.startservice");
        floatIntent.setPackage(getPackageName());
        startService(floatIntent);
    }

    private void showAllFloatApp() {
        Intent floatIntent = new Intent("com.galdador.android.launchpad.showallfloatapp");
        floatIntent.setPackage(getPackageName());
        startService(floatIntent);
    }

    private void hideAllFloatApp() {
        Intent floatIntent = new Intent("com.galdador.android.launchpad.hideallfloatapp");
        floatIntent.setPackage(getPackageName());
        startService(floatIntent);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, Back leaves edit mode with the animation instead of dismissing the panel.
        if (Utilities.EDIT_MODE) {
            changeMode(false, true);
        } else
            dismissAndGoBack();
    }

    /**
     * Starts the home activity for the current user and then hides the panel. Nothing happens if
     * the panel was never created. TouchOutsideListener calls this.
     */
    public void dismissAndGoHome() {
        if (mRecentsPanel != null) {
            final Intent homeIntent = new Intent(Intent.ACTION_MAIN, null);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivityAsUser(homeIntent, new UserHandle(UserHandle.USER_CURRENT));
            mRecentsPanel.show(false);
        }
    }

    /**
     * Index 0 of the recent-task list is the most recent task and index 1 the task before it. If
     * the panel can click that earlier task, the method returns without finishing. Otherwise the
     * panel is hidden and the activity finishes. finish also runs when the panel is null.
     */
    public void dismissAndGoBack() {
        if (mRecentsPanel != null) {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RecentTaskInfo> recentTaskList = am.getRecentTasks(2,
                    ActivityManager.RECENT_WITH_EXCLUDED | ActivityManager.RECENT_IGNORE_UNAVAILABLE);
            if (recentTaskList.size() > 1 && mRecentsPanel.simulateClick(recentTaskList.get(1).persistentId)) {
                Log.d(TAG, "simulate :" + recentTaskList.get(1).persistentId);
                return;
            }
            mRecentsPanel.show(false);
        }
        finish();
    }

    public void getRotationSettings() {
        // The default is 0, so a missing setting counts as rotation disabled and landscape
        // handling is turned off.
        int nRotationSwitch = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        if (nRotationSwitch == 1)
            mEnableLandscape = true;
        else
            mEnableLandscape = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        mIsDestroy = false;
        getRotationSettings();

        mSettingsContentObserver = new SettingsContentObserver(new Handler());
        // The observer is registered with notifyForDescendants true and re-reads the setting on
        // every change. onDestroy unregisters it.
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                true, mSettingsContentObserver);

        // The window stays portrait. Apparent rotation comes from the orientation listener, which
        // updates the panel and the launch-bar children.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);

        updateWallpaper();
        setContentView(R.layout.main_recent_panel);

        mRecentsPanel = (RecentsPanelView) findViewById(R.id.recents_root);
        // Touches outside the panel content send the user home; see TouchOutsideListener.
        mRecentsPanel.setOnTouchListener(new TouchOutsideListener(mRecentsPanel));

        RecentTasksLoader recentTasksLoader = RecentTasksLoader.getInstance(this);
        // The loader keeps this panel as its target. onDestroy replaces it with null.
        recentTasksLoader.setRecentsPanel(mRecentsPanel, mRecentsPanel);
        // On first creation the intent is always handled, including its wait-for-animation extra.
        // On re-creation it is replayed only if the panel was showing, and the extra is ignored.
        if (savedInstanceState == null || savedInstanceState.getBoolean(WAS_SHOWING)) {
            Log.d(TAG, "onCreate handleIntent");
            handleIntent(getIntent(), savedInstanceState == null);
        }

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(CLOSE_RECENTS_INTENT);
        mIntentFilter.addAction(WIDGET_PROVIDER_UPDATED);
        registerReceiver(mIntentReceiver, mIntentFilter);

        super.onCreate(savedInstanceState);
        LauncherApplication app = ((LauncherApplication) getApplication());
        // setLauncher registers this activity as the model's callback target and returns the
        // model. onDestroy clears it with null.
        mModel = app.setLauncher(this);

        mIconCache = app.getIconCache();
        mRootView = (ViewGroup) findViewById(R.id.launchpad);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int launchPadHeight = size.y;

        mEditBarHeight = (int) getResources().getDimension(R.dimen.edit_bar_height);
        // Example: with a 1920 px display height, a 48 px status bar, a 192 px launch bar and a 96
        // px edit bar, the padding is 1920-48-192-96 = 1584, so the root view is pushed down 1584
        // px outside edit mode.
        mLaunchBarPadding = launchPadHeight - getStatusBarHeight()
                - (int) getResources().getDimension(R.dimen.launch_bar_height) - mEditBarHeight;

        // In edit mode the root view stays at translation 0, the same end point changeMode
        // animates to.
        if (!Utilities.EDIT_MODE)
            mRootView.setTranslationY(mLaunchBarPadding);
        // setView reads mEditBarHeight, so it must run after the line that sets it.
        setView();
        mAppWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // The manager and the host are needed later by addAppWidgetFromDrop, addAppWidgetImpl,
        // completeAddAppWidget and removeWidget.
        mAppWidgetHost = app.getWidgetHost();
    }

    /**
     * The panel view is looked up again and re-registered with the loader, then shown with the
     * tasks already loaded and without waiting for a window animation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");

        mRecentsPanel = (RecentsPanelView) findViewById(R.id.recents_root);
        mRecentsPanel.setOnTouchListener(new TouchOutsideListener(mRecentsPanel));

        RecentTasksLoader recentTasksLoader = RecentTasksLoader.getInstance(this);
        recentTasksLoader.setRecentsPanel(mRecentsPanel, mRecentsPanel);
        mRecentsPanel.show(true, recentTasksLoader.getLoadedTasks(), false);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to decide whether the launch intent is replayed.
        outState.putBoolean(WAS_SHOWING, mRecentsPanel.isShowing());
    }

    @Override
    protected void onDestroy() {
        // Set first so that the receiver ignores broadcasts while teardown runs.
        mIsDestroy = true;
        mRecentsPanel.release();

        getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        // Clears the loader's reference to this panel so the shared loader no longer targets it.
        RecentTasksLoader.getInstance(this).setRecentsPanel(null, mRecentsPanel);
        unregisterReceiver(mIntentReceiver);
        Log.v(TAG, "onDestroy");

        LauncherApplication app = ((LauncherApplication) getApplication());
        mModel.stopLoader();
        app.setLauncher(null);

        // Ensure that all items and callbacks related to the launchpad, which
        // can be unbound from the Model
        // are cleared upon destroy
        if (mModel != null) {
            mModel.unbindItemInfosAndClearQueuedBindRunnables();
        }

        // EDIT_MODE is static and outlives this instance, so it is reset here and the next
        // activity starts outside edit mode.
        Utilities.EDIT_MODE = false;
        mDragController = null;
        mTaskOrientationEventListener = null;
        // Widget pages in the pane are cleared before the pane reference is dropped. Later binds
        // see null and skip the pane.
        mAppsCustomizeContent.clearAllWidgetPages();
        mAppsCustomizeContent = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        // Intents that arrive while the activity exists always have their wait-for-animation extra
        // checked.
        handleIntent(intent, true);
    }

    /**
     * Only the toggle action does anything. If the panel is showing, it dismisses back to the
     * previous task; otherwise it shows the loaded tasks, possibly waiting for the window
     * animation. Other actions, and a null panel, are ignored.
     */
    private void handleIntent(Intent intent, boolean checkWaitingForAnimationParam) {
        super.onNewIntent(intent);

        Log.d(TAG, "handleIntent:" + intent.getAction());
        if (TOGGLE_RECENTS_INTENT.equals(intent.getAction()) && mRecentsPanel != null) {
            if (mRecentsPanel.isShowing()) {
                dismissAndGoBack();
            } else {
                RecentTasksLoader recentTasksLoader = RecentTasksLoader.getInstance(this);
                boolean waitingForWindowAnimation = false;
                if (checkWaitingForAnimationParam) {
                    waitingForWindowAnimation = intent.getBooleanExtra(WAITING_FOR_WINDOW_ANIMATION_PARAM, false);
                }
                mRecentsPanel.show(true, recentTasksLoader.getLoadedTasks(), waitingForWindowAnimation);
            }
        }
    }

    /**
     * Package-private view of mForeground; every call logs the value.
     */
    boolean isForeground() {
        Log.d(TAG, "mForeground:" + mForeground);
        return mForeground;
    }

    boolean isActivityShowing() {
        return mShowing;
    }

    /**
     * Builds params for a bottom-left overlay sized from the given layout params. NOT_TOUCH_MODAL
     * lets touches outside the window reach other windows. SPLIT_TOUCH and LAYOUT_IN_SCREEN are
     * set as well. opaque is fixed at false, so the pixel format is always RGBA_8888, and the soft
     * input neither resizes nor changes state.
     */
    protected WindowManager.LayoutParams getRecentsLayoutParams(ViewGroup.LayoutParams layoutParams) {
        boolean opaque = false;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(layoutParams.width, layoutParams.height,
                2028,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                opaque ? PixelFormat.OPAQUE : PixelFormat.RGBA_8888);
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        lp.setTitle("RecentsPanel");
        lp.windowAnimations = android.R.style.TextAppearance_Material_Display2;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
        return lp;
    }

    /**
     * The framework's status_bar_height dimension is looked up by name. getIdentifier returns 0
     * when it is absent, and the height is then 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Every drag participant shares one DragController. The drag layer gets it first, then the
     * pane and the container. The container is registered as both a drop target and a drag
     * listener, the scroll view as the drag scroller, and this activity as a listener so
     * onDragStart and onDragEnd can toggle the zones. mEditLiearLayout is assigned here, and
     * changeMode in onResume needs it.
     */
    private void setView() {
        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        mDragController = new DragController(this);
        mDragLayer.setup(this, mDragController);
        mAppsCustomizeContent = (AppsCustomizePagedView) findViewById(R.id.apps_customize_pane_content);
        mAppsCustomizeContent.setup(this, mDragController);
        mAppsCustomizeContent.onPackagesUpdated();
        mAppShortCutContainer = (AppShortCutContainer) findViewById(R.id.shortcut_container);
        mAppShortCutContainer.setup(mDragController);
        mAppShortCutContainer.addEditButton();

        mDragController.addDropTarget(mAppShortCutContainer);
        mDragController.setScrollView(mDragLayer);

        mFloatAppListHorizontalScrollView = (FloatAppListHorizontalScrollView) findViewById(R.id.launch_bar_scrollview);
        mDragController.setDragScoller(mFloatAppListHorizontalScrollView);
        mDragController.addDragListener(mAppShortCutContainer);

        mAppShortCutContainer.setEnterExitListener(mFloatAppListHorizontalScrollView);

        mRemoveZone = (RemoveZone) findViewById(R.id.remove_zone);
        mUninstallZone = (UninstallZone) findViewById(R.id.uninstall_zone);
        mDescription = (TextView) findViewById(R.id.description);
        mDragController.addDragListener(this);
        mRemoveZone.setDragLayer(mDragLayer);
        mUninstallZone.setDragLayer(mDragLayer);
        mDoneButton = (ImageView) findViewById(R.id.done);
        mDivider = findViewById(R.id.divider);
        mDoneButton.setOnClickListener(this);
        mEditLiearLayout = (LinearLayout) findViewById(R.id.launch_bar_linearlayout);

        // Must follow the lookup of mAppShortCutContainer, because refreshLaunchBar posts on it
        // directly.
        refreshLaunchBar();
        // Example: with a 96 px edit bar and a 192 px launch bar, the scroll area spans from 96 to
        // 288.
        mDragController.setScrollAreaTopBottom(mEditBarHeight,
                (int) getResources().getDimension(R.dimen.launch_bar_height) + mEditBarHeight);
    }

    public DragLayer getDragLayer() {
        return mDragLayer;
    }

    /**
     * False tells the model callback contract not to reload on resume; refreshLaunchBar starts
     * loading itself.
     */
    @Override
    public boolean setLoadOnResume() {
        return false;
    }

    /**
     * This and the following workspace-binding callbacks are deliberately empty, because this
     * activity shows no workspace.
     */
    @Override
    public void startBinding() {
    }

    @Override
    public void bindItems(ArrayList<ItemInfo> shortcuts, int start, int end) {
    }

    @Override
    public void finishBindingItems() {
    }

    @Override
    public void bindAppWidget(LauncherAppWidgetInfo info) {
    }

    /**
     * The runnable runs at once on the caller's thread instead of being posted. The null check
     * covers calls made after onDestroy has cleared the pane.
     */
    @Override
    public void bindAllApplications(final ArrayList<ApplicationInfo> apps) {
        Log.v("test1", "bindAllApplications, size=" + apps.size());
        Runnable setAllAppsRunnable = new Runnable() {
            @Override
            public void run() {
                if (mAppsCustomizeContent != null) {
                    mAppsCustomizeContent.setApps(apps);
                }
            }
        };
        setAllAppsRunnable.run();
    }

    /**
     * Forwards to the pane only while it exists.
     */
    @Override
    public void bindAppsAdded(ArrayList<ApplicationInfo> apps) {
        Log.v("package", "bindAppsAdded");
        if (mAppsCustomizeContent != null)
            mAppsCustomizeContent.addApps(apps);
    }

    /**
     * Forwards to the pane only while it exists.
     */
    @Override
    public void bindAppsUpdated(ArrayList<ApplicationInfo> apps) {
        Log.v("package", "bindAppsUpdated");
        if (mAppsCustomizeContent != null)
            mAppsCustomizeContent.updateApps(apps);
    }

    /**
     * A removed app is dropped from the pane and also from the launch bar, so no launch-bar entry
     * keeps pointing at it.
     */
    @Override
    public void bindAppsRemoved(ArrayList<ApplicationInfo> apps, boolean permanent) {
        Log.v("package", "bindAppsRemoved");
        if (mAppsCustomizeContent != null)
            mAppsCustomizeContent.removeAppsByInfo(apps);
        if (mAppShortCutContainer != null)
            mAppShortCutContainer.removeApp(apps);
    }

    /**
     * Reached from the model and from the WIDGET_PROVIDER_UPDATED broadcast. The pane and the
     * launch bar are both refreshed, and only while the pane exists.
     */
    @Override
    public void bindPackagesUpdated() {
        Log.v("package", "bindPackagesUpdated");
        if (mAppsCustomizeContent != null) {
            mAppsCustomizeContent.onPackagesUpdated();
            new AsyncTaskQueryFloatList().execute();
        }
    }

    @Override
    public boolean isAllAppsVisible() {
        return false;
    }

    @Override
    public boolean isAllAppsButtonRank(int rank) {
        return false;
    }

    @Override
    public void bindSearchablesChanged() {
    }

    @Override
    public void onPageBoundSynchronously(int page) {

    }

    /**
     * A transition contract: prepare and start with the animated and direction flags, step with
     * progress t, then end.
     */
    public interface LauncherTransitionable {
        View getContent();

        void onLauncherTransitionPrepare(RecentsActivity l, boolean animated, boolean toWorkspace);

        void onLauncherTransitionStart(RecentsActivity l, boolean animated, boolean toWorkspace);

        void onLauncherTransitionStep(RecentsActivity l, float t);

        void onLauncherTransitionEnd(RecentsActivity l, boolean animated, boolean toWorkspace);
    }

    /**
     * doInBackground reads the favorites database off the UI thread and builds the launch-bar
     * items. onPostExecute hands them to the container on the UI thread.
     */
    private class AsyncTaskQueryFloatList extends AsyncTask<Object, Object, ArrayList<ShortCutItem>> {
        @Override
        protected ArrayList<ShortCutItem> doInBackground(Object... params) {
            ArrayList<ShortCutItem> shortCutItemList = new ArrayList<ShortCutItem>();
            Context context = getApplicationContext();
            FavoriteDBHelper mHelper = new FavoriteDBHelper(context);
            SQLiteDatabase db = mHelper.getReadableDatabase();
            // Columns are read by position: 0 id, 1 package, 2 class, 3 bar index, 4 type, 7
            // movable, 8 widget id, 10 widget hint. They depend on the column order of
            // getAllItems.
            Cursor cursor = mHelper.getAllItems(db);
            PackageManager pm = RecentsActivity.this.getApplicationContext().getPackageManager();
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            for (int index = 0; index < cursor.getCount(); index++) {
                cursor.moveToPosition(index);

                String packageName = cursor.getString(1);
                String className = cursor.getString(2);
                int type = cursor.getInt(4);
                int shortCutIndex = cursor.getInt(3);
                int movable = cursor.getInt(7);
                int dbId = cursor.getInt(0);
                int widgetId = cursor.getInt(8);
                int widgetHint = cursor.getInt(10);

                // A float-app row is kept only if some service at that component matches the
                // plugin-pick action. Its icon comes from the first match. Unmatched rows are
                // skipped but stay in the database.
                if (type == FloatAppAndShortCutIcon.FLOATAPP) {
                    Intent intent = new Intent("com.galdador.android.pip2.PICK_PIPPLUGIN");
                    // FLAG_DEBUG_LOG_RESOLUTION only makes intent resolution log its steps.
                    intent.setFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
                    intent.setClassName(packageName, className);
                    List<ResolveInfo> resolveInfos = pm.queryIntentServices(intent, PackageManager.GET_RESOLVED_FILTER);
                    if (resolveInfos.size() > 0) {
                        ShortCutItem shortCutItem = new ShortCutItem();
                        shortCutItem.className = className;
                        shortCutItem.packageName = packageName;
                        shortCutItem.drawable = resolveInfos.get(0).serviceInfo.loadIcon(pm);
                        shortCutItem.type = type;
                        shortCutItem.index = shortCutIndex;
                        shortCutItem.movable = (movable == 1);
                        shortCutItem.id = dbId;
                        shortCutItemList.add(shortCutItem);
                    }
                } else if (type == FloatAppAndShortCutIcon.APPLICATION) {
                    // An application row is kept only if its launcher activity still resolves. The
                    // app's own launch-bar drawable is preferred over the activity icon.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setClassName(packageName, className);
                    ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);

                    if (resolveInfo != null) {
                        ShortCutItem shortCutItem = new ShortCutItem();
                        shortCutItem.className = className;
                        shortCutItem.packageName = packageName;
                        Drawable launchBarIcon = getAppLaunchBarIcon(context, packageName);
                        if (launchBarIcon != null) {
                            shortCutItem.drawable = launchBarIcon;
                        } else {
                            shortCutItem.drawable = resolveInfo.activityInfo.loadIcon(pm);
                        }
                        shortCutItem.type = type;
                        shortCutItem.index = shortCutIndex;
                        shortCutItem.id = dbId;
                        shortCutItem.movable = (movable == 1);
                        shortCutItemList.add(shortCutItem);
                    }
                } else if (type == FloatAppAndShortCutIcon.FLOATWIDGET && widgetId != -1) {
                    // Rows with widget id -1 never reach this branch. A row whose widget id no
                    // longer has provider info is deleted instead of shown.
                    AppWidgetProviderInfo appWidgetProviderInfo = appWidgetManager.getAppWidgetInfo(widgetId);

                    if (appWidgetProviderInfo != null) {
                        ShortCutItem shortCutItem = new ShortCutItem();
                        shortCutItem.className = className;
                        shortCutItem.packageName = packageName;
                        shortCutItem.drawable = getWidgetIcon(appWidgetProviderInfo.provider,
                                appWidgetProviderInfo.icon);
                        shortCutItem.type = type;
                        shortCutItem.index = shortCutIndex;
                        shortCutItem.widgetId = widgetId;
                        shortCutItem.widgetHint = widgetHint;
                        shortCutItem.id = dbId;
                        shortCutItem.movable = (movable == 1);
                        // Example: a hinted widget row whose package has 3 rows in the database
                        // gets mShouldDraw true; with 2 rows it keeps its default.
                        if (widgetHint == 1) {
                            if (mHelper.getCountForPackage(db, packageName) > 2)
                                shortCutItem.mShouldDraw = true;
                        }
                        shortCutItemList.add(shortCutItem);
                    } else {
                        // The widget no longer exists, drop its entry
                        mHelper.deleteItem(db, dbId);
                    }
                }
            }
            cursor.close();
            // Items are sorted by their stored bar index before renumbering.
            Collections.sort(shortCutItemList, new Comparator<ShortCutItem>() {
                public int compare(ShortCutItem o1, ShortCutItem o2) {
                    return o1.index - o2.index;
                }
            });
            // The kept items are renumbered 0..n-1, and only changed rows are written. Example:
            // stored indices 0, 2, 5 become 0, 1, 2, with two updates. Skipped rows keep their old
            // stored index.
            for (int i = 0; i < shortCutItemList.size(); i++) {
                ShortCutItem shortCutItem = shortCutItemList.get(i);
                if (shortCutItem.index != i) {
                    shortCutItem.index = i;
                    mHelper.updateIndex(db, shortCutItem.id, i, "", "");
                }
            }
            // The database and the helper are closed on the background thread before the list is
            // returned.
            db.close();
            mHelper.close();
            return shortCutItemList;
        }

        @Override
        protected void onPostExecute(ArrayList<ShortCutItem> result) {
            if (result != null) {
                mAppShortCutContainer.setList(result);
                // Outside edit mode the bar ends with its own edit button.
                if (!Utilities.EDIT_MODE)
                    mAppShortCutContainer.addEditButton();
            }
        }

        /**
         * Looks for a drawable named ic_float_launchbar in the target package's own resources. It
         * returns null when the package is not found or the drawable is absent, and the caller
         * then uses the activity icon.
         */
        private Drawable getAppLaunchBarIcon(Context context, String packageName) {
            Resources resources = null;
            try {
                resources = context.getPackageManager().getResourcesForApplication(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (resources != null) {
                int iconId = resources.getIdentifier("ic_float_launchbar", "drawable", packageName);
                if (iconId != 0) {
                    return resources.getDrawable(iconId);
                }
            }
            return null;
        }

        /**
         * The widget's icon id belongs to the provider package, so it is resolved through
         * IconCache against that package at full resolution.
         */
        private Drawable getWidgetIcon(ComponentName componentName, int iconId) {
            String packageName = componentName.getPackageName();
            return mIconCache.getFullResIcon(packageName, iconId);
        }
    }

    static int[] getSpanForWidget(Context context, ComponentName component, int minWidth, int minHeight) {
        // The default padding the host view adds around a widget is counted into the required
        // size, so the cell span covers the padded widget.
        Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(context, component, null);
        // We want to account for the extra amount of padding that we are adding
        // to the widget
        // to ensure that it gets the full amount of space that it has
        // requested
        int requiredWidth = minWidth + padding.left + padding.right;
        int requiredHeight = minHeight + padding.top + padding.bottom;
        return rectToCell(context, context.getResources(), requiredWidth, requiredHeight, null);
    }

    public int[] rectToCell(int width, int height, int[] result) {
        return rectToCell(getApplicationContext(), getResources(), width, height, result);
    }

    /**
     * The cell size is the smaller of cell width and height, except that small portrait screens
     * use the narrower portrait width. With result null it returns spans; otherwise it writes
     * pixel sizes into result. Example: width 80 and height 100 give 80; a 170x90 request gives
     * spans ceil(2.125)=3 and ceil(1.125)=2, or pixels 3*80=240 and 2*100=200.
     */
    public static int[] rectToCell(Context context, Resources resources, int width, int height, int[] result) {
        // Always assume we're working with the smallest span to make sure we
        // reserve enough space in both orientations.
        int actualWidth = resources.getDimensionPixelSize(R.dimen.workspace_cell_width);
        int actualHeight = resources.getDimensionPixelSize(R.dimen.workspace_cell_height);
        if (Utilities.getScreenInch(context) < Utilities.LargeScreen
                && resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            actualWidth = resources.getDimensionPixelSize(R.dimen.workspace_cell_width_port_small);
        }
        int smallerSize = Math.min(actualWidth, actualHeight);

        // Always round up to next largest cell
        int spanX = (int) Math.ceil(width / (float) smallerSize);
        int spanY = (int) Math.ceil(height / (float) smallerSize);

        if (result == null) {
            return new int[] {
                    spanX, spanY
            };
        }
        result[0] = spanX * actualWidth;
        result[1] = spanY * actualHeight;
        return result;
    }

    /**
     * Span for the provider's default size; the getMinSpanForWidget overloads use the resize
     * minimums instead.
     */
    public static int[] getSpanForWidget(Context context, AppWidgetProviderInfo info) {
        return getSpanForWidget(context, info.provider, info.minWidth, info.minHeight);
    }

    public static int[] getMinSpanForWidget(Context context, AppWidgetProviderInfo info) {
        return getSpanForWidget(context, info.provider, info.minResizeWidth, info.minResizeHeight);
    }

    public static int[] getSpanForWidget(Context mContext, PendingAddWidgetInfo info) {
        return getSpanForWidget(mContext, info.componentName, info.minWidth, info.minHeight);
    }

    public static int[] getMinSpanForWidget(Context context, PendingAddWidgetInfo info) {
        return getSpanForWidget(context, info.componentName, info.minResizeWidth, info.minResizeHeight);
    }

    /**
     * Snapshot of the request code, the result intent and the pending placement, passed to
     * completeAdd.
     */
    private static class PendingAddArguments {
        int requestCode;
        Intent intent;
        long container;
        int screen;
        int cellX;
        int cellY;
    }

    /**
     * -1 marks each placement field as unset and dropPos is cleared, so no stale placement leaks
     * into the next add.
     */
    private void resetAddInfo() {
        mPendingAddInfo.container = -1;
        mPendingAddInfo.screen = -1;
        mPendingAddInfo.cellX = mPendingAddInfo.cellY = -1;
        mPendingAddInfo.spanX = mPendingAddInfo.spanY = -1;
        mPendingAddInfo.minSpanX = mPendingAddInfo.minSpanY = -1;
        mPendingAddInfo.dropPos = null;
    }

    /**
     * The drop's container and screen are stored in both mPendingAddInfo and info. A widget
     * already bound by the drop reuses its id. Otherwise a new id is allocated and bound if the
     * platform allows it, using the bind options when given; if not, the system bind dialog is
     * launched and the result returns under REQUEST_BIND_APPWIDGET.
     */
    public void addAppWidgetFromDrop(PendingAddWidgetInfo info, long container, int screen, int[] cell, int[] span,
            int[] loc) {
        resetAddInfo();
        mPendingAddInfo.container = info.container = container;
        mPendingAddInfo.screen = info.screen = screen;
        mPendingAddInfo.dropPos = loc;
        mPendingAddInfo.minSpanX = info.minSpanX;
        mPendingAddInfo.minSpanY = info.minSpanY;

        if (cell != null) {
            mPendingAddInfo.cellX = cell[0];
            mPendingAddInfo.cellY = cell[1];
        }
        if (span != null) {
            mPendingAddInfo.spanX = span[0];
            mPendingAddInfo.spanY = span[1];
        }

        AppWidgetHostView hostView = info.boundWidget;
        int appWidgetId;
        if (hostView != null) {
            // The widget is already bound, reuse its id
            appWidgetId = hostView.getAppWidgetId();
            addAppWidgetImpl(appWidgetId, info, hostView, info.info);
        } else {
            // In this case, we either need to start an activity to get
            // permission to bind
            // the widget, or we need to start an activity to configure the
            // widget,
            boolean success = false;
            appWidgetId = getAppWidgetHost().allocateAppWidgetId();

            Bundle options = info.bindOptions;

            if (options != null) {
                success = mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, info.componentName, options);
            } else {
                success = mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, info.componentName);
            }

            if (success) {
                addAppWidgetImpl(appWidgetId, info, null, info.info);
            } else {
                // Only the provider info is saved here. The placement already in mPendingAddInfo
                // is what onActivityResult passes to addAppWidgetImpl on RESULT_OK.
                mPendingAddWidgetInfo = info.info;
                Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
                i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.componentName);
                startActivityForResult(i, REQUEST_BIND_APPWIDGET);
            }
        }
    }

    /**
     * A provider with a configure activity opens it, and the result returns under
     * REQUEST_CREATE_APPWIDGET. A provider without one is added to the launch bar at once.
     */
    void addAppWidgetImpl(int appWidgetId, ItemInfo info, AppWidgetHostView boundWidget,
            AppWidgetProviderInfo appWidgetInfo) {
        if (appWidgetInfo.configure != null) {
            mPendingAddWidgetInfo = appWidgetInfo;

            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.setComponent(appWidgetInfo.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            startActivityForResultSafely(intent, REQUEST_CREATE_APPWIDGET);
        } else {
            completeAddAppWidget(appWidgetId, info.container, info.screen, boundWidget, appWidgetInfo);
        }
    }

    /**
     * Launch failures show a toast and return normally. No result ever arrives for that request
     * code, so any pending placeholder stays until something else removes it.
     */
    void startActivityForResultSafely(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "activyt not found", Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(this, "activity not found", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Launcher does not have the permission to launch " + intent
                    + ". Make sure to create a MAIN intent-filter for the corresponding activity "
                    + "or use the exported attribute for this activity.", e);
        }
    }

    private AppWidgetHost getAppWidgetHost() {
        return mAppWidgetHost;
    }

    /**
     * The provider info is always re-read from the manager by id before the item is added to the
     * launch bar, so callers may pass null for it.
     */
    private void completeAddAppWidget(int appWidgetId, long container, int screen, AppWidgetHostView hostView,
            AppWidgetProviderInfo appWidgetInfo) {
        appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
        mAppShortCutContainer.addItem(appWidgetInfo, appWidgetId);

    }

    /*
     * Asks the launchpad service to show the widget
     */
    public void showAppWidget(int widgetId, String packageName, String className) {
        // The service reads the extras "package", "id" and "class", and setPackage limits delivery
        // to this app.
        Intent intent = new Intent("com.galdador.android.launchpad.createwidget");
        intent.putExtra("package", packageName);
        intent.putExtra("id", widgetId);
        intent.putExtra("class", className);
        intent.setPackage(getPackageName());
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("onActivityResult", "requestCode = " + requestCode + ", resultCode=" + resultCode);
        if (requestCode == REQUEST_BIND_APPWIDGET) {
            Log.v("onActivityResult", "Bind app widget");
            // A missing result intent yields id -1. On RESULT_OK the pending placement and
            // provider info saved in addAppWidgetFromDrop are used.
            int appwidgetid = data != null ? data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) : -1;
            if (resultCode == RESULT_CANCELED) {
                mAppShortCutContainer.removePendingItem();
            } else if (resultCode == RESULT_OK) {
                addAppWidgetImpl(appwidgetid, mPendingAddInfo, null, mPendingAddWidgetInfo);
            }
        } else {
            boolean isWidgetDrop = (requestCode == REQUEST_PICK_APPWIDGET || requestCode == REQUEST_CREATE_APPWIDGET);
            if (isWidgetDrop) {
                final int appWidgetId = data != null ? data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) : -1;
                // A negative id means the configure activity returned none, so the drop is treated
                // as cancelled whatever resultCode said.
                if (appWidgetId < 0) {
                    Log.e(TAG,
                            "Error: appWidgetId (EXTRA_APPWIDGET_ID) was not "
                                    + "returned from the \\widget configuration activity.");
                    completeTwoStageWidgetDrop(Activity.RESULT_CANCELED, appWidgetId);
                } else {
                    completeTwoStageWidgetDrop(resultCode, appWidgetId);
                }
            } else {
                // Non-widget results are acted on only when OK, and the pending placement is
                // copied before completeAdd resets it.
                if (resultCode == RESULT_OK) {
                    PendingAddArguments args = new PendingAddArguments();
                    args.requestCode = requestCode;
                    args.intent = data;
                    args.container = mPendingAddInfo.container;
                    args.screen = mPendingAddInfo.screen;
                    args.cellX = mPendingAddInfo.cellX;
                    args.cellY = mPendingAddInfo.cellY;
                    completeAdd(args);
                }
            }
        }
    }

    /**
     * On success the widget is added to the launch bar. Any other result removes the placeholder
     * the container holds for the pending drop.
     */
    private void completeTwoStageWidgetDrop(final int resultCode, final int appWidgetId) {
        if (resultCode == RESULT_OK) {
            completeAddAppWidget(appWidgetId, mPendingAddInfo.container, mPendingAddInfo.screen, null, null);
        } else {
            mAppShortCutContainer.removePendingItem();
        }
    }

    /**
     * Pending placement is cleared, and the component's create-shortcut activity is started. Its
     * result arrives as REQUEST_CREATE_SHORTCUT and ends in showShortcut.
     */
    public void processShortcutFromDrop(ComponentName componentName, long container, int screen, int[] cell, int[] loc) {
        resetAddInfo();
        Intent createShortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        createShortcutIntent.setComponent(componentName);
        processShortcut(createShortcutIntent);

    }

    void processShortcut(Intent intent) {
        // Handle case where user selected "Applications"
        String applicationName = getResources().getString(R.string.group_applications);
        String shortcutName = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

        // A shortcut named like the localized applications group opens an activity picker over
        // launcher activities. Any other intent is started as a create-shortcut request.
        if (applicationName != null && applicationName.equals(shortcutName)) {
            Intent pickIntent = new Intent(Intent.ACTION_MAIN, null);
            pickIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            Intent mainIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
            mainIntent.putExtra(Intent.EXTRA_INTENT, pickIntent);
            mainIntent.putExtra(Intent.EXTRA_TITLE, getText(R.string.title_select_application));
            startActivityForResultSafely(mainIntent, REQUEST_PICK_APPLICATION);
        } else {
            startActivityForResultSafely(intent, REQUEST_CREATE_SHORTCUT);
        }
    }

    /**
     * Returns true only for created shortcuts and widgets. REQUEST_PICK_SHORTCUT starts a new
     * request, and any code without a case does nothing. Pending placement is reset in every case.
     */
    private boolean completeAdd(PendingAddArguments args) {
        boolean result = false;
        Log.v("completeAdd", "request code =" + args.requestCode);
        switch (args.requestCode) {
            case REQUEST_CREATE_SHORTCUT:
                completeAddShortcut(args.intent, args.container, args.screen, args.cellX, args.cellY);
                result = true;
                break;
            case REQUEST_CREATE_APPWIDGET:
                int appWidgetId = args.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                completeAddAppWidget(appWidgetId, args.container, args.screen, null, null);
                result = true;
                break;
            case REQUEST_PICK_SHORTCUT:
                processShortcut(args.intent);
                break;
        }
        resetAddInfo();
        return result;
    }

    private void completeAddShortcut(Intent data, long container, int screen, int cellX, int cellY) {
        // The created shortcut intent is passed to the service to be shown.
        showShortcut(data);
    }

    /*
     * Asks the launchpad service to show the shortcut
     */
    public void showShortcut(Intent shortcut) {
        // The service reads the created shortcut under the extra "shortcut".
        Intent intent = new Intent("com.galdador.android.launchpad.createshortcut");
        intent.putExtra("shortcut", shortcut);
        intent.setPackage(getPackageName());
        startService(intent);
    }

    View createShortcut(ShortcutInfo info) {
        // The returned view gets its label and icon from the info, with the icon looked up in the
        // shared icon cache.
        BubbleTextView favorite = new BubbleTextView(this);
        favorite.applyFromShortcutInfo(info, mIconCache);
        return favorite;
    }

    /**
     * Since && binds tighter than ||, ACTION_OUTSIDE always dismisses, while ACTION_DOWN dismisses
     * only outside the panel's content area. Dismissing consumes the event.
     */
    public class TouchOutsideListener implements View.OnTouchListener {
        private StatusBarPanel mPanel;

        public TouchOutsideListener(StatusBarPanel panel) {
            mPanel = panel;
        }

        public boolean onTouch(View v, MotionEvent ev) {
            final int action = ev.getAction();
            if (action == MotionEvent.ACTION_OUTSIDE
                    || action == MotionEvent.ACTION_DOWN && !mPanel.isInContentArea((int) ev.getX(), (int) ev.getY())) {
                dismissAndGoHome();
                return true;
            }
            return false;
        }
    }

    private class TaskOrientationEventListener extends OrientationEventListener {
        public TaskOrientationEventListener(Context context, int rate) {
            super(context);
            Log.d(TAG, "TaskOrientationEventListener");
        }

        /**
         * Hysteresis: the orientation changes only when the new reading is at least 75 degrees
         * from the current one, measured the short way around. It then snaps to the nearest
         * multiple of 90. Example: from 0, a reading of 80 gives (125/90)*90 = 90, a reading of 60
         * stays 0, and 350 is only 10 away so it stays 0. From 90, a reading of 330 is 120 away
         * and gives 360%360 = 0.
         */
        public int roundOrientation(int orientation, int orientationHistory) {
            boolean changeOrientation = false;
            if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
                changeOrientation = true;
            } else {
                int dist = Math.abs(orientation - orientationHistory);
                dist = Math.min(dist, 360 - dist);
                changeOrientation = (dist >= 75);
            }
            if (changeOrientation) {
                return ((orientation + 45) / 90 * 90) % 360;
            }
            return orientationHistory;
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Readings while the device lies flat are ignored.
            if (orientation == ORIENTATION_UNKNOWN)
                return;
            // With rotation enabled, the panel and launch-bar children update only when the
            // rounded value changes. Bar children rotate only outside edit mode and when the
            // feature flag allows it.
            if (mOrientation != roundOrientation(orientation, mOrientation) && mEnableLandscape) {
                mOrientation = roundOrientation(orientation, mOrientation);
                mRecentsPanel.orientationChangeUpdate(mOrientation);
                if (!Utilities.EDIT_MODE && Utilities.ENABLE_FLOATMENU_ROTATE)
                    mAppShortCutContainer.rolationChild(mOrientation);
            } else if (!mEnableLandscape) {
                // With rotation disabled, every reading forces 0, so the panel is held upright.
                mOrientation = 0;
                mRecentsPanel.orientationChangeUpdate(mOrientation);
                if (!Utilities.EDIT_MODE && Utilities.ENABLE_FLOATMENU_ROTATE)
                    mAppShortCutContainer.rolationChild(mOrientation);
            }
        }

    }

    /**
     * -1 equals ORIENTATION_UNKNOWN, so the first reading always snaps to a new value.
     */
    private int mOrientation = -1;

    /**
     * Nothing happens when the requested mode is already current. The static flag is set first, so
     * code running during the animation sees the new mode. Entering hides the recents panel, shows
     * the pane and slides the root from mLaunchBarPadding to 0. Leaving shows the panel and slides
     * back. The slide runs whenever the mode changes.
     */
    public void changeMode(boolean changeEditmode, boolean animation) {
        if (changeEditmode != Utilities.EDIT_MODE) {
            Utilities.EDIT_MODE = changeEditmode;
            float alphaFrom, alphaTo;
            int from, to;
            if (changeEditmode) {
                // show edit layout
                mEditLiearLayout.setVisibility(View.VISIBLE);
                alphaFrom = 0.0f;
                alphaTo = 1.0f;
                from = mLaunchBarPadding;
                to = 0;
                mRecentsPanel.setVisibility(View.GONE);
                mAppsCustomizeContent.setVisibility(View.VISIBLE);
            } else {
                mEditLiearLayout.setVisibility(View.VISIBLE);
                alphaFrom = 1.0f;
                alphaTo = 0.0f;
                from = 0;
                to = mLaunchBarPadding;
                mRecentsPanel.setVisibility(View.VISIBLE);
            }
            // Entering edit mode cancels a pending return to full screen. Full screen is applied
            // only outside edit mode.
            if (changeEditmode)
                mHandler.removeMessages(0);
            changeFullScreen(!changeEditmode);
            final TimeInterpolator interpolator;

            interpolator = new DecelerateInterpolator(1.5f);
            final int startLocation = from;
            final int endLocation = to;
            final float finalAlpha = alphaTo;
            final float startAlpha = alphaFrom;

            // The animated value has already passed through the animator's interpolator and goes
            // through the same decelerate curve again. Positions reflect about -10, so the view
            // overshoots by 10 px. Example with padding 1584, entering: distance is 1604, moves
            // from 1584 down to -10, and 1604 ends at -(-20+20) = 0. Leaving: a move of 11 gives
            // -(-11+20) = -9, and 1604 ends at 1584.
            ValueAnimator.AnimatorUpdateListener updateCb = new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float percent = (Float) animation.getAnimatedValue();
                    final float motionPercent = interpolator.getInterpolation(percent);
                    float alpha;
                    int currentFinal;
                    int distance = endLocation - startLocation;
                    distance = Math.abs(distance);
                    int offset = 10;
                    distance += 2 * offset;
                    final int currentMove = Math.round(distance * motionPercent);
                    currentFinal = startLocation - currentMove;
                    if (currentFinal < -offset) {
                        currentFinal = -(currentFinal + 2 * offset);
                    }
                    // Alpha is blended linearly from the start to the final value by the same
                    // curve progress as the slide.
                    alpha = finalAlpha * motionPercent + startAlpha * (1f - motionPercent);

                    mEditLiearLayout.setAlpha(alpha);
                    mRootView.setTranslationY(currentFinal);
                }
            };

            ValueAnimator mDropAnim = new ValueAnimator();
            mDropAnim.setInterpolator(interpolator);
            mDropAnim.setDuration(750);
            mDropAnim.setFloatValues(0f, 1f);
            mDropAnim.addUpdateListener(updateCb);
            // Hiding the pane is checked against the flag at the end, so if the mode flipped back
            // to edit during the animation, the pane stays visible.
            mDropAnim.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    // once leaving edit mode has ended, the pane no longer shows below the bar
                    if (!Utilities.EDIT_MODE)
                        mAppsCustomizeContent.setVisibility(View.GONE);
                }
            });

            // Visibility is set here at once. The update callback rewrites alpha from the first
            // frame on, so only the visibility set here lasts.
            if (changeEditmode) {
                mEditLiearLayout.setVisibility(View.VISIBLE);
                mEditLiearLayout.setAlpha(1f);
                mAppShortCutContainer.rolationChild(0.0f);
                mAppShortCutContainer.removeEditButon();
                mDoneButton.setImageResource(R.drawable.ic_float_done);
            } else {
                mEditLiearLayout.setVisibility(View.INVISIBLE);
                mEditLiearLayout.setAlpha(0.0f);
                mAppShortCutContainer.addEditButton();
                mDoneButton.setImageResource(R.drawable.ic_float_setting);
            }
            // Nudge the launch bar scroll position by one pixel
            mFloatAppListHorizontalScrollView.scrollBy(-1, 0);
            mDropAnim.start();
        }
    }

    /*====================Drag Listener implement============================*/

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        // Drop targets are added per drag and all removed again in onDragEnd. An app-pane icon
        // with the lowest flag bit set shows the uninstall zone. A launch-bar icon shows the
        // remove zone if movable and the uninstall zone if it is a downloaded float app.
        // Launch-bar drags clear DRAG_FROM_APPMENU.
        boolean hideDescription = false;
        Utilities.DRAG_FROM_APPMENU = true;
        if (info instanceof PagedViewIcon) {
            PagedViewIcon icon = (PagedViewIcon) info;
            ApplicationInfo appInfo = (ApplicationInfo) icon.getTag();
            if ((appInfo.getFlag() & 1) != 0) {
                mUninstallZone.setVisibility(View.VISIBLE);
                hideDescription = true;
                mDragController.addDropTarget(mUninstallZone);
            }
        }
        if (source instanceof FloatAppAndShortCutIcon) {
            FloatAppAndShortCutIcon icon = (FloatAppAndShortCutIcon) source;
            if (icon.getMovable()) {
                mRemoveZone.setVisibility(View.VISIBLE);
                mDragController.addDropTarget(mRemoveZone);
                hideDescription = true;
            }
            if (icon.getIsDownLoadApp() && icon.isFloatApp()) {
                mUninstallZone.setVisibility(View.VISIBLE);
                mDragController.addDropTarget(mUninstallZone);
                hideDescription = true;
            }
            Utilities.DRAG_FROM_APPMENU = false;
        }
        if (hideDescription)
            mDescription.setVisibility(View.GONE);

        // Only drags from the app pane relayout the launch bar, so it can make room for a new
        // item.
        if (Utilities.DRAG_FROM_APPMENU)
            mAppShortCutContainer.requestLayout();

        // The pane accepts drops for every drag.
        mDragController.addDropTarget(mAppsCustomizeContent);
    }

    public void syncPage(int type, String packageName, String className) {
        mAppsCustomizeContent.syncPageWithClassName(type, packageName, className);
    }

    /**
     * Undoes onDragStart: restores the description, hides both zones and removes every target
     * added for the drag. Indices are refreshed so the container's order is current after a drop.
     */
    @Override
    public void onDragEnd() {
        mDescription.setVisibility(View.VISIBLE);
        mRemoveZone.setVisibility(View.GONE);
        mUninstallZone.setVisibility(View.GONE);
        mDragController.removeDropTarget(mUninstallZone);
        mDragController.removeDropTarget(mRemoveZone);

        // Call this function to make sure the container refresh
        mAppShortCutContainer.refreshIndex();

        if (Utilities.DRAG_FROM_APPMENU)
            mAppShortCutContainer.requestLayout();

        mDragController.removeDropTarget(mAppsCustomizeContent);
    }

    /**
     * True when the drop target is the remove or the uninstall zone.
     */
    public boolean checkIfHideDragView(View target) {
        if (target == mUninstallZone || target == mRemoveZone)
            return true;
        return false;
    }

    /**
     * The edit bar layout, assigned in setView. changeMode shows, hides and fades it.
     */
    LinearLayout mEditLiearLayout;

    public void changeFullScreen(boolean fullscreen) {
        if (fullscreen) {
            // 0x04000000 is the hidden status bar transient flag
            getWindow().getDecorView().setSystemUiVisibility(0x04000000 | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            // Leaving full screen keeps only the fullscreen layout flag, so the content stays laid
            // out under the status bar while the bar is visible.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * The done button toggles edit mode; changeMode also switches its icon between done and
     * settings.
     */
    @Override
    public void onClick(View v) {
        if (v == mDoneButton) {
            changeMode(!Utilities.EDIT_MODE, true);
        }
    }

    /**
     * Every change to the observed rotation setting refreshes mEnableLandscape.
     */
    public class SettingsContentObserver extends ContentObserver {
        public SettingsContentObserver(Handler handler) {
            super(handler);
        }

        public void onChange(boolean selfChange) {
            getRotationSettings();
        }
    }

    /**
     * Enables or disables the matching float icon in the pane while the pane exists.
     */
    @Override
    public void enableItem(ComponentName cn, boolean enabled) {
        if (mAppsCustomizeContent != null) {
            mAppsCustomizeContent.setFloatIconEnabled(cn, enabled);
        }

    }

    /**
     * Frees the widget id in the host so the host stops tracking that widget.
     */
    public void removeWidget(int id) {
        if (mAppWidgetHost != null)
            mAppWidgetHost.deleteAppWidgetId(id);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // outside edit mode, go back to full screen 3 seconds after the system bars appear
        if (Utilities.EDIT_MODE)
            mHandler.removeMessages(0);
        else {
            // Visibility 0 means no system UI flags are set, so the bars are showing. Earlier
            // messages are removed first, so only the last appearance starts the 3000 ms timer.
            if (visibility == 0) {
                mHandler.removeMessages(0);
                Message msg = mHandler.obtainMessage(0);
                mHandler.sendMessageDelayed(msg, 3000);
            }
        }
    }
}

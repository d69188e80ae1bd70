/*
 * Keeps floating windows on screen: remote float-app services that it binds by package and class
 * name, and app widgets or shortcuts shown in FloatWidgetContainer windows. Requests arrive as
 * start intents, as binder calls that are posted to the main-thread handler, and as broadcasts for
 * configuration changes and in-call show or hide. Two maps hold the open service connections and
 * the widget containers, and every open or close path updates them and then calls
 * checkIfReStartService. Widget sizes come from cell dimensions times the widget's spans, unless a
 * size for that widget id was saved in the FavoriteDBHelper database by onWindowSizeChange. While
 * anything is open, a ten-minute timer sends this service a start intent again.
 */
package com.galdador.android.floatapp.launchpad;

import android.app.Service;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.galdador.android.floatapp.floatwidget.BubbleTextView;
import com.galdador.android.floatapp.floatwidget.FastBitmapDrawable;
import com.galdador.android.floatapp.floatwidget.IconCache;
import com.galdador.android.floatapp.floatwidget.LauncherAppWidgetHost;
import com.galdador.android.floatapp.floatwidget.ShortcutInfo;
import com.galdador.android.floatapp.floatwidget.Utilities;
import com.galdador.android.floatapp.launchpad.draganddrop.DragLayer;
import com.galdador.android.floatapp.recent.RecentsActivity;
import com.galdador.android.pip.common.FloatWidgetContainer;
import com.galdador.android.pip.common.IFloatAppCallBack;
import com.galdador.android.pip.common.IFloatAppService;
import com.galdador.android.pip.common.ILaunchPadCallBack;
import com.galdador.android.pip.common.ILaunchPadService;
import com.galdador.android.pip.common.R;
import com.galdador.android.pip.common.WidgetCloseCallBack;
import com.galdador.android.pip.common.WindowSizeChangedCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaunchPadService extends Service implements WidgetCloseCallBack,WindowSizeChangedCallBack{

	private static final String LOG_TAG = "PipService";
	public static final String INTENT_KEY_PACKAGENAME="packagename"; 
	public static final String INTENT_KEY_CLASSNAME="classname"; 
	public static final String LAUNCHPAD_LAUNCHFLOATAPP_ACTION = "com.galdador.android.launchpad.startfloatapp";
	public static final String LAUNCHPAD_STARTSERVICE = "com.galdador.android.launchpad.startservice";
	public static final String LAUNCHPAD_CLOSEFLOATAPP_ACTION = "com.galdador.android.launchpad.closefloatapp";  
	public static final String LAUNCHPAD_SHOWALLFLOATAPP_ACTION = "com.galdador.android.launchpad.showallfloatapp";  
	public static final String LAUNCHPAD_HIDEALLFLOATAPP_ACTION = "com.galdador.android.launchpad.hideallfloatapp"; 
	public static final String LAUNCHPAD_PASSTOUCHEVETN_ACTION = "com.galdador.android.laucnhpad.passtouchevent";
	public static final String LAUNCHPAD_CONTROL_ACTION = "com.galdador.android.launchpad.control"; 
	
	public static final int SOURCE_TOUCHSCREEN_FROM_NAVIGATIONBAR = 0x10000000;
	private static final String TAG = "PipService";
	
	private LauncherAppWidgetHost mAppWidgetHost;
	private AppWidgetManager mAppWidgetManager;

	private IconCache mIconCache;
	
	final int APPWIDGET_HOST_ID = 2048;

	final RemoteCallbackList<ILaunchPadCallBack> mCallbacks = new RemoteCallbackList<ILaunchPadCallBack>();
	
	int mValue = 0;
	boolean mLaunchPadEnable = false;	
	DragLayer mDragLayer = null;
		
	/**
	 * Open float-app connections, keyed by service class name only; the package name is used just
	 * to build the bind intent.
	 */
	Map<String,PipClientConnection> PipClientConHashMap = new HashMap<String, LaunchPadService.PipClientConnection>();
	/**
	 * Open widget windows keyed by app widget id; entries are added by showAppWidget and removed
	 * by onWidgetClose.
	 */
	Map<Integer,FloatWidgetContainer> mFloatWidgetHashMap = new HashMap<Integer, FloatWidgetContainer>();
		
	/**
	 * Read from a config boolean in onCreate; when true, opening a float app or a widget first
	 * closes all the others.
	 */
	private boolean mOnlyOneFloatAppOnScreen = false;

	/**
	 * Set from the title bar height dimension and added to every cell-based widget height, so the
	 * window's title bar does not take space from the widget.
	 */
	private int mFloatWidgetHeight = 0;
	private int mFloatWidgetWidth = 0;
	
	/**
	 * Replaced in onCreate by the default display's size; the sizing methods read the display
	 * again each time instead.
	 */
	private int mScreenHeight = 1280;
	private int mScreenWidth = 720;
	
	@Override
	public void onCreate() {
		Log.v(LOG_TAG, "onCreate");
		
		// Must be read before anything can open, since both showAppWidget and onServiceConnected
		// consult it.
		mOnlyOneFloatAppOnScreen = getResources().getBoolean(R.bool.config_keep_only_one_floatapp);
		
		IntentFilter filter = new IntentFilter();
		
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(INCALL_SHOW_INTENT);
		filter.addAction(INCALL_CLOSE_INTENT);
		registerReceiver(mBroadcastReceiver, filter);
		
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter1.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter1.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package URI, so this filter only matches them when the scheme
		// is declared; that is why they need a filter apart from the one above.
		filter1.addDataScheme("package");
		registerReceiver(mBroadcastReceiver, filter1);
		
		mAppWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		LauncherApplication app = ((LauncherApplication)getApplication());
	    mAppWidgetHost = app.getWidgetHost();
	    mIconCache = app.getIconCache();
	    
	    mFloatWidgetHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
	    mFloatWidgetWidth = getResources().getDimensionPixelSize(R.dimen.float_widget_width);

	    WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		Display d = w.getDefaultDisplay();
		
		mScreenHeight = d.getHeight();
		mScreenWidth = d.getWidth();  
		
		// Starts the keep-alive timer even with nothing open; the first open or close calls
		// checkIfReStartService, which either reschedules or cancels it.
		mHandler.postDelayed(mUpdateTimer, RESTART_TIME);
	}
	
	/**
	 * Runs on a configuration change so every open widget window is sized and centered again for
	 * the new display and orientation. The keys are copied into a list first so the map may change
	 * during the loop, and each widget has its own try block so one failure does not skip the
	 * rest.
	 */
	protected void refreshView() {
	
		List<Integer> widgetIds = new ArrayList<Integer>(mFloatWidgetHashMap.keySet());
		for(int i=0;i<widgetIds.size();i++)
		{
			int key = widgetIds.get(i);
			try
			{	
				FloatWidgetContainer widget = mFloatWidgetHashMap.get(key);	
				refreshFloatWidget(widget);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Repeats the sizing steps of showAppWidget for a container that already exists, passing true
	 * to setDefaultSize and setLocation where the first layout passes false. For example, with a 4
	 * by 2 span, 80 by 100 pixel cells and a 30 pixel title bar, the default is 320 by 230,
	 * clamped to the screen. With minimum spans of 3 by 1, the lower size limit is 240 by 130.
	 */
	private void refreshFloatWidget(FloatWidgetContainer widgetContainer) {
		
		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		Display d = w.getDefaultDisplay();
		
		int screenHeight = d.getHeight();
		int screenWidth = d.getWidth();  
		int appWidgetId = widgetContainer.getWidgetId();
		
		int actualWidth = getResources().getDimensionPixelSize(R.dimen.workspace_cell_width); 
		int actualHeight = getResources().getDimensionPixelSize(R.dimen.workspace_cell_height);

		// Small screens in portrait use a narrower cell width, so spans map to fewer pixels
		// across.
		if(Utilities.getScreenInch(getApplicationContext())<Utilities.LargeScreen && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			actualWidth = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.workspace_cell_width_port_small);
		}
		
	
		AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
		
		
		int[]mWidgetSpanXY = RecentsActivity.getSpanForWidget(this, appWidgetInfo);    
		int[]mMinSpans =  RecentsActivity.getMinSpanForWidget(this, appWidgetInfo);

		// The lower size limit uses the smaller of the default span and the minimum span, so a
		// widget whose minimum exceeds its default can still shrink to its default.
		int minSpanX = Math.min(mWidgetSpanXY[0], mMinSpans[0]);
		int minSpanY = Math.min(mWidgetSpanXY[1], mMinSpans[1]);
		int defaultWidth = mWidgetSpanXY[0] * actualWidth;

		int defaultHeight = mWidgetSpanXY[1] * actualHeight + mFloatWidgetHeight;
		defaultWidth = Math.min(defaultWidth, screenWidth);
		defaultHeight = Math.min(defaultHeight, screenHeight);
		
		widgetContainer.setFloatWindowMaxMinSize(minSpanX * actualWidth, minSpanY * actualHeight + mFloatWidgetHeight, screenWidth, screenHeight);
			
		FavoriteDBHelper mHelper = new FavoriteDBHelper(this);
		SQLiteDatabase db = mHelper.getReadableDatabase();       
		// The hosted widget view is taken as the first child of the pip_container view;
		// showAppWidget added it with addWidgetView.
		ViewGroup view = (ViewGroup)widgetContainer.findViewById(com.galdador.android.floatapp.recent.R.id.pip_container);
		AppWidgetHostView hostView =  (AppWidgetHostView) view.getChildAt(0);
		
		// In this array, index 2 is the saved width and index 3 the saved height, and -1 means
		// nothing was saved, so the default is used. The saved location is ignored, because the
		// window is always centered.
		int[] size = mHelper.getFloatWidgetSizeAndLocation(db, appWidgetId);

		db.close();
		mHelper.close();
		
		int finalWidth = size[2]==-1?defaultWidth:size[2];
		int finalHeight = size[3]==-1?defaultHeight:size[3];
		
		widgetContainer.setDefaultSize(finalWidth, finalHeight,true);
		
		// Centers the window; with a 720 by 1280 screen and a 320 by 230 window the top-left
		// corner is at 200, 525.
		widgetContainer.setLocation((screenWidth - finalWidth) / 2, (screenHeight - finalHeight) / 2,true);   
		
		// Widgets that cannot resize get their span-based size passed to the host view, so the
		// provider lays out for that size.
		if (appWidgetInfo.resizeMode == AppWidgetProviderInfo.RESIZE_NONE) {
			hostView.updateAppWidgetSize(null, mWidgetSpanXY[0] * actualWidth, mWidgetSpanXY[1] * actualHeight, screenWidth, screenHeight);
		}
		
		widgetContainer.refreshWindowStatus();
	}

	private static final String INCALL_SHOW_INTENT = "acer.intent.action.INCALL_ACTIVITY_SHOW";
    private static final String INCALL_CLOSE_INTENT = "acer.intent.action.INCALL_ACTIVITY_CLOSE";
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			// A missing action would throw here; the system broadcasts registered in onCreate
			// always carry one.
			if(action.equals(Intent.ACTION_CONFIGURATION_CHANGED))
			{
				refreshView();
			}else if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) || action.equals(Intent.ACTION_PACKAGE_REMOVED) || action.equals(Intent.ACTION_PACKAGE_CHANGED) || action.equals(Intent.ACTION_PACKAGE_ADDED))
			{
				// nothing to do for these
			}else if(action.equals(INCALL_SHOW_INTENT))
			{
				// In-call show and close broadcasts hide every float app and widget, then show
				// them again.
				enableAllFloatApp(false);
			}else if(action.equals(INCALL_CLOSE_INTENT))
			{
				enableAllFloatApp(true);
			}
	
		}
	};
	
	@Override
	public void onDestroy() {

		// Kills the remote callback list first, so registered clients get no calls while the
		// service is torn down.
		mCallbacks.kill();
		unregisterReceiver(mBroadcastReceiver);
		
		// Unbinds every float-app connection still held; the map itself is not cleared.
		List<String> serviceNames = new ArrayList<String>(PipClientConHashMap.keySet());
		for(int i=0;i<serviceNames.size();i++)
		{
			unbindService(PipClientConHashMap.get(serviceNames.get(i)));
		}
			
		
		closeAllFloatWidget();
		// after the closes above, which may post it again
		mHandler.removeCallbacks(mUpdateTimer);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only binds whose action is the ILaunchPadService interface's class name get the binder;
		// any other bind gets null.
		if(ILaunchPadService.class.getName().equals(intent.getAction()))
		{
			return mBinder;
		}
		return null;
	}
	
	public LaunchPadService() {
		
	}

	private final ILaunchPadService.Stub mBinder = new ILaunchPadService.Stub() {

        @Override
        public void registerCallback(ILaunchPadCallBack cb) {
            if (cb != null) mCallbacks.register(cb);
        }

        @Override
        public void unregisterCallback(ILaunchPadCallBack cb) {
            if (cb != null) mCallbacks.unregister(cb);
        }

        @Override
        public boolean getLaunchPadVisibility() {
            // Reports false while no drag layer exists.
            return (mDragLayer != null && mDragLayer.getVisibility() == View.VISIBLE);
        }
        // Binder threads hand the work to the main thread, which alone touches the connection map.
        @Override
        public void openPipApplication(final String packageName, final String serviceName) throws RemoteException {
    		
        	mHandler.post(new Runnable() {
        		public void run() {
        			LaunchPadService.this.openPipWindow(packageName, serviceName);
        		}
        	});
        	
        }    
		
		@Override
		public void closePipApplication(final String packageName, final String serviceName) throws RemoteException {
			
			mHandler.post(new Runnable() {
				public void run() {
					LaunchPadService.this.closePipWindow(packageName, serviceName);
				}
			});
		}
    }; 

	
	/**
	 * Dispatches start intents by action to the open, close, show and hide paths. A null intent,
	 * which a sticky restart can deliver, does nothing. The intent sent by the keep-alive timer
	 * matches no branch, so it only keeps the service started. START_STICKY asks the system to
	 * recreate the service if it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		
		if(intent != null)
		{
			String action = intent.getAction();
			String packageName;
			String className;
			if(action.equals(LAUNCHPAD_LAUNCHFLOATAPP_ACTION))
			{
				packageName = intent.getStringExtra(INTENT_KEY_PACKAGENAME);
				className = intent.getStringExtra(INTENT_KEY_CLASSNAME);
				openPipWindow(packageName, className);
			}else if(action.equals(LAUNCHPAD_CLOSEFLOATAPP_ACTION))
			{
				packageName = intent.getStringExtra(INTENT_KEY_PACKAGENAME);
				className = intent.getStringExtra(INTENT_KEY_CLASSNAME);
				closePipWindow(packageName, className);
			}else if(action.equals("com.galdador.android.launchpad.createwidget"))
			{
				// A missing id extra gives -1, which is passed on to showAppWidget unchanged.
				int id = intent.getIntExtra("id", -1);
				String pkg = intent.getStringExtra("package");
				String cls = intent.getStringExtra("class");
				showAppWidget(id, pkg, cls);
			}else if(action.equals("com.galdador.android.launchpad.createshortcut"))
			{
				Intent shortcutIntent = intent.getParcelableExtra("shortcut");
				showShortcut(shortcutIntent);
			}else if(action.equals(LAUNCHPAD_SHOWALLFLOATAPP_ACTION))
			{
				enableAllFloatApp(true);
			}else if(action.equals(LAUNCHPAD_HIDEALLFLOATAPP_ACTION))
			{
				enableAllFloatApp(false);
			}
		}
		
		return START_STICKY;
	}
	
	/**
	 * Shows or hides every open window at once: remote float apps through their service, widget
	 * windows by switching between VISIBLE and GONE. Connections still waiting to bind have no
	 * service and are skipped, so they are not hidden.
	 */
	private void enableAllFloatApp(boolean enable)
	{
		List<String> serviceNames = new ArrayList<String>(PipClientConHashMap.keySet());
		for(int i=0;i<serviceNames.size();i++)
		{
			String key = serviceNames.get(i);
			
			try {
				if(PipClientConHashMap.get(key).getService() != null)
				{
					if(enable)
						PipClientConHashMap.get(key).getService().showPipWindow();
					else
						PipClientConHashMap.get(key).getService().hidePipWindow();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		List<Integer> widgetIds = new ArrayList<Integer>(mFloatWidgetHashMap.keySet());
		for(int i=0;i<widgetIds.size();i++)
		{
			int key = widgetIds.get(i);
			try
			{	
				FloatWidgetContainer widget = mFloatWidgetHashMap.get(key);	
				if(enable)
					widget.setVisibility(View.VISIBLE);
				else
					widget.setVisibility(View.GONE);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Turns a shortcut-install style intent into a BubbleTextView and places it in a new
	 * FloatWidgetContainer. Nothing is added to mFloatWidgetHashMap and no close or size callback
	 * is set, unlike showAppWidget. A shortcut with no target intent yields null and nothing is
	 * shown.
	 */
	private void showShortcut(Intent shortcutIntent) {

		ShortcutInfo appInfo = infoFromShortcutIntent(this, shortcutIntent, null);
		if(appInfo != null)
		{
			final View shortcut = createShortcut(appInfo);
			
			FloatWidgetContainer container = new FloatWidgetContainer(this);

			container.addWidgetView(shortcut);
		}
		
	}
	
	/**
	 * Builds a ShortcutInfo from the standard shortcut extras, returning null when the target
	 * intent extra is absent. The icon comes from the first source that works: an embedded bitmap,
	 * then an icon resource from another package, then fallbackIcon, then the icon cache's default
	 * activity icon, which also sets usingFallbackIcon.
	 */
	public ShortcutInfo infoFromShortcutIntent(Context context, Intent data, Bitmap fallbackIcon) {
			
	        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
	        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
	        Parcelable bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
	
	        if (intent == null) {
	            Log.e(TAG, "Can't construct ShorcutInfo with null intent");
	            return null;
	        }
	
	        Bitmap icon = null;
	        boolean customIcon = false;
	        Intent.ShortcutIconResource iconResource = null;
	
	        // Only an embedded bitmap marks the icon as custom; a resource icon leaves customIcon
	        // false but records iconResource.
	        if (bitmap != null && bitmap instanceof Bitmap) {
	            icon = Utilities.createIconBitmap(new FastBitmapDrawable((Bitmap)bitmap), context);
	            customIcon = true;
	        } else {
	            Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
	            if (extra != null && extra instanceof Intent.ShortcutIconResource) {
	                try {
	                    iconResource = (Intent.ShortcutIconResource) extra;
	                    final PackageManager packageManager = context.getPackageManager();
	                    Resources resources = packageManager.getResourcesForApplication(iconResource.packageName);
	                    // ShortcutIconResource holds a full resource name, so getIdentifier is
	                    // called with null type and package. If the package cannot be found the
	                    // exception is caught, a warning is logged and the icon stays null for the
	                    // fallback below.
	                    final int id = resources.getIdentifier(iconResource.resourceName, null, null);
	                    Drawable drawable = mIconCache.getFullResIcon(resources, id);
	                    icon = Utilities.createIconBitmap(drawable, context);
	                } catch (Exception e) {
	                    Log.w(TAG, "Could not load shortcut icon: " + extra);
	                }
	            }
	        }
	
	        final ShortcutInfo info = new ShortcutInfo();
	
	        if (icon == null) {
	            if (fallbackIcon != null) {
	                icon = fallbackIcon;
	            } else {
	                // Uses the service as the context, not the context argument passed in.
	                icon = Utilities.createIconBitmap(mIconCache.getFullResDefaultActivityIcon(), this);
	                info.usingFallbackIcon = true;
	            }
	        }
	        info.setIcon(icon);
	
	        info.title = name;
	        info.intent = intent;
	        info.customIcon = customIcon;
	        info.iconResource = iconResource;
	
	        return info;
	    }
	
	View createShortcut(ShortcutInfo info) {
	  
	    BubbleTextView favorite = (BubbleTextView) View.inflate(this, R.layout.application, null);
	    favorite.applyFromShortcutInfo(info, mIconCache);

	    return favorite;
	}

	/**
	 * Opens an app widget in a floating window, or if that widget id is already open, just takes
	 * focus away from all float apps and other widgets and gives it to that window. A new window
	 * is built from the host view, gets this service as its close and size callbacks, is sized
	 * like refreshFloatWidget does, is stored under its id and restarts the keep-alive timer.
	 */
	public void showAppWidget(int appWidgetId,String packageName,String className)
	{
		if(mFloatWidgetHashMap.containsKey(appWidgetId))
		{
			removeWindowFocusForAll("");
			removeFloatWidgetFocusForAll(appWidgetId);
			mFloatWidgetHashMap.get(appWidgetId).onFocusChanged(true,-1);
			return;
		}
		
		// In one-window mode every float app (none excepted) and every widget is closed before the
		// new one is built.
		if(mOnlyOneFloatAppOnScreen)
		{
			closeAllFloatApp(null);
			closeAllFloatWidget();
		}
		
		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		Display d = w.getDefaultDisplay();
		
		int screenHeight = d.getHeight();
		int screenWidth = d.getWidth();  
		
		removeWindowFocusForAll("");
		removeFloatWidgetFocusForAll(appWidgetId);

		int actualWidth = getResources().getDimensionPixelSize(R.dimen.workspace_cell_width); 
		int actualHeight = getResources().getDimensionPixelSize(R.dimen.workspace_cell_height);

		if(Utilities.getScreenInch(getApplicationContext())<Utilities.LargeScreen && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			actualWidth = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.workspace_cell_width_port_small);
		}
			
		AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
		
		// The widget host view is created with this service as its context and then bound to the
		// same id and provider info.
		AppWidgetHostView hostView = mAppWidgetHost.createView(this, appWidgetId, appWidgetInfo);
		
		hostView.setAppWidget(appWidgetId, appWidgetInfo);
		
		FloatWidgetContainer container = new FloatWidgetContainer(this);
		
		container.addWidgetView(hostView);
		
		container.setWidgetId(appWidgetId);
		container.setWidgetCloseCallBack(this);
		container.setWidgetIcon(getWidgetIcon(appWidgetInfo.provider, appWidgetInfo.icon));
		
		
		
		int[]mWidgetSpanXY = RecentsActivity.getSpanForWidget(this, appWidgetInfo);    
		int[]mMinSpans =  RecentsActivity.getMinSpanForWidget(this, appWidgetInfo);

		int minSpanX = Math.min(mWidgetSpanXY[0], mMinSpans[0]);
		int minSpanY = Math.min(mWidgetSpanXY[1], mMinSpans[1]);
		int defaultWidth = mWidgetSpanXY[0] * actualWidth;

		int defaultHeight = mWidgetSpanXY[1] * actualHeight + mFloatWidgetHeight;
		defaultWidth = Math.min(defaultWidth, screenWidth);
		defaultHeight = Math.min(defaultHeight, screenHeight);
		
		container.setFloatWindowMaxMinSize(minSpanX * actualWidth, minSpanY * actualHeight + mFloatWidgetHeight,screenWidth,screenHeight);
		// Resize handles are enabled only for widgets that declare a resize mode.
		container.setResizeAble(appWidgetInfo.resizeMode != AppWidgetProviderInfo.RESIZE_NONE);
		
		if (appWidgetInfo.resizeMode == AppWidgetProviderInfo.RESIZE_NONE) {
			hostView.updateAppWidgetSize(null, mWidgetSpanXY[0] * actualWidth, mWidgetSpanXY[1] * actualHeight, screenWidth, screenHeight);
		}
		Log.v("testwidget","defaultWidth="+defaultWidth+", spanXY[0]="+mWidgetSpanXY[0]+"actualWidth="+actualWidth);

		
		FavoriteDBHelper mHelper = new FavoriteDBHelper(this);
		SQLiteDatabase db = mHelper.getReadableDatabase();       
		
		int[] size = mHelper.getFloatWidgetSizeAndLocation(db, appWidgetId);

		db.close();
		mHelper.close();
		
		int finalWidth = size[2]==-1?defaultWidth:size[2];
		int finalHeight = size[3]==-1?defaultHeight:size[3];
		
		// The size callback is set only after the first size is applied, so this initial size is
		// not written to the database by onWindowSizeChange.
		container.setDefaultSize(finalWidth, finalHeight,false);
		container.setSizeChangeCallBack(this);
		
		container.setLocation((screenWidth - finalWidth) / 2, (screenHeight - finalHeight) / 2,false);   
		container.refreshUI();
		
		mFloatWidgetHashMap.put(appWidgetId, container);
		
		// Removes all margins from the pip_container view so the widget fills the window.
		ViewGroup view = (ViewGroup)container.findViewById(com.galdador.android.floatapp.recent.R.id.pip_container);
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) view.getLayoutParams();
		para.setMargins(0, 0, 0, 0);   
		view.setLayoutParams(para);
		checkIfReStartService();
	}
	
	/**
	 * Scales by densityDpi over the 160 dpi baseline; for example 10 dp at 320 dpi gives 20
	 * pixels.
	 */
	public float convertDpToPixel(float dp){
	    Resources resources = getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
	}
	
	/**
	 * Loads the provider's icon from its own package through the icon cache at full resolution.
	 */
	private Drawable getWidgetIcon(ComponentName provider, int iconId) {
		
		String packageName = provider.getPackageName();
		return mIconCache.getFullResIcon(packageName, iconId);
	}
	
	/**
	 * If this service name is already connected, its window is opened again and focused after
	 * focus is taken from the others; if it is still binding, nothing happens. Otherwise every
	 * other float app loses focus, a new connection is bound with BIND_AUTO_CREATE and stored, and
	 * onServiceConnected later opens the window. The map entry is added at once, so a second
	 * request while binding does not bind again.
	 */
	public void openPipWindow(String packageName, String serviceName)
	{
		if(PipClientConHashMap.containsKey(serviceName))
		{
			try {
				if(PipClientConHashMap.get(serviceName).getService() != null)
				{
					removeWindowFocusForAll(serviceName);
					PipClientConHashMap.get(serviceName).getService().openPipWindow();
					PipClientConHashMap.get(serviceName).getService().changeFocus(true);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else
		{
			removeWindowFocusForAll(serviceName);
			
			PipClientConnection con = new PipClientConnection(packageName, serviceName);
			Intent mIntent = new Intent();
			mIntent.setClassName(packageName, serviceName);
			bindService(mIntent, con, BIND_AUTO_CREATE);
			PipClientConHashMap.put(serviceName, con);
			checkIfReStartService();
		}
	}
	
	/**
	 * Sends changeFocus(false) to every connected float app except the one whose service name
	 * matches; a name that matches no key unfocuses them all.
	 */
	private void removeWindowFocusForAll(String serviceName) {
		List<String> serviceNames = new ArrayList<String>(PipClientConHashMap.keySet());
		for(int i=0;i<serviceNames.size();i++)
		{
			String key = serviceNames.get(i);
			if(key.equals(serviceName))
				continue;
			try {
				// connections still binding have no service yet
				if(PipClientConHashMap.get(key).getService() != null)
					PipClientConHashMap.get(key).getService().changeFocus(false);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tells every widget window except the given id that it lost focus; -1 is passed on as the
	 * second argument each time.
	 */
	private void removeFloatWidgetFocusForAll(int widgetId) {
		List<Integer> widgetIds = new ArrayList<Integer>(mFloatWidgetHashMap.keySet());
		for(int i=0;i<widgetIds.size();i++)
		{
			int key = widgetIds.get(i);
			try
			{	
				if(key == widgetId)
					continue;
				FloatWidgetContainer widget = mFloatWidgetHashMap.get(key);	
				widget.onFocusChanged(false,-1);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unregisters the callback, unbinds and drops the connection for this service name; the
	 * package name is not used. An unknown name does nothing.
	 */
	public void closePipWindow(String packageName, String serviceName)
	{
		if(PipClientConHashMap.containsKey(serviceName))
		{
			PipClientConHashMap.get(serviceName).unRegisterCallBack();
			unbindService(PipClientConHashMap.get(serviceName));
			PipClientConHashMap.remove(serviceName);
			checkIfReStartService();
		}
	}
		
	/**
	 * Binding state for one float-app service. onServiceConnected opens its window and registers
	 * mIFloatAppClientCallBack, which lets the remote app close itself through closePipWindow.
	 * Both lifecycle methods first check that the map still holds this exact connection, so a
	 * stale connection does not act on a newer one.
	 */
	class PipClientConnection implements ServiceConnection {
		
		String mPackageName = "";
		String mServiceName = "";
		IFloatAppService mService = null;

		/**
		 * The remote side calls closeFloatApp when it wants its window closed; the close is posted
		 * to the main thread.
		 */
		IFloatAppCallBack mIFloatAppClientCallBack = new IFloatAppCallBack.Stub() {

			@Override
			public void closeFloatApp() throws RemoteException {
				// called on a binder thread
				mHandler.post(new Runnable() {
					public void run() {
						closePipWindow(mPackageName, mServiceName);
					}
				});
			}
		};
		
		public PipClientConnection(String pkgName,String cls)
		{
			mPackageName = pkgName;
			mServiceName = cls;
		}
		public void onServiceConnected(ComponentName className,IBinder service) {
			
			mService = IFloatAppService.Stub.asInterface(service);
			
			try {
				// If this connection was replaced or removed before the bind completed, it unbinds
				// instead of opening a window.
				if(PipClientConHashMap.get(mServiceName) != this)
					unbindService(this);
				else
				{
					mService.openPipWindow();
					mService.registerCallback(mIFloatAppClientCallBack);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			// In one-window mode the newly connected app keeps its place and every other float app
			// and widget is closed.
			if (mOnlyOneFloatAppOnScreen) {
				closeAllFloatApp(this);
				closeAllFloatWidget();
			}
	    }
		/**
		 * On an unexpected disconnect, the current connection unregisters its callback, which may
		 * throw through a dead binder and is caught, and then removes itself from the map. It does
		 * not unbind.
		 */
		public void onServiceDisconnected(ComponentName className) {

			try {
				if(PipClientConHashMap.get(mServiceName) == this)
				{
					mService.unregisterCallback(mIFloatAppClientCallBack);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			mService = null;
			
			if(PipClientConHashMap.get(mServiceName) == this)
			{
				  PipClientConHashMap.remove(mServiceName);
				  checkIfReStartService();
			}
	    }
		
		public IFloatAppService getService() {
			return mService;
		}
		
		public IFloatAppCallBack getFloatAppClientCallBack() {
			return mIFloatAppClientCallBack;
		}
		
		public void unRegisterCallBack()
		{
			try {
				// nothing registered before the service is connected
				if(mService != null)
					mService.unregisterCallback(mIFloatAppClientCallBack);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Called by a widget window when it closes; forgets that id and cancels the timer when nothing
	 * is left open.
	 */
	@Override
	public void onWidgetClose(int widgetId) {

		mFloatWidgetHashMap.remove(widgetId);
		checkIfReStartService();
	}
	
	/**
	 * Closes every widget window through its own close-button path. The keys are copied first so
	 * the map may change during the loop. The size callback is cleared beforehand so no size
	 * reported while closing is saved.
	 */
	public void closeAllFloatWidget()
	{
		List<Integer> widgetIds = new ArrayList<Integer>(mFloatWidgetHashMap.keySet());
		for(int i=0;i<widgetIds.size();i++)
		{
			int key = widgetIds.get(i);
			try
			{	
				FloatWidgetContainer widget = mFloatWidgetHashMap.get(key);	
				widget.setSizeChangeCallBack(null);
				widget.onCloseButtonClick();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Unbinds and forgets every float-app connection except the one given; null closes them all.
	 */
	public void closeAllFloatApp(PipClientConnection exceptFloatAppClientCon)
	{
		List<String> serviceNames = new ArrayList<String>(PipClientConHashMap.keySet());
		for(int i=0;i<serviceNames.size();i++)
		{
			if(PipClientConHashMap.get(serviceNames.get(i)) == exceptFloatAppClientCon)
				continue;
			unbindService(PipClientConHashMap.get(serviceNames.get(i)));
			PipClientConHashMap.remove(serviceNames.get(i));
		}
		
	}
	
	/**
	 * Saves the new size under the widget id; showAppWidget and refreshFloatWidget read it back at
	 * indexes 2 and 3 the next time the widget is sized.
	 */
	@Override
	public void onWindowSizeChange(int widgetId, int width, int height) {
				
		Log.v("widget", "onWindowSizeChange, width="+width+", height="+height);
		FavoriteDBHelper mHelper = new FavoriteDBHelper(this);
		SQLiteDatabase db = mHelper.getReadableDatabase();
		mHelper.saveFloatWidgetSize(db, width, height, widgetId);
		db.close();
		mHelper.close();
		
	}
	
	/**
	 * Ten minutes in milliseconds, as postDelayed expects.
	 */
	private static final int RESTART_TIME = 10*60*1000;
	/**
	 * Created while the service is constructed, so it posts to the main thread, where the maps are
	 * used.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Cancels the timer when no float app or widget is open. Otherwise it removes and reposts the
	 * timer, so the ten-minute wait always starts again from the latest change.
	 */
	public synchronized void checkIfReStartService()
	{
		if(PipClientConHashMap.size() == 0 && mFloatWidgetHashMap.size() == 0)
		{
			mHandler.removeCallbacks(mUpdateTimer);
		}else
		{
			mHandler.removeCallbacks(mUpdateTimer);
			mHandler.postDelayed(mUpdateTimer, RESTART_TIME);
		}
	}
	
	/**
	 * Reposts itself after each run, so it repeats every ten minutes until checkIfReStartService
	 * or onDestroy removes it.
	 */
	private Runnable mUpdateTimer = new Runnable() {
		public void run() {
			   restartService();
			   mHandler.postDelayed(mUpdateTimer, RESTART_TIME);
		}
	};

	/**
	 * Sends an explicit start intent, limited to this package, whose action onStartCommand
	 * ignores; the only effect is a new start request.
	 */
	protected void restartService()
	{
		Intent floatIntent = new Intent(LAUNCHPAD_STARTSERVICE);
		floatIntent.setPackage(getPackageName());
	    startService(floatIntent);
	}
}

/*
 * Exercises LaunchPadService. setUp creates it with the start action, and send() delivers each
 * later intent straight to onStartCommand and idles the main looper so posted work runs.
 * installPlugin makes a FloatAppPluginService answer binds for a component of another package.
 * Opening and closing float apps can then be read from the plugin's window, focus and callback
 * state and from Robolectric's bound and unbound connection lists. Widget and shortcut tests read
 * the floating windows off the shadow window manager and check their layout params against the
 * display size and the stored size. Binder calls run on a thread of their own, as calls from
 * another process would.
 */
package com.galdador.android.floatapp.launchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galdador.android.floatapp.floatwidget.BubbleTextView;
import com.galdador.android.floatapp.floatwidget.ShortcutInfo;
import com.galdador.android.floatapp.stubs.FloatAppPluginService;
import com.galdador.android.pip.common.FloatWidgetContainer;
import com.galdador.android.pip.common.ILaunchPadCallBack;
import com.galdador.android.pip.common.ILaunchPadService;
import com.galdador.android.pip.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchPadServiceTest {

	/**
	 * Both plugin services are installed under this one package with different classes.
	 */
	private static final String PLUGIN_PACKAGE = "com.example.floatnotes";

	private Application mApp;
	private LaunchPadService mService;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		// The start action with startId 1; send() uses 2 for later commands.
		mService = Robolectric.buildService(LaunchPadService.class, serviceIntent(LaunchPadService.LAUNCHPAD_STARTSERVICE))
				.create().startCommand(0, 1).get();
	}

	private Intent serviceIntent(String action) {
		// Setting the package makes every intent explicit to this app.
		return new Intent(action).setPackage(mApp.getPackageName());
	}

	private void send(Intent intent) {
		// Calling onStartCommand directly skips the controller; the idle runs whatever the command
		// posts, such as delivering a service connection.
		mService.onStartCommand(intent, 0, 2);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent floatAppIntent(String action, String cls) {
		return serviceIntent(action).putExtra(LaunchPadService.INTENT_KEY_PACKAGENAME, PLUGIN_PACKAGE)
				.putExtra(LaunchPadService.INTENT_KEY_CLASSNAME, cls);
	}

	/** Installs a float-app plugin (another app) and lets the platform bind to it. */
	private FloatAppPluginService installPlugin(String cls) {
		// The plugin runs in this process; LaunchPadService only reaches it through the binder
		// handed out below.
		FloatAppPluginService plugin = Robolectric.buildService(FloatAppPluginService.class).create().get();
		ComponentName component = new ComponentName(PLUGIN_PACKAGE, cls);
		ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
		pm.addServiceIfNotPresent(component);
		pm.addIntentFilterForService(component, new IntentFilter(LaunchPadDefine.ACTION_PICK_RESPLUGIN));
		// A bind whose intent matches this component-only intent gets the plugin's binder, so
		// LaunchPadService talks to the plugin as it would to another app.
		shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component,
				plugin.onBind(new Intent()));
		return plugin;
	}

	private List<FloatWidgetContainer> windows() {
		// The shadow window manager keeps every view added as a window; only FloatWidgetContainer
		// views are returned, in the order added.
		ShadowWindowManagerImpl wm = Shadow.extract(mApp.getSystemService(Context.WINDOW_SERVICE));
		List<FloatWidgetContainer> out = new ArrayList<FloatWidgetContainer>();
		for (View v : wm.getViews())
			if (v instanceof FloatWidgetContainer)
				out.add((FloatWidgetContainer) v);
		return out;
	}

	private static WindowManager.LayoutParams params(View window) {
		return (WindowManager.LayoutParams) window.getLayoutParams();
	}

	private static View content(FloatWidgetContainer window) {
		// The floated content is the first child of pip_container: an AppWidgetHostView for
		// widgets, a BubbleTextView for shortcuts.
		return ((ViewGroup) window.findViewById(R.id.pip_container)).getChildAt(0);
	}

	/** A widget bound to the app's host and put on the launch bar, as a drop on the bar leaves it. */
	private int addWidgetToLaunchBar() {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
		// These sizes lead to the window sizes asserted in the widget tests, 2 x 1 cells at first.
		info.minWidth = 100;
		info.minHeight = 40;
		info.minResizeWidth = 50;
		info.minResizeHeight = 40;
		info.resizeMode = AppWidgetProviderInfo.RESIZE_BOTH;
		info.icon = android.R.drawable.ic_menu_today;
		AppWidgetManager manager = AppWidgetManager.getInstance(mApp);
		shadowOf(manager).addInstalledProvider(info);
		shadowOf(manager).setAllowedToBindAppWidgets(true);
		// The id is allocated on the app's own widget host, the LauncherApplication the service
		// runs in.
		int id = ((LauncherApplication) mApp).getWidgetHost().allocateAppWidgetId();
		// Binding must be granted, or the test stops here.
		assertTrue(manager.bindAppWidgetIdIfAllowed(id, info.provider));

		// The row matches what a drop on the bar stores: type 1, index 0 and the widget id.
		FavoriteDBHelper helper = new FavoriteDBHelper(mApp);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(FavoriteDBHelper.Favorites.PACKAGENAME, info.provider.getPackageName());
		values.put(FavoriteDBHelper.Favorites.CLASSNAME, info.provider.getClassName());
		values.put(FavoriteDBHelper.Favorites.ITEM_TYPE, 1);
		values.put(FavoriteDBHelper.Favorites.LIST_INDEX, 0);
		values.put(FavoriteDBHelper.Favorites.APPWIDGET_ID, id);
		helper.insert(db, values);
		db.close();
		helper.close();
		return id;
	}

	private Intent widgetIntent(int id) {
		// The package and class extras name the same provider the row was stored with.
		return serviceIntent("com.galdador.android.launchpad.createwidget").putExtra("id", id)
				.putExtra("package", "com.example.clock").putExtra("class", "com.example.clock.ClockWidget");
	}

	private int[] storedSize(int id) {
		FavoriteDBHelper helper = new FavoriteDBHelper(mApp);
		SQLiteDatabase db = helper.getReadableDatabase();
		// Entries 2 and 3 are read as width and height.
		int[] size = helper.getFloatWidgetSizeAndLocation(db, id);
		db.close();
		helper.close();
		return size;
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Each event gets a fresh down time and goes to the view itself, so x and y are local to
		// that view and no parent sees them.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void assertCentred(View window, int width, int height) {
		int screenWidth = window.getContext().getResources().getDisplayMetrics().widthPixels;
		int screenHeight = window.getContext().getResources().getDisplayMetrics().heightPixels;
		WindowManager.LayoutParams p = params(window);
		assertEquals(width, p.width);
		assertEquals(height, p.height);
		// Centring uses integer halves: on a 320 px wide screen a 140 px window sits at x 90.
		assertEquals((screenWidth - width) / 2, p.x);
		assertEquals((screenHeight - height) / 2, p.y);
	}

	// Open float apps by intent, focus moves to the newest, close by intent
	@Test
	public void floatAppOpensTakesFocusAndClosesByIntent() {
		FloatAppPluginService notes = installPlugin("com.example.floatnotes.NotesService");
		FloatAppPluginService calc = installPlugin("com.example.floatnotes.CalcService");

		// Launching binds the plugin, which opens its window, takes focus and gets one callback
		// registered.
		send(floatAppIntent(LaunchPadService.LAUNCHPAD_LAUNCHFLOATAPP_ACTION, "com.example.floatnotes.NotesService"));
		assertTrue(notes.isWindowOpen());
		assertTrue(notes.isFocused());
		assertEquals(1, notes.getCallbackCount());

		send(floatAppIntent(LaunchPadService.LAUNCHPAD_LAUNCHFLOATAPP_ACTION, "com.example.floatnotes.CalcService"));
		// Focus moves to the newest float app.
		assertTrue(calc.isFocused());
		assertFalse(notes.isFocused());
		// config_keep_only_one_floatapp is false: the first one stays bound
		assertTrue(notes.isWindowOpen());
		assertTrue(shadowOf(mApp).getUnboundServiceConnections().isEmpty());

		// opening the first again focuses it without a second bind
		send(floatAppIntent(LaunchPadService.LAUNCHPAD_LAUNCHFLOATAPP_ACTION, "com.example.floatnotes.NotesService"));
		assertTrue(notes.isFocused());
		assertFalse(calc.isFocused());
		// Reopening reuses the existing connection: still two bound, no third.
		assertEquals(2, shadowOf(mApp).getBoundServiceConnections().size());

		send(floatAppIntent(LaunchPadService.LAUNCHPAD_CLOSEFLOATAPP_ACTION, "com.example.floatnotes.NotesService"));
		// Closing unbinds the plugin and drops its callback, while the other app keeps its own.
		assertEquals(0, notes.getCallbackCount());
		assertEquals(1, shadowOf(mApp).getUnboundServiceConnections().size());
		assertEquals(1, calc.getCallbackCount());
	}

	/** A device whose resource overlay sets config_keep_only_one_floatapp. */
	@Implements(Resources.class)
	public static class KeepOnlyOneOverlay extends ShadowResources {
		/**
		 * Needed by reflector to call the real method on this instance.
		 */
		@RealObject
		private Resources mReal;

		@Implementation
		protected boolean getBoolean(int id) {
			// Reports true for this one flag and passes every other id on to the real method.
			return id == R.bool.config_keep_only_one_floatapp
					|| reflector(ResourcesReflector.class, mReal).getBoolean(id);
		}

		@ForType(Resources.class)
		interface ResourcesReflector {
			@Direct
			boolean getBoolean(int id);
		}
	}

	// With config_keep_only_one_floatapp, opening a second float app closes the first
	@Test
	@Config(shadows = KeepOnlyOneOverlay.class)
	public void keepOnlyOneFloatAppClosesTheOthers() {
		FloatAppPluginService notes = installPlugin("com.example.floatnotes.NotesService");
		FloatAppPluginService calc = installPlugin("com.example.floatnotes.CalcService");
		// A fresh service is built, and send() uses it from here on.
		mService = Robolectric.buildService(LaunchPadService.class, serviceIntent(LaunchPadService.LAUNCHPAD_STARTSERVICE))
				.create().startCommand(0, 1).get();

		send(floatAppIntent(LaunchPadService.LAUNCHPAD_LAUNCHFLOATAPP_ACTION, "com.example.floatnotes.NotesService"));
		send(floatAppIntent(LaunchPadService.LAUNCHPAD_LAUNCHFLOATAPP_ACTION, "com.example.floatnotes.CalcService"));
		// the first one is unbound, the second stays open
		assertEquals(1, shadowOf(mApp).getUnboundServiceConnections().size());
		// the platform's part: with no client left, the first is unbound and destroyed
		notes.onUnbind(new Intent());
		notes.onDestroy();
		// Only calc is left open, with its callback.
		assertFalse(notes.isWindowOpen());
		assertTrue(calc.isWindowOpen());
		assertEquals(1, calc.getCallbackCount());
	}

	// The plugin's own close comes back through its callback and unbinds it
	@Test
	public void pluginsOwnCloseUnbindsItAndAllowsReopening() throws Exception {
		FloatAppPluginService notes = installPlugin("com.example.floatnotes.NotesService");
		send(floatAppIntent(LaunchPadService.LAUNCHPAD_LAUNCHFLOATAPP_ACTION, "com.example.floatnotes.NotesService"));

		// The plugin closes itself from another thread, as a binder call would arrive; the idle
		// then runs what the service posted.
		onBinderThread(notes::closeFloatApp);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(notes.isWindowOpen());
		assertEquals(0, notes.getCallbackCount());
		// The service unbinds it in response.
		assertEquals(1, shadowOf(mApp).getUnboundServiceConnections().size());

		// bound again, so it registers again
		send(floatAppIntent(LaunchPadService.LAUNCHPAD_LAUNCHFLOATAPP_ACTION, "com.example.floatnotes.NotesService"));
		assertTrue(notes.isWindowOpen());
		// The fresh bind registers one new callback.
		assertEquals(1, notes.getCallbackCount());
	}

	// The ILaunchPadService binder
	@Test
	public void binderRegistersCallbacksAndOpensAndClosesFloatApps() throws Exception {
		// An unrelated action gets no binder; the interface's name as action gets one.
		assertNull(mService.onBind(new Intent("some.other.action")));
		ILaunchPadService binder = ILaunchPadService.Stub.asInterface(
				mService.onBind(new Intent(ILaunchPadService.class.getName())));
		// An empty callback stub is enough to be counted among the registered callbacks.
		ILaunchPadCallBack callBack = new ILaunchPadCallBack.Stub() {};
		binder.registerCallback(callBack);
		assertEquals(1, mService.mCallbacks.getRegisteredCallbackCount());
		assertFalse(binder.getLaunchPadVisibility());

		FloatAppPluginService notes = installPlugin("com.example.floatnotes.NotesService");
		// another process's calls come on a binder thread; the connections change on the main one
		onBinderThread(() -> binder.openPipApplication(PLUGIN_PACKAGE, "com.example.floatnotes.NotesService"));
		// Right after the remote call nothing is connected yet; the open is carried out on the
		// main thread when its looper next runs.
		assertTrue(mService.PipClientConHashMap.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(notes.isWindowOpen());
		assertEquals(1, notes.getCallbackCount());

		onBinderThread(() -> binder.closePipApplication(PLUGIN_PACKAGE, "com.example.floatnotes.NotesService"));
		// Likewise the close has not run yet: the connection stays in the map until the looper
		// idles.
		assertEquals(1, mService.PipClientConHashMap.size());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notes.getCallbackCount());
		assertEquals(1, shadowOf(mApp).getUnboundServiceConnections().size());

		binder.unregisterCallback(callBack);
		// Unregistering brings the count back to 0.
		assertEquals(0, mService.mCallbacks.getRegisteredCallbackCount());
	}

	interface RemoteCall {
		void run() throws Exception;
	}

	/** Makes the call on a thread of its own and waits for it. */
	private static void onBinderThread(RemoteCall call) throws Exception {
		// A one-slot array carries the exception out, since the lambda can only capture
		// effectively final locals.
		Exception[] failure = new Exception[1];
		Thread thread = new Thread(() -> {
			try {
				call.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		thread.start();
		// join makes the caller wait until the call has returned, so the failure, if any, is
		// rethrown on the test thread before any assertion runs.
		thread.join();
		if (failure[0] != null)
			throw failure[0];
	}

	// A widget floats at its span size, centred; a corner drag is stored; close removes it
	@Test
	public void widgetFloatsResizesIsStoredAndCloses() {
		int id = addWidgetToLaunchBar();
		send(widgetIntent(id));

		// One window for the widget.
		assertEquals(1, windows().size());
		FloatWidgetContainer window = windows().get(0);
		assertTrue(content(window) instanceof AppWidgetHostView);
		assertEquals(id, ((AppWidgetHostView) content(window)).getAppWidgetId());
		// The title bar shows the provider's icon.
		assertNotNull(((android.widget.ImageView) window.findViewById(R.id.ap_icon)).getDrawable());
		// portrait, small screen: 2 x 1 cells of 70 x 100 px, plus the 32 px title bar
		assertCentred(window, 140, 132);

		// a second request for the same widget makes no second window
		send(widgetIntent(id));
		assertEquals(1, windows().size());

		View corner = window.findViewById(R.id.corner);
		// From (200, 200) down to (260, 250) up is 60 by 50, giving 140 + 60 = 200 wide and 132 +
		// 50 = 182 high.
		touch(corner, MotionEvent.ACTION_DOWN, 200, 200);
		touch(corner, MotionEvent.ACTION_MOVE, 230, 220);
		touch(corner, MotionEvent.ACTION_UP, 260, 250);
		assertEquals(200, params(window).width);
		assertEquals(182, params(window).height);
		// The new size is stored at once, while the window is still open.
		int[] stored = storedSize(id);
		assertEquals(200, stored[2]);
		assertEquals(182, stored[3]);

		// the corner never goes below the widget's minimum size
		touch(corner, MotionEvent.ACTION_DOWN, 200, 200);
		touch(corner, MotionEvent.ACTION_UP, 0, 0);
		assertEquals(70, params(window).width);
		assertEquals(132, params(window).height);

		// dragging the title bar moves the window
		int x = params(window).x, y = params(window).y;
		// The window moves by the finger's offset: 10 right, 20 down.
		View titleBar = window.findViewById(R.id.title_bar);
		touch(titleBar, MotionEvent.ACTION_DOWN, 5, 5);
		touch(titleBar, MotionEvent.ACTION_MOVE, 15, 25);
		assertEquals(x + 10, params(window).x);
		assertEquals(y + 20, params(window).y);

		// The close button removes the window once the main looper runs.
		window.findViewById(R.id.close_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(windows().isEmpty());

		// reopened, it takes the stored size
		send(widgetIntent(id));
		assertEquals(1, windows().size());
		// Reopened at the last stored size, 70 x 132 after the shrink, and centred again rather
		// than at its moved place.
		assertCentred(windows().get(0), 70, 132);
	}

	// A configuration change lays the widget out again for the new orientation
	@Test
	public void configurationChangeRefreshesFloatingWidget() {
		int id = addWidgetToLaunchBar();
		send(widgetIntent(id));
		FloatWidgetContainer window = windows().get(0);
		View hostView = content(window);

		// Switches the configuration to landscape; the broadcast then tells the service.
		RuntimeEnvironment.setQualifiers("+land");
		mApp.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();

		// landscape: 2 x 1 cells of 80 x 100 px, nothing stored for landscape yet
		assertCentred(window, 160, 132);
		// The same host view, laid out again rather than recreated.
		assertEquals(hostView, content(window));

		// opened after the rotation, it is centred on the rotated screen
		window.findViewById(R.id.close_button).performClick();
		send(widgetIntent(id));
		// Reopened, it takes the landscape size, centred on the rotated screen.
		assertCentred(windows().get(0), 160, 132);
	}

	// A shortcut floats with its name and its icon, from a bitmap or an icon resource
	@Test
	public void shortcutFloatsWithBitmapOrResourceIcon() {
		Intent target = new Intent(Intent.ACTION_VIEW).setClassName("com.example.maps", "com.example.maps.Home");
		// Two shortcut intents for one target, one with a bitmap icon and one with an icon
		// resource.
		Intent bitmapShortcut = new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Home")
				.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
		Intent resourceShortcut = new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Work")
				.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mApp, R.drawable.ic_launcher));

		send(serviceIntent("com.galdador.android.launchpad.createshortcut").putExtra("shortcut", bitmapShortcut));
		send(serviceIntent("com.galdador.android.launchpad.createshortcut").putExtra("shortcut", resourceShortcut));

		List<FloatWidgetContainer> windows = windows();
		// Each shortcut gets its own window, in the order sent.
		assertEquals(2, windows.size());
		BubbleTextView first = (BubbleTextView) content(windows.get(0));
		BubbleTextView second = (BubbleTextView) content(windows.get(1));
		assertEquals("Home", first.getText().toString());
		// A bitmap icon is marked custom.
		assertTrue(((ShortcutInfo) first.getTag()).customIcon);
		assertEquals("Work", second.getText().toString());
		ShortcutInfo info = (ShortcutInfo) second.getTag();
		// A resolvable icon resource means no fallback icon.
		assertFalse(info.usingFallbackIcon);
		assertEquals(target, info.intent);
		// Index 1 of getCompoundDrawables is the top drawable, the icon above the label.
		assertNotNull(first.getCompoundDrawables()[1]);
		assertNotNull(second.getCompoundDrawables()[1]);
	}

	// Hide and show every floating window, by intent and by the in-call broadcasts
	@Test
	public void hideAndShowAllFloatingWindows() {
		FloatAppPluginService notes = installPlugin("com.example.floatnotes.NotesService");
		send(floatAppIntent(LaunchPadService.LAUNCHPAD_LAUNCHFLOATAPP_ACTION, "com.example.floatnotes.NotesService"));
		send(widgetIntent(addWidgetToLaunchBar()));
		// windows() returns only FloatWidgetContainer views, so index 0 is the widget's window.
		FloatWidgetContainer widget = windows().get(0);

		// Hiding asks the float app to hide its window and sets the widget's window to GONE.
		send(serviceIntent(LaunchPadService.LAUNCHPAD_HIDEALLFLOATAPP_ACTION));
		assertFalse(notes.isWindowShown());
		assertEquals(View.GONE, widget.getVisibility());
		send(serviceIntent(LaunchPadService.LAUNCHPAD_SHOWALLFLOATAPP_ACTION));
		assertTrue(notes.isWindowShown());
		assertEquals(View.VISIBLE, widget.getVisibility());

		// The in-call broadcasts do the same, sent with the actions the service registered for.
		mApp.sendBroadcast(new Intent(inCallAction("INCALL_ACTIVITY_SHOW")));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(notes.isWindowShown());
		assertEquals(View.GONE, widget.getVisibility());
		mApp.sendBroadcast(new Intent(inCallAction("INCALL_ACTIVITY_CLOSE")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(notes.isWindowShown());
		assertEquals(View.VISIBLE, widget.getVisibility());
	}

	/** The in-call action the service registered for, as the platform's receiver record holds it. */
	private String inCallAction(String suffix) {
		// Searches every registered receiver's filter for an action ending in the suffix, and
		// fails with the suffix as message when none is found.
		for (ShadowApplication.Wrapper wrapper : shadowOf(mApp).getRegisteredReceivers()) {
			for (int i = 0; i < wrapper.getIntentFilter().countActions(); i++) {
				if (wrapper.getIntentFilter().getAction(i).endsWith(suffix))
					return wrapper.getIntentFilter().getAction(i);
			}
		}
		throw new AssertionError(suffix);
	}

	// While windows float, the service restarts itself every ten minutes with an explicit intent
	@Test
	public void floatingServiceRestartsItselfWithExplicitIntent() {
		installPlugin("com.example.floatnotes.NotesService");
		send(floatAppIntent(LaunchPadService.LAUNCHPAD_LAUNCHFLOATAPP_ACTION, "com.example.floatnotes.NotesService"));
		// Drains the services started so far, so the next one popped can only come from the timer.
		while (shadowOf(mApp).getNextStartedService() != null) { }

		// Advancing ten minutes fires the restart.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		Intent restart = shadowOf(mApp).getNextStartedService();
		// The restart uses the start action and this app's package, which makes it explicit.
		assertEquals(LaunchPadService.LAUNCHPAD_STARTSERVICE, restart.getAction());
		assertEquals(mApp.getPackageName(), restart.getPackage());
	}
}

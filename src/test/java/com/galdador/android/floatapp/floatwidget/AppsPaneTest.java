/*
 * Exercises the apps pane end to end inside Robolectric. setUp registers a plugin service, a
 * shortcut-creating activity and a widget provider through the package manager and
 * AppWidgetManager shadows; each test starts RecentsActivity, waits for the pane to list them and
 * enters edit mode with the done button. Gestures are MotionEvents dispatched to the decor view at
 * window coordinates while the main looper is advanced by hand. Outcomes are read back from the
 * launch-bar database rows, the bar's child icons and the pane items' enabled state, and platform
 * screens are answered with ShadowActivity.receiveResult.
 */
package com.galdador.android.floatapp.floatwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdador.android.floatapp.launchpad.FavoriteDBHelper;
import com.galdador.android.floatapp.launchpad.FloatAppAndShortCutIcon;
import com.galdador.android.floatapp.launchpad.LaunchPadDefine;
import com.galdador.android.floatapp.launchpad.LaunchPadService;
import com.galdador.android.floatapp.recent.R;
import com.galdador.android.floatapp.recent.RecentsActivity;
import com.galdador.android.pip.common.FloatWidgetContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The apps pane from RecentsActivity's toggle intent: edit mode, then a real long press on a pane
 * item and a drag onto the launch bar; the platform's answers come back as activity results.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsPaneTest {
    /**
     * A plugin service, a widget provider, that provider's configure activity and a
     * shortcut-creating activity, each in a package other than the app's.
     */
    private static final ComponentName PLUGIN = new ComponentName("com.example.notes", "com.example.notes.NotesService");
    private static final ComponentName CLOCK = new ComponentName("com.example.clock", "com.example.clock.ClockProvider");
    private static final ComponentName CLOCK_SETUP = new ComponentName("com.example.clock", "com.example.clock.Setup");
    private static final ComponentName DIRECT_DIAL = new ComponentName("com.example.dialer", "com.example.dialer.DirectDial");

    private Application mApp;
    /**
     * Used to add and remove providers, allow or refuse binding, and bind ids as the platform
     * would.
     */
    private ShadowAppWidgetManager mWidgets;
    private RecentsActivity mActivity;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        installPlugin(PLUGIN, "Notes");
        // a shortcut provider
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(DIRECT_DIAL);
        // The ACTION_CREATE_SHORTCUT filter is what makes this activity a shortcut provider.
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(DIRECT_DIAL,
                new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        mWidgets = shadowOf(AppWidgetManager.getInstance(mApp));
        // No configure activity, so a bind needs no further screen.
        mWidgets.addInstalledProvider(provider(CLOCK, "Clock", null));
    }

    /** A float-app plugin: a service of another app answering the plugin action. */
    private void installPlugin(ComponentName cn, String label) {
        ServiceInfo service = new ServiceInfo();
        service.packageName = cn.getPackageName();
        service.name = cn.getClassName();
        // nonLocalizedLabel is the label the pane shows, as the first test checks.
        service.nonLocalizedLabel = label;
        service.applicationInfo = new android.content.pm.ApplicationInfo();
        service.applicationInfo.packageName = cn.getPackageName();
        shadowOf(mApp.getPackageManager()).addOrUpdateService(service);
        // This filter is what lets a query for ACTION_PICK_RESPLUGIN find the service.
        shadowOf(mApp.getPackageManager()).addIntentFilterForService(cn,
                new IntentFilter(LaunchPadDefine.ACTION_PICK_RESPLUGIN));
    }

    private static AppWidgetProviderInfo provider(ComponentName cn, String label, ComponentName configure) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = cn;
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = cn.getPackageName();
        info.providerInfo.name = cn.getClassName();
        info.providerInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.label = label;
        info.configure = configure;
        info.minWidth = 100;
        info.minHeight = 100;
        return info;
    }

    /** Starts the activity with its toggle intent and switches to edit mode with the done button. */
    private void startInEditMode() {
        mActivity = Robolectric.buildActivity(RecentsActivity.class,
                new Intent(RecentsActivity.TOGGLE_RECENTS_INTENT)).setup().get();
        // The pane fills from worker threads, so the activity is settled until all three items
        // exist.
        settle(() -> paneItem(PLUGIN) != null && paneItem(CLOCK) != null && paneItem(DIRECT_DIAL) != null);
        tap(mActivity.findViewById(R.id.done));
        settle();
        // Fails early if edit mode did not bring the pane up.
        assertEquals(View.VISIBLE, pane().getVisibility());
    }

    /** Runs the main looper and lets the loaders' worker threads finish, until done holds. */
    private void settle(BooleanSupplier done) {
        // At least 20 rounds even when done already holds, at most 500; each round advances the
        // looper 250 ms and sleeps 10 ms of real time for worker threads. If done never holds the
        // loop just ends and the asserts that follow report it.
        for (int i = 0; i < 500 && (i < 20 || !done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure.
                throw new AssertionError(e);
            }
        }
    }

    private void settle() {
        // Exactly 20 rounds, five seconds of looper time.
        settle(() -> true);
    }

    private AppsCustomizePagedView pane() {
        return (AppsCustomizePagedView) mActivity.findViewById(R.id.apps_customize_pane_content);
    }

    private ViewGroup bar() {
        return (ViewGroup) mActivity.findViewById(R.id.shortcut_container);
    }

    /** The pane item whose tag names the component. */
    private TextView paneItem(ComponentName cn) {
        List<View> found = new ArrayList<View>();
        collect(pane(), found);
        for (View v : found) {
            Object tag = v.getTag();
            // && binds before ||: a float app matches on its ApplicationInfo's component, a widget
            // on its provider, a shortcut provider only on its activity's class name.
            if (tag instanceof ApplicationInfo && ((ApplicationInfo) tag).getComponentName().equals(cn)
                    || tag instanceof AppWidgetProviderInfo && ((AppWidgetProviderInfo) tag).provider.equals(cn)
                    || tag instanceof ResolveInfo && ((ResolveInfo) tag).activityInfo.name.equals(cn.getClassName())) {
                // The first match in a depth-first walk wins.
                return (TextView) v;
            }
        }
        return null;
    }

    private static void collect(View v, List<View> out) {
        // Pre-order: the root first, then each child's subtree in child order.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static int[] centre(View v) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        // Integer halves, so a 101-pixel width puts the centre 50 pixels in.
        return new int[] {loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    private void touch(int action, int[] at, long down) {
        // All events of one gesture share its down time; event time is now, meta state none.
        MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        // Dispatched at the top, so the activity's own touch routing picks the view.
        mActivity.getWindow().getDecorView().dispatchTouchEvent(ev);
        ev.recycle();
        // 20 ms of looper time after each event lets the handlers it posted run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void tap(View v) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, centre(v), down);
        // Down and up only 20 ms of looper time apart, well under the long-press timeout.
        touch(MotionEvent.ACTION_UP, centre(v), down);
    }

    /** A long press on the view, then a drag to the point, then the release. */
    private void longPressAndDrag(View v, int[] to) {
        int[] from = centre(v);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, from, down);
        // Holding for the long-press timeout plus 200 ms lets the long press fire before the first
        // move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        for (int i = 1; i <= 10; i++) {
            // Ten even steps by integer arithmetic: from x 100 to 300 the moves go 120, 140 and so
            // on up to 300.
            touch(MotionEvent.ACTION_MOVE, new int[] {from[0] + (to[0] - from[0]) * i / 10,
                    from[1] + (to[1] - from[1]) * i / 10}, down);
        }
        touch(MotionEvent.ACTION_UP, to, down);
        // Twenty settle rounds give the drop's follow-up work time to run.
        settle();
    }

    /** A swipe across two thirds of the pane, to the left (direction 1) or to the right (-1). */
    private void swipe(int direction) {
        int[] at = centre(pane());
        // Worked: a pane 900 wide gives a third of 300; direction 1 starts at centre + 300 and
        // moves 60 a step to centre - 300.
        int third = pane().getWidth() / 3 * direction;
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, new int[] {at[0] + third, at[1]}, down);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, new int[] {at[0] + third - 2 * third * i / 10, at[1]}, down);
        }
        touch(MotionEvent.ACTION_UP, new int[] {at[0] - third, at[1]}, down);
        settle();
    }

    /** The start of the launch bar's first slot: a drop there stores the item at index 0. */
    private int[] firstSlot() {
        int[] loc = centre(bar());
        int[] barLoc = new int[2];
        bar().getLocationInWindow(barLoc);
        // x is the bar's left edge plus its left padding and 4 px, y the bar's vertical centre.
        return new int[] {barLoc[0] + bar().getPaddingLeft() + 4, loc[1]};
    }

    /** Launch-bar rows as "type package/class index widgetId". */
    private List<String> rows() {
        // A new helper and readable database on each call, closed again, so each call sees what
        // the app has written so far.
        FavoriteDBHelper helper = new FavoriteDBHelper(mApp);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = helper.getAllItems(db);
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            // Columns by index: 4 type, 1 package, 2 class, 3 index, 8 widget id; a widget at slot
            // 0 bound as id 5 reads "1 pkg/cls 0 5".
            rows.add(c.getInt(4) + " " + c.getString(1) + "/" + c.getString(2) + " " + c.getInt(3) + " " + c.getInt(8));
        }
        c.close();
        db.close();
        return rows;
    }

    private String row(ComponentName cn) {
        for (String row : rows()) {
            // The first row holding the flattened component, package/class, is returned; null when
            // none does.
            if (row.contains(cn.flattenToString())) {
                return row;
            }
        }
        return null;
    }

    /** Where each bar icon stands, in the bar's order of children. */
    private List<Integer> barSlots() {
        List<Integer> slots = new ArrayList<Integer>();
        for (int i = 0; i < bar().getChildCount(); i++) {
            // One x per child, so an icon that moved shows up as a changed list.
            slots.add(((FloatAppAndShortCutIcon) bar().getChildAt(i)).getLocationX());
        }
        return slots;
    }

    private FloatAppAndShortCutIcon barIcon(ComponentName cn) {
        for (int i = 0; i < bar().getChildCount(); i++) {
            FloatAppAndShortCutIcon icon = (FloatAppAndShortCutIcon) bar().getChildAt(i);
            // Matched on package and class, so the same component twice returns the first child.
            if (cn.getPackageName().equals(icon.getPackageName()) && cn.getClassName().equals(icon.getClassName())) {
                return icon;
            }
        }
        return null;
    }

    // The pane lists the plugins (the one the bar was seeded with disabled), the widget and the
    // shortcut provider; a provider installed later shows up
    @Test
    public void paneListsPluginsWidgetsAndShortcutProviders() {
        // The component the bar is seeded with; installing it lets it resolve, so its bar icon
        // appears.
        ComponentName seeded = new ComponentName("com.galdador.android.floatapp.stubs",
                "com.galdador.android.floatapp.stubs.FloatAppPluginService");
        installPlugin(seeded, "Stub");
        startInEditMode();
        PagedViewIcon plugin = (PagedViewIcon) paneItem(PLUGIN);
        assertEquals("Notes", plugin.getText().toString());
        // Index 1 of the relative drawables is the top one: the icon sits above the label.
        assertNotNull(plugin.getCompoundDrawablesRelative()[1]);
        assertTrue(plugin.isEnabled());
        assertNotNull(barIcon(seeded));
        // Already on the bar, so its pane item is disabled.
        assertFalse(paneItem(seeded).isEnabled());
        assertEquals("Clock", paneItem(CLOCK).getText().toString());
        assertNotNull(paneItem(DIRECT_DIAL));

        ComponentName weather = new ComponentName("com.example.weather", "com.example.weather.Provider");
        mWidgets.addInstalledProvider(provider(weather, "Weather", null));
        mApp.sendBroadcast(new Intent(RecentsActivity.WIDGET_PROVIDER_UPDATED));
        // After the broadcast the pane lists the new provider; settle waits until it appears.
        settle(() -> paneItem(weather) != null);
        assertEquals("Weather", paneItem(weather).getText().toString());
    }

    // Float apps dragged onto the bar are stored at their drop slots and show disabled in the pane
    @Test
    public void floatAppDraggedOntoBarIsStoredAndDisabled() {
        ComponentName sketch = new ComponentName("com.example.sketch", "com.example.sketch.SketchService");
        installPlugin(sketch, "Sketch");
        startInEditMode();
        longPressAndDrag(paneItem(PLUGIN), firstSlot());
        // Type 0 for a float app, stored at index 0; the row's text doubles as the failure
        // message.
        assertTrue(row(PLUGIN), row(PLUGIN).startsWith("0 " + PLUGIN.flattenToString() + " 0 "));
        assertFalse(paneItem(PLUGIN).isEnabled());
        // Once on the bar a pane item turns disabled, while Sketch, not yet on the bar, stays
        // enabled.
        assertTrue(paneItem(sketch).isEnabled());

        // dropped before Notes, Sketch takes slot 0 and Notes moves to slot 1
        longPressAndDrag(paneItem(sketch), firstSlot());
        assertTrue(row(sketch), row(sketch).startsWith("0 " + sketch.flattenToString() + " 0 "));
        assertTrue(row(PLUGIN), row(PLUGIN).startsWith("0 " + PLUGIN.flattenToString() + " 1 "));
        // Both icons are on the bar; neither replaced the other.
        assertEquals(2, bar().getChildCount());
        assertNotNull(barIcon(sketch));
        assertFalse(paneItem(sketch).isEnabled());
    }

    // A widget is bound at once when allowed, stored with its id at the drop slot
    @Test
    public void widgetDraggedOntoBarIsBoundAndStored() {
        mWidgets.setAllowedToBindAppWidgets(true);
        startInEditMode();
        // Page 1 holds the widgets and the shortcut providers.
        swipe(1);
        longPressAndDrag(paneItem(CLOCK), firstSlot());

        int id = barIcon(CLOCK).getWidgetId();
        // The id on the bar icon is bound to Clock in AppWidgetManager.
        assertEquals(CLOCK, AppWidgetManager.getInstance(mApp).getAppWidgetInfo(id).provider);
        // Type 1 for a widget, slot 0, then the widget id.
        assertEquals("1 " + CLOCK.flattenToString() + " 0 " + id, row(CLOCK));
    }

    /** The bind-permission request the activity sent, answered as the platform's dialog would. */
    private void answerBindRequest(int result) {
        ShadowActivity shadow = shadowOf(mActivity);
        // The bind request is the next activity started for result.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, request.getAction());
        int id = request.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        if (result == Activity.RESULT_OK) {
            // Only an OK answer binds the id, as the platform would once the user allowed it.
            mWidgets.bindAppWidgetId(id, CLOCK);
        }
        // The result carries the id back as EXTRA_APPWIDGET_ID.
        shadow.receiveResult(request, result, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        settle();
    }

    // Bind refused, then the permission is granted; then a second drop whose permission is cancelled
    @Test
    public void widgetBindPermissionGrantedOrCancelled() {
        mWidgets.setAllowedToBindAppWidgets(false);
        startInEditMode();
        swipe(1);
        longPressAndDrag(paneItem(CLOCK), firstSlot());
        // Nothing is stored while the bind permission is pending.
        assertNull(row(CLOCK));
        answerBindRequest(Activity.RESULT_OK);
        List<String> rows = rows();
        // After OK the widget row is stored at slot 0 with the bound id.
        assertEquals("1 " + CLOCK.flattenToString() + " 0 " + barIcon(CLOCK).getWidgetId(), rows.get(0));

        // the cancelled drop takes its pending slot back: the first widget stays alone at slot 0
        longPressAndDrag(paneItem(CLOCK), firstSlot());
        answerBindRequest(Activity.RESULT_CANCELED);
        // The cancelled answer leaves the rows and the bar exactly as they were.
        assertEquals(rows, rows());
        assertEquals(1, bar().getChildCount());
    }

    // A provider with a configure activity is stored once that activity answers OK
    @Test
    public void widgetWithConfigureActivityIsStoredAfterItAnswers() {
        // The only installed provider, Clock from setUp, is replaced by one naming CLOCK_SETUP as
        // its configure activity.
        mWidgets.removeInstalledProvider(AppWidgetManager.getInstance(mApp).getInstalledProviders().get(0));
        mWidgets.addInstalledProvider(provider(CLOCK, "Clock", CLOCK_SETUP));
        mWidgets.setAllowedToBindAppWidgets(true);
        startInEditMode();
        swipe(1);
        longPressAndDrag(paneItem(CLOCK), firstSlot());
        // Binding is allowed, yet the row waits for the configure activity's answer.
        assertNull(row(CLOCK));

        ShadowActivity shadow = shadowOf(mActivity);
        Intent configure = shadow.getNextStartedActivityForResult().intent;
        // The configure activity is started for result with the widget id as an extra.
        assertEquals(CLOCK_SETUP, configure.getComponent());
        int id = configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        shadow.receiveResult(configure, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        settle();
        assertEquals("1 " + CLOCK.flattenToString() + " 0 " + id, row(CLOCK));
    }

    // A shortcut provider's create-shortcut activity runs; its result floats through LaunchPadService
    @Test
    public void shortcutDraggedOntoBarFloatsTheResult() {
        // the seeded plugin resolves, so the bar holds an icon for the drop to move aside
        installPlugin(new ComponentName("com.galdador.android.floatapp.stubs",
                "com.galdador.android.floatapp.stubs.FloatAppPluginService"), "Stub");
        startInEditMode();
        swipe(1);
        // Snapshots taken before the drop; both must match again after it.
        List<String> before = rows();
        List<Integer> slots = barSlots();
        longPressAndDrag(paneItem(DIRECT_DIAL), firstSlot());
        // the shortcut is not kept on the bar: the gap its drop opened is closed again
        assertEquals(before, rows());
        assertEquals(slots, barSlots());

        ShadowActivity shadow = shadowOf(mActivity);
        Intent create = shadow.getNextStartedActivityForResult().intent;
        // The drop starts the provider's create-shortcut activity for result.
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, create.getAction());
        assertEquals(DIRECT_DIAL, create.getComponent());
        Intent target = new Intent(Intent.ACTION_CALL).setData(android.net.Uri.parse("tel:123"));
        shadow.receiveResult(create, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mum"));
        settle();

        Intent sent;
        do {
            // Skips other started services until the create-shortcut intent the activity sent.
            sent = shadowOf(mApp).getNextStartedService();
        } while (!"com.galdador.android.launchpad.createshortcut".equals(sent.getAction()));
        // The service is run by hand on that intent, as the system would after startService.
        Robolectric.buildService(LaunchPadService.class, sent).create().startCommand(0, 1);
        // The window manager shadow lists every view added as a window.
        ShadowWindowManagerImpl wm = Shadow.extract(mApp.getSystemService(Context.WINDOW_SERVICE));
        boolean floated = false;
        for (View v : wm.getViews()) {
            // |= keeps the result true once any floating window holds the shortcut's name.
            floated |= v instanceof FloatWidgetContainer && containsText(v, "Mum");
        }
        assertTrue(floated);
    }

    private static boolean containsText(View root, String text) {
        List<View> all = new ArrayList<View>();
        collect(root, all);
        for (View v : all) {
            // Exact text of any TextView in the subtree.
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    // the pane as drop target: a pane item dropped back on it changes nothing; a launch-bar icon
    // dropped on it leaves the bar and the database, and its pane item is enabled again
    @Test
    public void barIconDroppedOnPaneIsRemoved() {
        startInEditMode();
        longPressAndDrag(paneItem(PLUGIN), centre(pane()));
        assertTrue(rows().isEmpty());
        assertTrue(paneItem(PLUGIN).isEnabled());
        longPressAndDrag(paneItem(PLUGIN), firstSlot());
        // Now stored on the bar, so a bar icon exists to drag back.
        assertNotNull(row(PLUGIN));

        longPressAndDrag(barIcon(PLUGIN), centre(pane()));
        // Dropped on the pane, the icon loses its row and its bar child, and its pane item is
        // enabled again.
        assertNull(row(PLUGIN));
        assertNull(barIcon(PLUGIN));
        assertTrue(paneItem(PLUGIN).isEnabled());
    }

    // pressing a widget on the bar in edit mode turns the pane to that widget's page
    @Test
    public void pressingBarWidgetTurnsPaneToItsPage() {
        mWidgets.setAllowedToBindAppWidgets(true);
        startInEditMode();
        swipe(1);
        longPressAndDrag(paneItem(CLOCK), firstSlot());
        // Back to page 0, where the pane's scroll is zero.
        swipe(-1);
        assertEquals(0, pane().getScrollX());

        // The tap alone scrolls the pane by one pane width, which is page 1.
        tap(barIcon(CLOCK));
        settle();
        // page 0 holds the float apps, page 1 the widgets
        assertEquals(pane().getWidth(), pane().getScrollX());
    }
}

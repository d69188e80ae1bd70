/*
 * Drives RecentsActivity's launch bar under Robolectric. setUp registers two launcher activities,
 * one float-app plugin service and two clock widget providers from one package, and start() opens
 * the activity with the toggle intent and waits for its loaders. Helpers read the bar back as
 * strings, taken from icon getters and ordered by each icon's stored x slot. They read the
 * favourites table back as strings built from columns taken by position, so each test compares
 * whole lists. Gestures go through touch(), which gives every event of a gesture one down time and
 * sends it to the window's decor view, so the activity's own touch and drag handling runs.
 * WidgetIdHost keeps static state that setUp resets before every test.
 */
package com.galdador.android.floatapp.launchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.galdador.android.floatapp.floatwidget.Utilities;
import com.galdador.android.floatapp.launchpad.draganddrop.DragView;
import com.galdador.android.floatapp.recent.R;
import com.galdador.android.floatapp.recent.RecentsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The launch bar and its edit mode from RecentsActivity's toggle intent, the bar seeded from the
 * asset floatapplist/floatapp_list; drags are real touch events (long press, moves, release)
 * through the drag layer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LaunchBarTest.WidgetIdHost.class)
public class LaunchBarTest {
    /**
     * These components are registered with the package manager in setUp and also named in the
     * expected bar contents, so each must match an entry of the seeded list exactly.
     */
    private static final ComponentName SETTINGS = new ComponentName("com.android.settings", "com.android.settings.Settings");
    private static final ComponentName BROWSER = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
    /**
     * Registered as a service answering ACTION_PICK_RESPLUGIN; the bar is expected to show it as
     * type 0 with hint 0.
     */
    private static final ComponentName PLUGIN = new ComponentName("com.galdador.android.floatapp.stubs",
            "com.galdador.android.floatapp.stubs.FloatAppPluginService");
    /**
     * Sharing one package, the two clocks are expected to carry hints 1 and 2, and DIGITAL's hint
     * to fall to 1 once ANALOG is removed.
     */
    private static final ComponentName ANALOG = new ComponentName("com.android.deskclock", "com.android.alarmclock.AnalogAppWidgetProvider");
    private static final ComponentName DIGITAL = new ComponentName("com.android.deskclock", "com.android.alarmclock.DigitalAppWidgetProvider");

    /** The platform's widget ids: each allocation a new one, freed ids recorded. */
    @Implements(AppWidgetHost.class)
    public static class WidgetIdHost extends ShadowAppWidgetHost {
        /**
         * Post-incremented by each allocation and static, so it is shared by every host instance;
         * with the reset to 1 in setUp, the seeded ANALOG and DIGITAL widgets get ids 1 and 2, as
         * the first test asserts.
         */
        public static int sNextId;
        /**
         * Every id passed to deleteAppWidgetId, in call order; the remove-zone test expects
         * exactly [1].
         */
        public static final List<Integer> sDeleted = new ArrayList<Integer>();

        @Implementation
        protected int allocateAppWidgetId() {
            return sNextId++;
        }

        @Implementation
        protected void deleteAppWidgetId(int id) {
            // Only records the id, so later allocations never reuse a deleted one.
            sDeleted.add(id);
        }
    }

    private Application mApp;
    /**
     * Null until start() runs; every bar, drag-layer and touch helper reads through it.
     */
    private RecentsActivity mActivity;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // the launch bar's loader runs at once, so that the bar is read before the test goes on
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Both pieces of shadow state are static, so they are reset here; otherwise the expected
        // widget ids and the deleted list would depend on tests run earlier.
        WidgetIdHost.sNextId = 1;
        WidgetIdHost.sDeleted.clear();
        // Each app gets a MAIN/LAUNCHER filter so it resolves as a launchable activity; removing
        // BROWSER's package later leaves its seeded row with nothing to resolve to.
        for (ComponentName app : new ComponentName[] {SETTINGS, BROWSER}) {
            shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(app);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(app, launcher);
        }
        // a downloaded float-app plugin
        shadowOf(mApp.getPackageManager()).addServiceIfNotPresent(PLUGIN);
        shadowOf(mApp.getPackageManager()).addIntentFilterForService(PLUGIN,
                new IntentFilter(LaunchPadDefine.ACTION_PICK_RESPLUGIN));
        // two clock widgets from one package
        for (ComponentName widget : new ComponentName[] {ANALOG, DIGITAL}) {
            // providerInfo comes from a receiver registered under the same component, so the
            // provider resolves through the package manager as well as through the widget manager.
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.providerInfo = shadowOf(mApp.getPackageManager()).addReceiverIfNotPresent(widget);
            info.provider = widget;
            shadowOf(AppWidgetManager.getInstance(mApp)).addInstalledProvider(info);
        }
        // Makes the shadow widget manager grant bind requests instead of refusing them.
        shadowOf(AppWidgetManager.getInstance(mApp)).setAllowedToBindAppWidgets(true);
    }

    private void start() {
        // setup() takes the activity through create, start and resume and attaches its window, so
        // views have sizes before settle() waits for the bar's loaders.
        mActivity = Robolectric.buildActivity(RecentsActivity.class,
                new Intent(RecentsActivity.TOGGLE_RECENTS_INTENT)).setup().get();
        settle();
    }

    private void startInEditMode() {
        start();
        // The done button toggles edit mode; start() leaves it off, so one tap turns it on.
        // Utilities.EDIT_MODE is a static flag, so it is asserted, not assumed.
        tap(mActivity.findViewById(R.id.done));
        settle();
        assertTrue(Utilities.EDIT_MODE);
    }

    /** Runs the main looper and lets the loaders' worker threads finish. */
    private void settle() {
        // Twenty rounds advance the main looper by 500 ms each, 10 s in all, with a 10 ms real
        // sleep in between so worker threads can finish and post back; a single idle could run
        // before a result had been posted.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            SystemClock.sleep(10);
        }
    }

    private ViewGroup bar() {
        return (ViewGroup) mActivity.findViewById(R.id.shortcut_container);
    }

    /** The bar's icons, left to right, as "type package/class hint". */
    private List<String> barIcons() {
        // Sorting by getLocationX rather than by child index makes the list follow the icons'
        // slots along the bar, so a reorder shows up even if the children keep their order.
        List<FloatAppAndShortCutIcon> icons = new ArrayList<FloatAppAndShortCutIcon>();
        for (int i = 0; i < bar().getChildCount(); i++) {
            icons.add((FloatAppAndShortCutIcon) bar().getChildAt(i));
        }
        icons.sort((a, b) -> a.getLocationX() - b.getLocationX());
        List<String> out = new ArrayList<String>();
        for (FloatAppAndShortCutIcon icon : icons) {
            // Each entry reads as type, package/class and hint; the edit button has empty names
            // and hint -1, giving "3 / -1".
            out.add(icon.getIconType() + " " + icon.getPackageName() + "/" + icon.getClassName() + " " + icon.getHint());
        }
        return out;
    }

    private FloatAppAndShortCutIcon icon(ComponentName cn) {
        for (int i = 0; i < bar().getChildCount(); i++) {
            FloatAppAndShortCutIcon icon = (FloatAppAndShortCutIcon) bar().getChildAt(i);
            // Package and class must both match; the first match is returned, and null when none
            // matches, which tests use to check that an icon was left out or removed.
            if (icon.getPackageName().equals(cn.getPackageName()) && icon.getClassName().equals(cn.getClassName())) {
                return icon;
            }
        }
        return null;
    }

    /** Favourites rows by list index, as "index type class widgetId widgetIndex". */
    private List<String> rows() {
        FavoriteDBHelper helper = new FavoriteDBHelper(mApp);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = helper.getAllItems(db);
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            // Columns by position: 3 list index, 4 type, 2 class name, 8 widget id, 10 widget
            // index.
            rows.add(c.getInt(3) + " " + c.getInt(4) + " " + c.getString(2) + " " + c.getInt(8) + " " + c.getInt(10));
        }
        c.close();
        db.close();
        // Sorting the strings gives list-index order while indexes stay one digit; rows sharing an
        // index fall back on the type, so "1 0 …" comes before "1 2 …".
        rows.sort(null);
        return rows;
    }

    private DragView dragView() {
        // Returns the first DragView on the drag layer, or null once no drag is showing.
        ViewGroup layer = mActivity.getDragLayer();
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof DragView) {
                return (DragView) layer.getChildAt(i);
            }
        }
        return null;
    }

    private static int[] centre(View v) {
        // Window coordinates, matching what the decor view receives; halves round down, so a view
        // at (100, 20) sized 61 x 40 gives (130, 40).
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        return new int[] {loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    private void touch(int action, int[] at, long down) {
        // obtain takes down time, then event time; reusing the gesture's down time keeps down,
        // moves and up one gesture, and the 20 ms idle after each event lets posted callbacks run
        // and the clock move on.
        MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        // Dispatching to the decor view sends the event down the whole hierarchy, so every parent,
        // the drag layer included, sees it before the target view does.
        mActivity.getWindow().getDecorView().dispatchTouchEvent(ev);
        ev.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void tap(View v) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, centre(v), down);
        touch(MotionEvent.ACTION_UP, centre(v), down);
        // A final idle runs the click that the up event posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press on the view, moves to the point, the release. */
    private void longPressAndDrag(View v, int[] to) {
        int[] from = centre(v);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, from, down);
        // Waiting past the long-press timeout, with 200 ms to spare, lets the long-press callback
        // fire and start the drag before any move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        // Ten steps along a straight line; multiplying before dividing keeps each integer step on
        // the line and makes the tenth land on the target, e.g. 0 to 95 in x goes 9, 19, 28 … 95.
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, new int[] {from[0] + (to[0] - from[0]) * i / 10,
                    from[1] + (to[1] - from[1]) * i / 10}, down);
        }
        // Release, then settle, so the drop's database writes and reloads finish before the caller
        // asserts.
        touch(MotionEvent.ACTION_UP, to, down);
        settle();
    }

    private Intent nextServiceWithAction(String action) {
        // Pops started services until one carries the action; those passed over are discarded, and
        // null means the queue ran dry.
        for (Intent sent; (sent = shadowOf(mApp).getNextStartedService()) != null;) {
            if (action.equals(sent.getAction())) {
                return sent;
            }
        }
        return null;
    }

    // The seeded rows show in order with their icons and count bubbles; a row that no longer
    // resolves is left out (and kept) and the rest renumbered
    @Test
    public void showsSeededFavouritesAndSkipsRowsThatNoLongerResolve() {
        start();
        // The expected order: the two apps as type 2, the plugin as type 0, the two clocks as type
        // 1 with hints 1 and 2, and the edit button last.
        assertEquals(List.of("2 com.android.settings/" + SETTINGS.getClassName() + " 0",
                "2 com.android.browser/" + BROWSER.getClassName() + " 0",
                "0 " + PLUGIN.flattenToString() + " 0",
                "1 com.android.deskclock/" + ANALOG.getClassName() + " 1",
                "1 com.android.deskclock/" + DIGITAL.getClassName() + " 2", "3 / -1"), barIcons());
        assertNotNull(icon(PLUGIN).getDrawable());
        // Ids follow allocation order in WidgetIdHost: ANALOG got 1, DIGITAL 2.
        assertEquals(1, icon(ANALOG).getWidgetId());
        assertEquals(2, icon(DIGITAL).getWidgetId());
        // Finishing and starting again rebuilds the bar from the stored rows after the package
        // removal below.
        mActivity.finish();

        shadowOf(mApp.getPackageManager()).removePackage(BROWSER.getPackageName());
        start();
        // Four favourites and the edit button, with no icon for BROWSER.
        assertEquals(5, bar().getChildCount());
        assertNull(icon(BROWSER));
        // BROWSER's row stays with its old index 1 while the rows after it shift down by one, so
        // PLUGIN and BROWSER both hold index 1; the string sort lists type 0 before type 2.
        assertEquals(List.of("0 2 " + SETTINGS.getClassName() + " -1 0", "1 0 " + PLUGIN.getClassName() + " -1 0",
                "1 2 " + BROWSER.getClassName() + " -1 0", "2 1 " + ANALOG.getClassName() + " 1 1",
                "3 1 " + DIGITAL.getClassName() + " 2 2"), rows());

        // read again by the bar itself, each widget keeps its package and class
        ((AppShortCutContainer) bar()).queryPipList();
        // Unchanged ids after the re-read show that each icon was matched again to its own row.
        assertEquals(1, icon(ANALOG).getWidgetId());
        assertEquals(2, icon(DIGITAL).getWidgetId());
    }

    // A tap starts the app, or asks LaunchPadService to open the float app or float the widget;
    // the panel closes
    @Test
    public void tapLaunchesEachKindAndClosesThePanel() {
        start();
        // Clears activities queued during start, so the next one popped comes from the tap.
        shadowOf(mApp).clearNextStartedActivities();
        tap(icon(SETTINGS));
        Intent app = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SETTINGS, app.getComponent());
        assertEquals(Intent.ACTION_MAIN, app.getAction());
        // The panel finishes after the launch; the icons still take the taps below because
        // finishing does not destroy the activity here.
        assertTrue(mActivity.isFinishing());

        tap(icon(PLUGIN));
        // The float app is requested through a service intent aimed at this app's own package,
        // with the plugin's names as extras.
        Intent floatApp = nextServiceWithAction("com.galdador.android.launchpad.startfloatapp");
        assertEquals(mApp.getPackageName(), floatApp.getPackage());
        assertEquals(PLUGIN.getPackageName(), floatApp.getStringExtra("packagename"));
        assertEquals(PLUGIN.getClassName(), floatApp.getStringExtra("classname"));

        tap(icon(ANALOG));
        // The widget request carries the widget id, 1 for ANALOG.
        Intent widget = nextServiceWithAction("com.galdador.android.launchpad.createwidget");
        assertEquals(mApp.getPackageName(), widget.getPackage());
        assertEquals(1, widget.getIntExtra("id", -1));
    }

    // The settings button enters edit mode (pane shown, recents hidden), back leaves it
    @Test
    public void doneButtonEntersEditModeAndBackLeaves() {
        start();
        // The edit button is the bar's last child.
        FloatAppAndShortCutIcon editButton = (FloatAppAndShortCutIcon) bar().getChildAt(bar().getChildCount() - 1);
        assertEquals(FloatAppAndShortCutIcon.EDIT_BUTTON, editButton.getIconType());
        // Scrolling the bar to its end brings the last child on screen, so a tap at its window
        // centre lands on it.
        mActivity.findViewById(R.id.launch_bar_scrollview).scrollTo(bar().getWidth(), 0);
        tap(editButton);
        settle();
        assertTrue(Utilities.EDIT_MODE);
        // In edit mode the edit button is taken off the bar.
        assertNull(editButton.getParent());
        // Done toggles back: edit mode ends and the button returns to the bar.
        tap(mActivity.findViewById(R.id.done));
        settle();
        assertFalse(Utilities.EDIT_MODE);
        assertEquals(bar(), editButton.getParent());
        assertEquals(View.GONE, mActivity.findViewById(R.id.apps_customize_pane_content).getVisibility());

        // Done tapped outside edit mode enters it, showing the apps pane and hiding recents.
        tap(mActivity.findViewById(R.id.done));
        settle();
        assertTrue(Utilities.EDIT_MODE);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.apps_customize_pane_content).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.recents_root).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.launch_bar_linearlayout).getVisibility());
        // In edit mode a tap on an icon starts nothing.
        tap(icon(SETTINGS));
        assertNull(shadowOf(mApp).getNextStartedActivity());

        // Back, sent as down then up, leaves edit mode without finishing the activity, and the bar
        // goes back to invisible.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertFalse(Utilities.EDIT_MODE);
        assertFalse(mActivity.isFinishing());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.recents_root).getVisibility());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.launch_bar_linearlayout).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.apps_customize_pane_content).getVisibility());
    }

    // Dragging the first icon two slots along the bar reorders it and stores the order
    @Test
    public void dragAlongTheBarReordersAndStores() {
        startInEditMode();
        // Dropping on PLUGIN's centre, the third slot, moves SETTINGS past BROWSER and PLUGIN.
        longPressAndDrag(icon(SETTINGS), centre(icon(PLUGIN)));
        List<String> icons = barIcons();
        assertTrue(icons.get(0), icons.get(0).contains(BROWSER.getClassName()));
        assertTrue(icons.get(1), icons.get(1).contains(PLUGIN.getClassName()));
        assertTrue(icons.get(2), icons.get(2).contains(SETTINGS.getClassName()));
        // After the drop the icon is shown again and laid out at its stored slot, not where the
        // drag left it.
        assertEquals(View.VISIBLE, icon(SETTINGS).getVisibility());
        assertEquals(icon(SETTINGS).getLocationX(), icon(SETTINGS).getLeft());
        // Every row is rewritten: indexes 0 to 4 follow the new order, while widget ids and hints
        // stay as they were.
        assertEquals(List.of("0 2 " + BROWSER.getClassName() + " -1 0", "1 0 " + PLUGIN.getClassName() + " -1 0",
                "2 2 " + SETTINGS.getClassName() + " -1 0", "3 1 " + ANALOG.getClassName() + " 1 1",
                "4 1 " + DIGITAL.getClassName() + " 2 2"), rows());

        // an icon taken out of its slot leaves no gap: the next one moves in
        int slot = icon(BROWSER).getLocationX();
        ((AppShortCutContainer) bar()).removeItem(0);
        assertNull(icon(BROWSER));
        assertEquals(slot, icon(PLUGIN).getLocationX());
        // an icon with no size yet has no snapshot to move, so it moves itself
        FloatAppAndShortCutIcon unsized = new FloatAppAndShortCutIcon(mActivity);
        unsized.moveToLocation(slot, 0);
        // It stays visible and takes the slot at once.
        assertEquals(View.VISIBLE, unsized.getVisibility());
        assertEquals(slot, unsized.getLocationX());
    }

    // resting a drag at the bar's right end scrolls the bar towards the icons past it
    @Test
    public void dragRestingAtTheBarsEndScrollsIt() {
        startInEditMode();
        View scroller = mActivity.findViewById(R.id.launch_bar_scrollview);
        int[] from = centre(icon(BROWSER));
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, from, down);
        // The same long press as longPressAndDrag, written out here because the finger must stay
        // down while time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        int[] end = centre(scroller);
        // 4 px short of the scroller's right edge: with the scroller at x 0 and 400 wide, the
        // centre is 200 and the point is 396.
        end[0] += scroller.getWidth() / 2 - 4;
        touch(MotionEvent.ACTION_MOVE, end, down);
        // A single move does not scroll; the scrolling comes as time passes with the finger
        // resting there.
        assertEquals(0, scroller.getScrollX());
        // the display's frames: the window drawn every 50 ms for 1.5 s
        View window = mActivity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Thirty 50 ms steps make 1.5 s; drawing each frame lets work done during drawing run as
        // it would on a display.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            window.draw(new Canvas(frame));
        }
        assertTrue(scroller.getScrollX() > 0);
        // an icon's place in the scroll view's content: where it shows in it, plus the scroll
        int[] at = new int[2];
        ((FloatAppListHorizontalScrollView) scroller).getDescendantCoordRelativeToSelf(icon(SETTINGS), at);
        int[] shown = new int[2];
        icon(SETTINGS).getLocationInWindow(shown);
        int[] origin = new int[2];
        scroller.getLocationInWindow(origin);
        assertEquals(shown[0] - origin[0] + scroller.getScrollX(), at[0]);
        assertEquals(shown[1] - origin[1], at[1]);
        // Releasing ends the drag, so no drag state is left when the test ends.
        touch(MotionEvent.ACTION_UP, end, down);
        settle();
    }

    // a drop that is refused: the fixed Settings icon released on the apps pane goes back to its slot
    @Test
    public void refusedDropPutsTheIconBack() {
        startInEditMode();
        // A snapshot of the rows, to show that a refused drop writes nothing.
        List<String> before = rows();
        longPressAndDrag(icon(SETTINGS), centre(mActivity.findViewById(R.id.apps_customize_pane_content)));
        assertEquals(before, rows());
        assertEquals(View.VISIBLE, icon(SETTINGS).getVisibility());
        // Laid out at its old slot, not where the drop happened.
        assertEquals(icon(SETTINGS).getLocationX(), icon(SETTINGS).getLeft());
        assertTrue(barIcons().get(0), barIcons().get(0).contains(SETTINGS.getClassName()));
    }

    // A widget dropped on the remove zone leaves bar and database, its id is freed and the
    // other clock's count bubble renumbers
    @Test
    public void dropOnRemoveZoneDeletesRowFreesIdAndRenumbers() {
        startInEditMode();
        FloatAppAndShortCutIcon analog = icon(ANALOG);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, centre(analog), down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        // A 10 px move after the long press starts the drag; the remove zone is visible by then,
        // as asserted next.
        touch(MotionEvent.ACTION_MOVE, new int[] {centre(analog)[0], centre(analog)[1] - 10}, down);
        View zone = mActivity.findViewById(R.id.remove_zone);
        assertEquals(View.VISIBLE, zone.getVisibility());
        touch(MotionEvent.ACTION_MOVE, centre(zone), down);
        // the icon's bitmap follows the finger over the drag layer, the icon itself hidden
        assertEquals(View.INVISIBLE, analog.getVisibility());
        int[] shown = new int[2];
        dragView().getLocationInWindow(shown);
        // The drag view may be scaled, so its centre is its left edge plus half its scaled size;
        // it must lie within 1 px of the finger.
        assertEquals(centre(zone)[0], shown[0] + dragView().getWidth() * dragView().getScaleX() / 2, 1);
        assertEquals(centre(zone)[1], shown[1] + dragView().getHeight() * dragView().getScaleY() / 2, 1);
        touch(MotionEvent.ACTION_UP, centre(zone), down);
        settle();

        // The drag view is gone after the drop.
        assertNull(dragView());
        assertNull(icon(ANALOG));
        // ANALOG's widget id 1 is handed back to the host.
        assertEquals(List.of(1), WidgetIdHost.sDeleted);
        assertEquals(1, icon(DIGITAL).getHint());
        // The remaining rows are renumbered 0 to 3, and DIGITAL's stored widget index follows its
        // hint, 1.
        assertEquals(List.of("0 2 " + SETTINGS.getClassName() + " -1 0", "1 2 " + BROWSER.getClassName() + " -1 0",
                "2 0 " + PLUGIN.getClassName() + " -1 0", "3 1 " + DIGITAL.getClassName() + " 2 1"), rows());
        assertEquals(View.GONE, zone.getVisibility());
    }

    // A downloaded float app dropped on the uninstall zone asks the system to uninstall it
    // and stays on the bar
    @Test
    public void dropOnUninstallZoneAsksToUninstall() {
        startInEditMode();
        FloatAppAndShortCutIcon plugin = icon(PLUGIN);
        int slot = plugin.getLocationX();
        List<String> before = rows();
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, centre(plugin), down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        touch(MotionEvent.ACTION_MOVE, new int[] {centre(plugin)[0], centre(plugin)[1] - 10}, down);
        View zone = mActivity.findViewById(R.id.uninstall_zone);
        touch(MotionEvent.ACTION_MOVE, centre(zone), down);
        touch(MotionEvent.ACTION_UP, centre(zone), down);
        settle();

        Intent uninstall = shadowOf(mApp).getNextStartedActivity();
        // The delete request names the plugin's package as a package: URI.
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + PLUGIN.getPackageName(), uninstall.getDataString());
        assertEquals(View.VISIBLE, icon(PLUGIN).getVisibility());
        // back in its own slot, drawn there, its index kept
        assertEquals(slot, icon(PLUGIN).getLocationX());
        // A left edge equal to the slot shows the icon is laid out there, not only stored there.
        assertEquals(slot, icon(PLUGIN).getLeft());
        assertEquals(before, rows());
    }

    // FavoriteDBHelper.insert: the first row of an empty table is found and deleted by the key it
    // returns, as a first icon dropped on an empty bar is
    @Test
    public void firstInsertReturnsTheStoredKey() {
        FavoriteDBHelper helper = new FavoriteDBHelper(mApp);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Empties the table and the counters SQLite keeps for AUTOINCREMENT tables, so the next
        // insert is the table's first.
        db.delete("list", null, null);
        db.execSQL("DELETE FROM SQLITE_SEQUENCE");
        ContentValues values = new ContentValues();
        values.put("type", 0);
        values.put("packagename", PLUGIN.getPackageName());
        values.put("classname", PLUGIN.getClassName());
        values.put("listindex", 0);
        // The returned key is what updateIndex and deleteItem use below.
        int key = helper.insert(db, values);
        // Sets the row's list index to 3, read back from column 3.
        helper.updateIndex(db, key, 3, "", "");
        Cursor c = helper.getAllItems(db);
        assertTrue(c.moveToFirst());
        // Column 0 holds the key, so it must equal what insert returned.
        assertEquals(key, c.getInt(0));
        assertEquals(3, c.getInt(3));
        c.close();
        helper.deleteItem(db, key);
        // Deleting by that key leaves the table empty.
        assertEquals(0, helper.getAllItems(db).getCount());
        db.close();
    }
}

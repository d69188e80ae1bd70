/*
 * Robolectric tests that open RecentsActivity with its toggle intent and check what the panel
 * shows, how taps, drags and two-finger gestures act on its grid, how back, toggle, close and
 * outside touches end it, and how an accelerometer reading relays it. setUp and recentTasks build
 * a fake package manager and a shared list of RecentTaskInfo that the shadow ActivityManager
 * reports. launch builds and resumes the activity, keeps its controller for tearDown, and waits
 * for the per-process RecentTasksLoader to finish. Touch helpers dispatch synthetic MotionEvents
 * straight to the panel, at points computed in the panel's own coordinates.
 */
package com.galdador.android.floatapp.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The recents panel, run from RecentsActivity's toggle intent. */
@RunWith(RobolectricTestRunner.class)
public class RecentsPanelTest {
    private Application app;
    /**
     * The same list object is handed to the shadow ActivityManager; any test that reorders it, or
     * removes from it, must set it again for the change to show.
     */
    private final List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
    private ComponentName home;
    /**
     * Every controller from launch, so tearDown can end each one, including the three that
     * backToggleAndCloseLeave opens.
     */
    private final List<ActivityController<RecentsActivity>> launched = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Home is given a MAIN filter with the HOME and DEFAULT categories, so a lookup for the
        // home activity resolves to this component; the tests expect its task left out of the grid
        // and its category on the intent an outside touch starts.
        home = installApp("com.example.home", "Home");
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, homeFilter);
    }

    private ComponentName installApp(String pkg, String label) {
        // The activity class is the package plus ".Main"; for example "com.example.app1" gives
        // "com.example.app1.Main".
        return installApp(new ComponentName(pkg, pkg + ".Main"), label);
    }

    private ComponentName installApp(ComponentName cn, String label) {
        String pkg = cn.getPackageName();
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = pkg;
        ai.name = cn.getClassName();
        // A non-localized label needs no string resource, so the cell's text is exactly this
        // string, which label() compares.
        ai.nonLocalizedLabel = label;
        ai.exported = true;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        // The activity and its package share one ApplicationInfo object rather than two copies
        // that could disagree.
        ai.applicationInfo = pi.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(pi);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(ai);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // The LAUNCHER filter makes the activity show up as a launchable app.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, main);
        return cn;
    }

    /** Newest first: this app, home, then App 1..n (App 1 no longer running). */
    private void recentTasks(int apps) {
        // With apps = 3 the ids are 1, 2, -1, 12, 13; RecentTaskInfo.id is -1 for a task that is
        // not running, which is what makes App 1 the stopped one.
        addTask(1, new ComponentName(app, RecentsActivity.class));
        addTask(2, home);
        for (int i = 1; i <= apps; i++) {
            addTask(i == 1 ? -1 : 10 + i, installApp("com.example.app" + i, "App " + i));
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);
    }

    private void addTask(int id, ComponentName cn) {
        ActivityManager.RecentTaskInfo t = new ActivityManager.RecentTaskInfo();
        t.id = id;
        // persistentId is 100 plus the list's size at the time of adding, so each entry gets its
        // own value (100, 101, 102...) that stays with it when the list is reordered; dragAway
        // finds the task to drop by it.
        t.persistentId = 100 + tasks.size();
        t.baseIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(cn);
        tasks.add(t);
    }

    /** The loader is one per process and outlives the test; its activities end as on a device. */
    @After
    public void tearDown() {
        for (ActivityController<RecentsActivity> c : launched) {
            // Each activity goes through pause, stop and destroy, in that order.
            c.pause().stop().destroy();
        }
    }

    private ActivityController<RecentsActivity> launch() {
        ActivityController<RecentsActivity> c = Robolectric.buildActivity(RecentsActivity.class,
                new Intent(RecentsActivity.TOGGLE_RECENTS_INTENT)).setup();
        launched.add(c);
        RecentTasksLoader loader = RecentTasksLoader.getInstance(app);
        // The loader is a singleton fetched from the application, so this waits on the same
        // instance the activity uses.
        waitFor(() -> loader.getLoadedTasks() != null);
        return c;
    }

    /** Lets background work (the task loader, the launch bar's query) post to the main thread. */
    private static void waitFor(BooleanSupplier done) {
        // At most 1000 rounds, each sleeping 5 ms through SystemClock and then running whatever
        // the main looper holds. It never fails on its own when the condition stays false; the
        // next assertion does.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            SystemClock.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle runs anything posted after the condition became true, such as the grid
        // being filled from the loaded tasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecentsPanelView panel(RecentsActivity a) {
        return (RecentsPanelView) a.findViewById(R.id.recents_root);
    }

    private static ViewGroup grid(RecentsActivity a) {
        return (ViewGroup) a.findViewById(R.id.grid_layout);
    }

    private static String label(View cell) {
        return ((TextView) cell.findViewById(R.id.app_label)).getText().toString();
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time 0 and meta state 0; the event goes to the panel directly, so x and y are
        // panel-local, not screen positions.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event is recycled only after dispatch has returned.
        e.recycle();
    }

    /** A cell's top-left corner in the panel's coordinates. */
    private static int[] offset(View panel, View cell) {
        int[] c = new int[2];
        int[] p = new int[2];
        cell.getLocationInWindow(c);
        panel.getLocationInWindow(p);
        // Subtracting the two window positions leaves the cell's place inside the panel even
        // though the cell sits inside the grid; for example cell (140, 320) and panel (0, 40) give
        // (140, 280).
        return new int[] { c[0] - p[0], c[1] - p[1] };
    }

    private static int[] centre(View panel, View cell) {
        int[] o = offset(panel, cell);
        // Integer division: a 101 px wide cell adds 50, not 50.5.
        return new int[] { o[0] + cell.getWidth() / 2, o[1] + cell.getHeight() / 2 };
    }

    @Test
    public void showsEachRecentAppButHomeAndItself() {
        recentTasks(3);
        RecentsActivity a = launch().get();
        RecentsPanelView panel = panel(a);
        assertTrue(panel.isShowing());
        ViewGroup grid = grid(a);
        // Of five tasks only the three apps get cells, in the list's newest-first order, so child
        // i is App i+1.
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            View cell = grid.getChildAt(i);
            assertEquals("App " + (i + 1), label(cell));
            assertEquals(View.VISIBLE, cell.findViewById(R.id.app_icon).getVisibility());
            assertEquals(View.VISIBLE, cell.findViewById(R.id.app_thumbnail).getVisibility());
            assertNotNull(((ImageView) cell.findViewById(R.id.app_thumbnail_image)).getDrawable());
        }
        assertEquals(View.INVISIBLE, a.findViewById(R.id.recents_no_apps).getVisibility());
    }

    @Test
    public void noRecentAppsShowsTheText() {
        // With no apps the only tasks are this activity and home, and both are left out.
        recentTasks(0);
        RecentsActivity a = launch().get();
        assertTrue(panel(a).isShowing());
        assertEquals(0, grid(a).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.recents_no_apps).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.recents_container).getVisibility());
        assertEquals(app.getString(R.string.status_bar_no_recent_apps),
                ((TextView) a.findViewById(R.id.recents_no_apps_text)).getText().toString());
    }

    @Test
    public void gridHoldsAtMostNineCells() {
        recentTasks(12);
        RecentsActivity a = launch().get();
        // The loader keeps all 12 tasks; only the grid is capped at 9.
        assertEquals(12, RecentTasksLoader.getInstance(app).getTaskCount());
        assertEquals(9, grid(a).getChildCount());
    }

    @Test
    public void tapStartsTaskThatNoLongerRunsAndHidesPanel() {
        recentTasks(3);
        RecentsActivity a = launch().get();
        RecentsPanelView panel = panel(a);
        // Child 0 is App 1, the task with id -1, so the tap must start its activity instead of
        // finding a running task.
        int[] p = centre(panel, grid(a).getChildAt(0));
        touch(panel, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(panel, MotionEvent.ACTION_UP, p[0], p[1]);
        // Runs the work the tap posts before the panel's state and the started intent are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isShowing());
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals("com.example.app1", started.getComponent().getPackageName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void dragAwayDismissesTaskAndReleaseNearStartPutsItBack() {
        recentTasks(4);
        // the apps were used right before this one, home before them
        tasks.add(tasks.remove(1));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);
        RecentsActivity a = launch().get();
        RecentsPanelView panel = panel(a);
        RecentTasksLoader loader = RecentTasksLoader.getInstance(app);
        View cell = grid(a).getChildAt(1);
        int[] p = centre(panel, cell);

        touch(panel, MotionEvent.ACTION_DOWN, p[0], p[1]);
        // A 20 px move to the right starts a drag: the cell is hidden and a drag image is added as
        // the panel's last child.
        touch(panel, MotionEvent.ACTION_MOVE, p[0] + 20, p[1]);
        assertEquals(View.INVISIBLE, cell.getVisibility());
        View image = panel.getChildAt(panel.getChildCount() - 1);
        int[] o = offset(panel, cell);
        // The image sits at the cell's offset plus the 20 px moved; y keeps the cell's offset
        // because the move is horizontal. With offset (140, 280) this is (160, 280).
        assertEquals(o[0] + 20, image.getTranslationX(), 0f);
        assertEquals(o[1], image.getTranslationY(), 0f);
        // Releasing 30 px from the start counts as near it: the cell comes back and no task is
        // removed.
        touch(panel, MotionEvent.ACTION_UP, p[0] + 30, p[1]);
        assertEquals(View.VISIBLE, cell.getVisibility());
        assertEquals(4, loader.getTaskCount());

        dragAway(panel, cell);
        // After a drag away, the cell at index 1 stays hidden, and App 2 is gone from the loaded
        // tasks.
        assertEquals(View.INVISIBLE, cell.getVisibility());
        assertEquals(3, loader.getTaskCount());
        for (TaskDescription td : loader.getLoadedTasks()) {
            assertFalse("App 2".contentEquals(td.getLabel()));
        }
        assertTrue(panel.isShowing());

        // the last one dismissed, still entry 1 of the platform's list, is not started again
        dragAway(panel, grid(a).getChildAt(2));
        dragAway(panel, grid(a).getChildAt(3));
        assertTrue(panel.isShowing());
        // Dismissing the last of the four apps leaves no task, so the panel closes and the
        // activity finishes instead of starting anything.
        dragAway(panel, grid(a).getChildAt(0));
        assertEquals(0, loader.getTaskCount());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(panel.isShowing());
        assertTrue(a.isFinishing());
    }

    /** A two-finger event on the panel, the fingers at a0 and a1. */
    private static void touch2(View v, int action, int[] a0, int[] a1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = (i == 0 ? a0 : a1)[0];
            coords[i].y = (i == 0 ? a0 : a1)[1];
        }
        // Arguments after the coordinates: meta state 0, button state 0, x and y precision 1,
        // device 0, edge flags 0, source 0, flags 0.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    // a tap leaves no down position behind for a later gesture's second finger
    @Test
    public void twoFingersAfterATapDragOnlyTheFirstFingersCell() {
        recentTasks(3);
        ActivityController<RecentsActivity> c = launch();
        RecentsPanelView panel = panel(c.get());
        int[] tapped = centre(panel, grid(c.get()).getChildAt(0));
        touch(panel, MotionEvent.ACTION_DOWN, tapped[0], tapped[1]);
        touch(panel, MotionEvent.ACTION_UP, tapped[0], tapped[1]);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isShowing());
        // The toggle intent reaches the same activity instance and opens the panel again; the test
        // then waits on the loader before checking, as launch does.
        c.newIntent(new Intent(RecentsActivity.TOGGLE_RECENTS_INTENT));
        waitFor(() -> RecentTasksLoader.getInstance(app).getLoadedTasks() != null);
        assertTrue(panel.isShowing());

        ViewGroup grid = grid(c.get());
        int[] p0 = centre(panel, grid.getChildAt(1));
        int[] p1 = centre(panel, grid.getChildAt(2));
        touch(panel, MotionEvent.ACTION_DOWN, p0[0], p0[1]);
        // POINTER_DOWN with pointer index 1 put in the index bits, that is 5 | (1 << 8) = 0x105:
        // the second finger lands on child 2 while the first rests on child 1.
        touch2(panel, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), p0, p1);
        // Two MOVE events, both fingers 20 px and then 40 px to the right.
        for (int dx = 20; dx <= 40; dx += 20) {
            touch2(panel, MotionEvent.ACTION_MOVE, new int[] { p0[0] + dx, p0[1] }, new int[] { p1[0] + dx, p1[1] });
        }
        assertEquals(View.INVISIBLE, grid.getChildAt(1).getVisibility());
        // Only the first finger's cell is being dragged; child 0, the cell tapped before, stays
        // visible.
        assertEquals(View.VISIBLE, grid.getChildAt(0).getVisibility());
    }

    /** Drags the cell up and away; then the platform drops its task, as removeTask does on a device. */
    private void dragAway(View panel, View cell) {
        // The task id comes from the cell's ViewHolder tag before the drag starts.
        int id = ((RecentsPanelView.ViewHolder) cell.getTag()).taskDescription.persistentTaskId;
        int[] p = centre(panel, cell);
        touch(panel, MotionEvent.ACTION_DOWN, p[0], p[1]);
        // Moves of 100 px and then 300 px upward, with the release 300 px above the start: far
        // enough to dismiss, unlike the 30 px release that puts a cell back.
        touch(panel, MotionEvent.ACTION_MOVE, p[0], p[1] - 100);
        touch(panel, MotionEvent.ACTION_MOVE, p[0], p[1] - 300);
        touch(panel, MotionEvent.ACTION_UP, p[0], p[1] - 300);
        // Entries are matched by the persistentId that addTask gave them, and the shrunken list is
        // set on the shadow again.
        tasks.removeIf(t -> t.persistentId == id);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);
    }

    @Test
    public void removeAllGoesBack() {
        recentTasks(3);
        RecentsActivity a = launch().get();
        // Clicking the remove-all control closes the panel and finishes the activity without any
        // drag.
        a.findViewById(R.id.remove_all_layout).performClick();
        assertFalse(panel(a).isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backToggleAndCloseLeave() {
        recentTasks(3);
        ActivityController<RecentsActivity> c = launch();
        c.get().onBackPressed();
        assertFalse(panel(c.get()).isShowing());
        assertTrue(c.get().isFinishing());

        // Each launch opens a new activity; the previous controller stays in launched for
        // tearDown.
        c = launch();
        // A second toggle while the panel shows closes it.
        c.newIntent(new Intent(RecentsActivity.TOGGLE_RECENTS_INTENT));
        assertFalse(panel(c.get()).isShowing());

        c = launch();
        // The activity is paused first, so the close broadcast arrives while it is not in the
        // foreground; the idle delivers it.
        c.pause();
        app.sendBroadcast(new Intent(RecentsActivity.CLOSE_RECENTS_INTENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel(c.get()).isShowing());
        c.resume();
        // toggled again before the activity stopped: the same tasks, not appended a second time
        c.newIntent(new Intent(RecentsActivity.TOGGLE_RECENTS_INTENT));
        waitFor(() -> RecentTasksLoader.getInstance(app).getLoadedTasks() != null);
        assertTrue(panel(c.get()).isShowing());
        // Three cells, not six: the tasks loaded again after the toggle replace the earlier ones.
        assertEquals(3, grid(c.get()).getChildCount());
    }

    @Test
    public void touchOutsideGoesHome() {
        recentTasks(3);
        RecentsActivity a = launch().get();
        // ACTION_OUTSIDE at (0, 0): the panel closes and an intent with the HOME category is
        // started.
        touch(panel(a), MotionEvent.ACTION_OUTSIDE, 0, 0);
        assertFalse(panel(a).isShowing());
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void sensorAt270RelaysGridWithRotatedLabels() {
        // Auto-rotation is turned on and an accelerometer is registered, so the activity has a
        // sensor to follow.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        installApp(new ComponentName("com.android.settings", "com.android.settings.Settings"), "Settings");
        recentTasks(3);
        RecentsActivity a = launch().get();
        ViewGroup launchBar = (ViewGroup) a.findViewById(R.id.shortcut_container);
        // The launch bar is filled by a background query, so the test waits for its first child
        // before going on.
        waitFor(() -> launchBar.getChildCount() > 0);
        View cell = grid(a).getChildAt(0);
        // The cell's portrait left edge, to compare with after the relayout.
        int portraitLeft = cell.getLeft();

        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] { 9.8f, 0f, 0f }).build());
        shadowOf(Looper.getMainLooper()).idle();

        // Child 0 is fetched again after the relayout instead of reusing the earlier reference.
        cell = grid(a).getChildAt(0);
        assertEquals(View.GONE, cell.findViewById(R.id.app_label).getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.left_label).getVisibility());
        assertEquals(90f, cell.findViewById(R.id.app_icon).getRotation(), 0f);
        assertEquals(View.GONE, a.findViewById(R.id.remove_all_text).getVisibility());
        assertEquals(90f, a.findViewById(R.id.remove_all_image).getRotation(), 0f);
        // The rotated layout moves the first cell further left than in portrait.
        assertTrue(cell.getLeft() < portraitLeft);
        // The launch bar's rotation is checked only after one second of queued and delayed
        // main-thread work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(90f, launchBar.getChildAt(0).getRotation(), 0f);
    }
}

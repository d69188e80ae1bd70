/*
 * Tests the apps pane and the floated shortcut view. The pane and launch bar should list plugin
 * services, and package broadcasts should add, keep or drop those plugins. LaunchPadService's
 * create-shortcut intent should float a BubbleTextView that shows the shortcut's icon above its
 * title. A plugin is installed as a package, a service and an intent filter for the plugin action
 * in the shadow package manager. RecentsActivity is then launched with its toggle intent. The
 * model loads off the main thread, so each check polls through waitFor; paneApps walks the pane's
 * views for ApplicationInfo tags, and barPlugins reads the launch bar's float-app icons.
 */
package com.galdador.android.floatapp.floatwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galdador.android.floatapp.launchpad.FloatAppAndShortCutIcon;
import com.galdador.android.floatapp.launchpad.LaunchPadDefine;
import com.galdador.android.floatapp.launchpad.LaunchPadService;
import com.galdador.android.floatapp.recent.R;
import com.galdador.android.floatapp.recent.RecentsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/**
 * The model side of the apps pane (plugins listed, a package change reaching it) and the view of a
 * floated shortcut, from RecentsActivity's toggle intent and LaunchPadService's create-shortcut intent.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherModelTest {
    private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.NotesService");
    /** The plugin that the default launch bar (asset floatapplist/floatapp_list) holds. */
    private static final ComponentName SEEDED = new ComponentName("com.galdador.android.floatapp.stubs",
            "com.galdador.android.floatapp.stubs.FloatAppPluginService");
    /**
     * MEMO and CALC, like NOTES, are components that only this test installs, so their presence in
     * the pane comes from the installs made here.
     */
    private static final ComponentName MEMO = new ComponentName("com.example.memo", "com.example.memo.MemoService");
    private static final ComponentName CALC = new ComponentName("com.example.calc", "com.example.calc.CalcService");

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    /** The host's part: a plugin service in the package manager, answering the plugin action. */
    private void installPlugin(ComponentName cn, String label, boolean system) {
        // Android's ApplicationInfo is written in full, because the unqualified ApplicationInfo
        // used elsewhere in this test is the pane's own item type from this package.
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = cn.getPackageName();
        pkg.applicationInfo = new android.content.pm.ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        // The first test reads this flag back: CALC, installed as a system app, has the low bit of
        // getFlag clear, while the non-system SEEDED has it set.
        pkg.applicationInfo.flags = system ? android.content.pm.ApplicationInfo.FLAG_SYSTEM : 0;
        // The package is installed before its service, so the service's applicationInfo belongs to
        // a package that removePackage can later take away.
        shadowOf(mApp.getPackageManager()).installPackage(pkg);
        ServiceInfo service = new ServiceInfo();
        service.packageName = cn.getPackageName();
        service.name = cn.getClassName();
        service.nonLocalizedLabel = label;
        service.applicationInfo = pkg.applicationInfo;
        shadowOf(mApp.getPackageManager()).addOrUpdateService(service);
        // The filter on the plugin action lets an intent query for that action resolve to this
        // service.
        shadowOf(mApp.getPackageManager()).addIntentFilterForService(cn,
                new IntentFilter(LaunchPadDefine.ACTION_PICK_RESPLUGIN));
    }

    private void sendPackageBroadcast(String action, String packageName, boolean replacing) {
        // The data is a package URI, as the platform sends for package changes; EXTRA_REPLACING
        // marks a removal that is part of an update.
        Intent intent = new Intent(action, Uri.fromParts("package", packageName, null));
        intent.putExtra(Intent.EXTRA_REPLACING, replacing);
        mApp.sendBroadcast(intent);
    }

    private RecentsActivity launch() {
        RecentsActivity activity = Robolectric
                .buildActivity(RecentsActivity.class, new Intent(RecentsActivity.TOGGLE_RECENTS_INTENT)).setup().get();
        // the activity starts the model's loader 2 s after it is created
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    /** Waits, a bounded time, for the model's worker and the pane's page loads to be done. */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Allows up to 500 rounds of 10 ms, about 5 s in total; each round idles the main looper
        // so results posted back from the worker get applied. The final check is returned so the
        // caller asserts on it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    /** The float apps the pane shows, by component: the views tagged with an ApplicationInfo. */
    private static Map<ComponentName, ApplicationInfo> paneApps(RecentsActivity activity) {
        // A TreeMap keyed by ComponentName means several views tagged for one component count
        // once.
        Map<ComponentName, ApplicationInfo> apps = new TreeMap<ComponentName, ApplicationInfo>();
        collect(activity.findViewById(R.id.apps_customize_pane_content), apps);
        return apps;
    }

    /**
     * Depth-first walk; a tagged view that is also a ViewGroup still has its children visited.
     */
    private static void collect(View v, Map<ComponentName, ApplicationInfo> apps) {
        if (v.getTag() instanceof ApplicationInfo) {
            ApplicationInfo info = (ApplicationInfo) v.getTag();
            apps.put(info.getComponentName(), info);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), apps);
            }
        }
    }

    /** The plugins on the launch bar, by component. */
    private static Set<ComponentName> barPlugins(RecentsActivity activity) {
        Set<ComponentName> plugins = new HashSet<ComponentName>();
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.shortcut_container);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Every child of the bar is cast to an icon; only float-app icons count, and shortcut
            // icons are skipped.
            FloatAppAndShortCutIcon icon = (FloatAppAndShortCutIcon) bar.getChildAt(i);
            if (icon.isFloatApp()) {
                plugins.add(icon.getIconComponentName());
            }
        }
        return plugins;
    }

    @Test
    public void pluginsReachThePaneAndARemovedPackageLeavesPaneAndBar() throws Exception {
        installPlugin(SEEDED, "Notes", false);
        installPlugin(CALC, "Calculator", true);
        final RecentsActivity activity = launch();

        // Also waits for SEEDED on the bar, since the bar shows that plugin once it has been
        // loaded.
        assertTrue(waitFor(() -> paneApps(activity).size() == 2 && barPlugins(activity).contains(SEEDED)));
        Map<ComponentName, ApplicationInfo> apps = paneApps(activity);
        assertEquals("Notes", apps.get(SEEDED).title.toString());
        // bit 1 marks the plugin that can be uninstalled
        assertEquals(1, apps.get(SEEDED).getFlag() & 1);
        assertEquals(0, apps.get(CALC).getFlag() & 1);
        assertNotNull(apps.get(SEEDED).iconBitmap);

        // The package is taken out of the package manager before the broadcast, so a fresh query
        // agrees with the removal.
        shadowOf(mApp.getPackageManager()).removePackage(SEEDED.getPackageName());
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, SEEDED.getPackageName(), false);
        // Removing the package must clear it from both views: the pane keeps only CALC, and the
        // bar holds no float apps.
        assertTrue(waitFor(() -> paneApps(activity).keySet().equals(Collections.singleton(CALC))
                && barPlugins(activity).isEmpty()));
    }

    @Test
    public void packageBroadcastsAddUpdateAndKeepPlugins() throws Exception {
        installPlugin(CALC, "Calculator", true);
        final RecentsActivity activity = launch();
        // One system plugin gives a known starting pane before the broadcasts.
        assertTrue(waitFor(() -> paneApps(activity).size() == 1));

        // a new package with a plugin
        installPlugin(NOTES, "Notes", false);
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, NOTES.getPackageName(), false);
        assertTrue(waitFor(() -> paneApps(activity).containsKey(NOTES)));

        // a package being replaced is removed and added again: its plugin stays. The broadcasts are
        // handled in order, so once the next package shows, the removal has been handled.
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, NOTES.getPackageName(), true);
        installPlugin(MEMO, "Memo", false);
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, MEMO.getPackageName(), false);
        assertTrue(waitFor(() -> paneApps(activity).containsKey(MEMO)));
        // Checked only once MEMO shows, because the in-order handling means the replacing removal
        // has been processed by then.
        assertTrue(paneApps(activity).containsKey(NOTES));

        // a changed package whose plugin service is gone loses it; the package itself stays
        shadowOf(mApp.getPackageManager()).removeService(NOTES);
        sendPackageBroadcast(Intent.ACTION_PACKAGE_CHANGED, NOTES.getPackageName(), false);
        // Set equality compares the TreeMap's key set with the HashSet by content, so the pane
        // must hold exactly CALC and MEMO.
        assertTrue(waitFor(() -> paneApps(activity).keySet().equals(new HashSet<ComponentName>(Arrays.asList(CALC, MEMO)))));
    }

    @Test
    public void floatedShortcutShowsItsIconAboveItsTitle() {
        Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        // Builds a shortcut the standard way: the target intent, a name and a bitmap icon, so the
        // stored icon counts as custom.
        Intent shortcut = new Intent();
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123")));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call home");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        // The create-shortcut action, aimed at this app's package, carries the shortcut under the
        // "shortcut" extra.
        Intent start = new Intent("com.galdador.android.launchpad.createshortcut").setPackage(mApp.getPackageName());
        start.putExtra("shortcut", shortcut);
        // Starts the service with flags 0 and start id 1; the floated view is then looked for
        // among the window manager's views.
        Robolectric.buildService(LaunchPadService.class, start).create().startCommand(0, 1);

        WindowManager wm = (WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE);
        BubbleTextView view = null;
        for (View window : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
            // Keeps the first BubbleTextView found in any window and stops searching once one is
            // held.
            view = view != null ? view : find(window);
        }
        assertNotNull(view);
        assertEquals("Call home", view.getText().toString());
        // Compound drawables come as left, top, right, bottom, so only index 1, the top, may be
        // set.
        Drawable[] drawables = view.getCompoundDrawables();
        assertNull(drawables[0]);
        assertNull(drawables[2]);
        assertNull(drawables[3]);
        // the shortcut's own icon, drawn at the app icon size, above the title
        int size = mApp.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        assertEquals(size, drawables[1].getIntrinsicWidth());
        // The view's tag holds the ShortcutInfo, whose stored icon must also have the app icon
        // size.
        ShortcutInfo info = (ShortcutInfo) view.getTag();
        assertTrue(info.customIcon);
        assertEquals(size, info.getIcon().getWidth());
    }

    /**
     * Depth-first search that returns the first BubbleTextView under v, or null when there is
     * none.
     */
    private static BubbleTextView find(View v) {
        if (v instanceof BubbleTextView) {
            return (BubbleTextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                BubbleTextView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

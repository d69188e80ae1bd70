/*
 * Checks that FloatWidgetActivity lists every installed widget provider as a row in a
 * FloatWidgetListContainer, and that tapping a row floats that provider's widget. Two providers
 * are registered with Robolectric's shadow AppWidgetManager, then the activity is built and its
 * rows are read back by label. The first tap comes while the app may not bind widgets, so the
 * allocated id must be deleted and no window added. The second tap comes after binding is allowed,
 * and must add exactly one FloatWidgetContainer window whose hosted widget resolves to the Weather
 * provider.
 */
package com.galdador.android.floatapp.floatwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdador.android.floatapp.launchpad.LaunchBarTest;
import com.galdador.android.floatapp.recent.R;
import com.galdador.android.pip.common.FloatWidgetContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** The widget list started by FloatWidgetActivity floats the provider tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LaunchBarTest.WidgetIdHost.class)
public class FloatWidgetListTest {
    /**
     * Adds a receiver to the shadow package manager so providerInfo is not null, then lists the
     * info as an installed provider; the info is returned so the test can compare its provider
     * later.
     */
    private static AppWidgetProviderInfo provider(Application app, String cls, String label) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        ComponentName component = new ComponentName("com.example.widgets", cls);
        info.providerInfo = shadowOf(app.getPackageManager()).addReceiverIfNotPresent(component);
        info.provider = component;
        info.label = label;
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(info);
        return info;
    }

    @Test
    public void listsProvidersAndFloatsTheOneTapped() {
        Application app = RuntimeEnvironment.getApplication();
        provider(app, "com.example.widgets.Clock", "Clock");
        AppWidgetProviderInfo weather = provider(app, "com.example.widgets.Weather", "Weather");
        // The shadow host's static fields outlive a single test, so the next id is fixed at 7 to
        // make the first allocated id known, and old deletions are cleared.
        LaunchBarTest.WidgetIdHost.sNextId = 7;
        LaunchBarTest.WidgetIdHost.sDeleted.clear();

        FloatWidgetActivity activity = Robolectric.buildActivity(FloatWidgetActivity.class).setup().get();
        // The list is the first child of the activity's content root.
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(list instanceof FloatWidgetListContainer);
        assertEquals(2, list.getChildCount());
        List<String> labels = new ArrayList<String>();
        // Row order is not asserted; indexOf finds the Weather row wherever it sits.
        for (int i = 0; i < list.getChildCount(); i++)
            labels.add(((TextView) list.getChildAt(i)).getText().toString());
        assertTrue(labels.contains("Clock") && labels.contains("Weather"));

        // the app may not bind widgets: the id is given back and nothing floats
        list.getChildAt(labels.indexOf("Weather")).performClick();
        // Runs the work the click posted to the main thread before checking its effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(7), LaunchBarTest.WidgetIdHost.sDeleted);

        shadowOf(AppWidgetManager.getInstance(app)).setAllowedToBindAppWidgets(true);
        list.getChildAt(labels.indexOf("Weather")).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The shadow window manager records every view added as a window, which is how the floated
        // widget is found.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        FloatWidgetContainer window = null;
        int windows = 0;
        for (View v : wm.getViews())
            if (v instanceof FloatWidgetContainer) {
                window = (FloatWidgetContainer) v;
                windows++;
            }
        // Exactly one, because the refused first tap must not have added a window.
        assertEquals(1, windows);
        View widget = ((ViewGroup) window.findViewById(R.id.pip_container)).getChildAt(0);
        int id = ((AppWidgetHostView) widget).getAppWidgetId();
        assertEquals(weather.provider, AppWidgetManager.getInstance(app).getAppWidgetInfo(id).provider);
    }
}

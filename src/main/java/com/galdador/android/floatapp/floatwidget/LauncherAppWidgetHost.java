/*
 * Widget host that turns a change in the installed providers into a broadcast to this app.
 */
package com.galdador.android.floatapp.floatwidget;

import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.content.Intent;

import com.galdador.android.floatapp.recent.RecentsActivity;

/**
 * The launcher's widget host. When the installed widget providers change it tells the activity,
 * which refreshes the apps pane and the launch bar.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {
    private final Context mContext;

    public LauncherAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
        mContext = context;
    }

    @Override
    protected void onProvidersChanged() {
        Intent intent = new Intent(RecentsActivity.WIDGET_PROVIDER_UPDATED);
        // The package restriction delivers the broadcast only to receivers in this app.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}

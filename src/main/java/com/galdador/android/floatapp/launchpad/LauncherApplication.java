/*
 * Builds the shared objects once in onCreate, in the order icon cache, model, widget host. It then
 * registers the model to receive package added, removed and changed broadcasts, and activities
 * reach these objects through the getters and setLauncher.
 */
package com.galdador.android.floatapp.launchpad;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.galdador.android.floatapp.floatwidget.IconCache;
import com.galdador.android.floatapp.floatwidget.LauncherAppWidgetHost;
import com.galdador.android.floatapp.floatwidget.LauncherModel;
import com.galdador.android.floatapp.recent.RecentsActivity;

/**
 * The application: it holds the one widget host, icon cache and launcher model, and feeds the
 * model the package broadcasts.
 */
public class LauncherApplication extends Application {
    static final int APPWIDGET_HOST_ID = 2048;

    private LauncherModel mModel;
    private IconCache mIconCache;
    private LauncherAppWidgetHost mAppWidgetHost;

    @Override
    public void onCreate() {
        super.onCreate();
        mIconCache = new IconCache(this);
        mModel = new LauncherModel(this, mIconCache);
        mAppWidgetHost = new LauncherAppWidgetHost(this, APPWIDGET_HOST_ID);
        // Widget views made by this host are updated only while it listens.
        mAppWidgetHost.startListening();

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        registerReceiver(mModel, filter);
    }

    /**
     * Registers the activity (or null) for the model's callbacks.
     */
    public LauncherModel setLauncher(RecentsActivity launcher) {
        // Each call hands the given activity to the same model, which was built once in onCreate.
        mModel.initialize(launcher);
        return mModel;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    public LauncherAppWidgetHost getWidgetHost() {
        return mAppWidgetHost;
    }
}

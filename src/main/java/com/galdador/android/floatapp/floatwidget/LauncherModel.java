/*
 * Keeps the list of float-app plugins and reports changes to one callbacks object. startLoader
 * queries every plugin and binds the full list. Package broadcasts run a task that compares one
 * package's plugins with the list and binds the differences. Both kinds of work run on AsyncTask's
 * serial executor, so the list is changed by one task at a time. The binds are posted to the main
 * thread, and they are skipped if the callbacks have been replaced or the load stopped.
 */
package com.galdador.android.floatapp.floatwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galdador.android.floatapp.launchpad.LaunchPadDefine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of float-app plugins, the services that answer
 * {@link LaunchPadDefine#ACTION_PICK_RESPLUGIN}. Loading and package changes are worked out on a
 * background thread, one at a time; the results are bound to the callbacks on the main thread.
 */
public class LauncherModel extends BroadcastReceiver {
    private static final String TAG = "LauncherModel";

    private final Context mContext;
    private final IconCache mIconCache;
    /**
     * Posts binds to the main thread, whichever thread builds them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** The plugins bound so far; touched only by the tasks, which run one at a time. */
    private final ArrayList<ApplicationInfo> mApps = new ArrayList<ApplicationInfo>();
    /**
     * A weak reference, so holding the callbacks here does not keep them from being collected.
     * Binding stops once they are gone.
     */
    private WeakReference<Callbacks> mCallbacks;
    /**
     * The load last started; stopLoader marks it stopped and clears it.
     */
    private LoaderTask mLoaderTask;

    public interface Callbacks {
        boolean setLoadOnResume();

        void startBinding();

        void bindItems(ArrayList<ItemInfo> shortcuts, int start, int end);

        void finishBindingItems();

        void bindAppWidget(LauncherAppWidgetInfo info);

        void bindAllApplications(ArrayList<ApplicationInfo> apps);

        void bindAppsAdded(ArrayList<ApplicationInfo> apps);

        void bindAppsUpdated(ArrayList<ApplicationInfo> apps);

        void bindAppsRemoved(ArrayList<ApplicationInfo> apps, boolean permanent);

        void bindPackagesUpdated();

        boolean isAllAppsVisible();

        boolean isAllAppsButtonRank(int rank);

        void bindSearchablesChanged();

        void onPageBoundSynchronously(int page);
    }

    public LauncherModel(Context context, IconCache iconCache) {
        mContext = context;
        mIconCache = iconCache;
    }

    /**
     * Binds to these callbacks from now on; null unbinds.
     */
    public void initialize(Callbacks callbacks) {
        synchronized (this) {
            // A null argument is wrapped too, so currentCallbacks() returns null and nothing
            // binds.
            mCallbacks = new WeakReference<Callbacks>(callbacks);
        }
    }

    /**
     * Loads the plugins again and binds them all. A load still running is stopped first.
     */
    public void startLoader(boolean isLaunching, int synchronousBindPage) {
        synchronized (this) {
            // With no live callbacks, no load starts.
            if (mCallbacks == null || mCallbacks.get() == null) {
                return;
            }
            // Called while the lock is held; Java locks are reentrant, so this nests safely.
            stopLoader();
            mLoaderTask = new LoaderTask(mCallbacks.get());
            // The serial executor queues this load behind any package task that is already
            // waiting.
            AsyncTask.SERIAL_EXECUTOR.execute(mLoaderTask);
        }
    }

    public void stopLoader() {
        synchronized (this) {
            if (mLoaderTask != null) {
                // The running task sees the flag at its next plugin, or its posted bind sees it
                // and binds nothing.
                mLoaderTask.mStopped = true;
                mLoaderTask = null;
            }
        }
    }

    /**
     * Drops every bind still waiting for the main thread.
     */
    public void unbindItemInfosAndClearQueuedBindRunnables() {
        // Removes every runnable and message on this handler, including the binds not yet run.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The data is a package: URI whose scheme-specific part is the package name. Without one,
        // the broadcast is ignored.
        final String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
        if (packageName == null || packageName.length() == 0) {
            return;
        }
        final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // A package being replaced is followed by its PACKAGE_ADDED, handled as an update.
            if (!replacing) {
                AsyncTask.SERIAL_EXECUTOR.execute(new PackageUpdatedTask(packageName, true));
            }
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            AsyncTask.SERIAL_EXECUTOR.execute(new PackageUpdatedTask(packageName, false));
        }
    }

    private List<ResolveInfo> queryPlugins(String packageName) {
        Intent intent = new Intent(LaunchPadDefine.ACTION_PICK_RESPLUGIN);
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        // GET_META_DATA asks for each service's meta-data as well.
        return mContext.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
    }

    /**
     * Returns null when no callbacks are set or the referent has been collected.
     */
    private Callbacks currentCallbacks() {
        synchronized (this) {
            return mCallbacks == null ? null : mCallbacks.get();
        }
    }

    private class LoaderTask implements Runnable {
        /**
         * The callbacks this load is for; its bind is made only if they are still current.
         */
        private final Callbacks mOldCallbacks;
        /**
         * Volatile, because stopLoader writes it on one thread while the worker and the main
         * thread read it.
         */
        volatile boolean mStopped;

        LoaderTask(Callbacks callbacks) {
            mOldCallbacks = callbacks;
        }

        public void run() {
            // Results collect in a local list, so a load stopped partway leaves mApps as it was.
            final ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
            for (ResolveInfo info : queryPlugins(null)) {
                if (mStopped) {
                    return;
                }
                apps.add(new ApplicationInfo(mContext, info, mIconCache));
            }
            // mApps is replaced only after the full query has finished.
            mApps.clear();
            mApps.addAll(apps);
            mHandler.post(new Runnable() {
                public void run() {
                    // A stopped load, or one started for callbacks since replaced, binds nothing.
                    if (!mStopped && currentCallbacks() == mOldCallbacks) {
                        mOldCallbacks.bindAllApplications(apps);
                    }
                }
            });
        }
    }

    /**
     * Compares one package's plugins with the list: new ones are added, known ones updated and
     * the ones gone removed. A removed package loses all of them.
     */
    private class PackageUpdatedTask implements Runnable {
        private final String mPackageName;
        private final boolean mRemoved;

        PackageUpdatedTask(String packageName, boolean removed) {
            mPackageName = packageName;
            mRemoved = removed;
        }

        public void run() {
            // A removed package is treated as having no plugins, so every entry of that package is
            // removed.
            final List<ResolveInfo> found = mRemoved ? new ArrayList<ResolveInfo>() : queryPlugins(mPackageName);
            final ArrayList<ApplicationInfo> added = new ArrayList<ApplicationInfo>();
            final ArrayList<ApplicationInfo> updated = new ArrayList<ApplicationInfo>();
            final ArrayList<ApplicationInfo> removed = new ArrayList<ApplicationInfo>();
            // The loop walks backwards, so removing entry i does not shift the entries still to be
            // visited.
            for (int i = mApps.size() - 1; i >= 0; i--) {
                ApplicationInfo app = mApps.get(i);
                // Only the class name is compared, because found holds this package's services
                // only.
                if (app.componentName.getPackageName().equals(mPackageName) && findService(found, app) == null) {
                    removed.add(mApps.remove(i));
                }
            }
            for (ResolveInfo info : found) {
                // A fresh record replaces a known one, so a changed label or icon is picked up.
                ApplicationInfo app = new ApplicationInfo(mContext, info, mIconCache);
                int index = indexOf(app);
                if (index >= 0) {
                    mApps.set(index, app);
                    updated.add(app);
                } else {
                    mApps.add(app);
                    added.add(app);
                }
            }
            Log.d(TAG, mPackageName + ": added " + added + " updated " + updated + " removed " + removed);
            final Callbacks callbacks = currentCallbacks();
            // With no callbacks, mApps is still updated; a later full load binds it.
            if (callbacks == null) {
                return;
            }
            mHandler.post(new Runnable() {
                public void run() {
                    // Callbacks replaced since this task read them get none of these binds.
                    if (currentCallbacks() != callbacks) {
                        return;
                    }
                    // Each non-empty list is bound in the order added, updated, removed.
                    if (!added.isEmpty()) {
                        callbacks.bindAppsAdded(added);
                    }
                    if (!updated.isEmpty()) {
                        callbacks.bindAppsUpdated(updated);
                    }
                    if (!removed.isEmpty()) {
                        // true marks the removal as permanent.
                        callbacks.bindAppsRemoved(removed, true);
                    }
                    // Widget and shortcut providers of the package may have changed too.
                    callbacks.bindPackagesUpdated();
                }
            });
        }

        /**
         * Returns the service in found whose class name matches the record, or null.
         */
        private ResolveInfo findService(List<ResolveInfo> found, ApplicationInfo app) {
            for (ResolveInfo info : found) {
                if (info.serviceInfo.name.equals(app.componentName.getClassName())) {
                    return info;
                }
            }
            return null;
        }

        /**
         * Finds a record by full component equality; it returns -1 if none matches.
         */
        private int indexOf(ApplicationInfo app) {
            for (int i = 0; i < mApps.size(); i++) {
                if (mApps.get(i).componentName.equals(app.componentName)) {
                    return i;
                }
            }
            return -1;
        }
    }
}

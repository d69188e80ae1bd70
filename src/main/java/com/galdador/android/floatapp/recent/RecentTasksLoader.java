/*
 * Keeps one loader per process that reads the recent task list on a worker thread, posts that list
 * to the main thread, then fills in each task's icon and thumbnail on the worker and posts one
 * notice per task. Every post runs on the main looper, so mLoader, mLoadedTasks and mRecentsPanel
 * are only touched there; besides final fields, the worker shares only the volatile cancel flag
 * and the TaskDescription objects. A panel registers with setRecentsPanel before
 * loadTasksInBackground; results arriving with no panel are kept but not delivered.
 */
package com.galdador.android.floatapp.recent;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.HardwareBuffer;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.window.TaskSnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * One per process. Reads the platform's recent tasks on a background thread and hands them, then
 * each task's icon and thumbnail, to the registered RecentsPanelView on the main thread.
 */
public class RecentTasksLoader {
    static final String TAG = "RecentTasksLoader";

    private static RecentTasksLoader sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * These same bitmap objects go to every task lacking a snapshot or an icon.
     */
    private final Bitmap mDefaultThumbnail;
    private final Bitmap mDefaultIcon;

    private RecentsPanelView mRecentsPanel;
    /**
     * Non-null while a load runs; cancel and the thread's last post set it back to null.
     */
    private LoaderThread mLoader;
    /**
     * The last delivered list; null until the list post lands, and again after a cancel.
     */
    private ArrayList<TaskDescription> mLoadedTasks;

    public static synchronized RecentTasksLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RecentTasksLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    private RecentTasksLoader(Context context) {
        mContext = context;
        final Resources res = context.getResources();
        mDefaultThumbnail = Bitmap.createBitmap(Math.round(res.getDimension(R.dimen.large_recents_thumbnail_width)),
                Math.round(res.getDimension(R.dimen.large_recents_thumbnail_height)), Bitmap.Config.ARGB_8888);
        mDefaultThumbnail.eraseColor(0xFF455A64);
        final int iconSize = Math.round(res.getDimension(R.dimen.large_recents_app_icon_size));
        mDefaultIcon = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        mDefaultIcon.eraseColor(0xFFB0BEC5);
    }

    /**
     * A null panel clears the registration, and what was loaded for it, only when the caller is
     * the registered panel, so a destroyed activity does not unhook the one that replaced it.
     */
    public void setRecentsPanel(RecentsPanelView newRecentsPanel, RecentsPanelView caller) {
        if (newRecentsPanel != null) {
            // A new panel replaces the old one without cancelling a running load, so the later
            // posts reach the new panel.
            mRecentsPanel = newRecentsPanel;
        } else if (mRecentsPanel == caller) {
            cancelLoadingThumbnailsAndIcons(caller);
            mRecentsPanel = null;
        }
    }

    public Bitmap getDefaultThumbnail() {
        return mDefaultThumbnail;
    }

    public Bitmap getDefaultIcon() {
        return mDefaultIcon;
    }

    /**
     * The tasks of the last finished load, or null while loading or after a cancel.
     */
    public ArrayList<TaskDescription> getLoadedTasks() {
        return mLoader == null ? mLoadedTasks : null;
    }

    public int getTaskCount() {
        return mLoadedTasks != null ? mLoadedTasks.size() : 0;
    }

    public void remove(TaskDescription td) {
        if (mLoadedTasks != null) {
            mLoadedTasks.remove(td);
        }
    }

    public void cancelLoadingThumbnailsAndIcons(RecentsPanelView caller) {
        // A panel that is no longer registered cannot cancel or clear the current one's load.
        if (caller != mRecentsPanel) {
            return;
        }
        if (mLoader != null) {
            // Flag first, then mLoader null: queued list and thumbnail posts check the flag and
            // drop themselves, and the thread's final post no longer matches mLoader.
            mLoader.mCancelled = true;
            mLoader = null;
            if (mRecentsPanel != null) {
                mRecentsPanel.onTaskLoadingCancelled();
            }
        }
        // Cleared even when no load ran, so the next loadTasksInBackground reads the tasks again.
        mLoadedTasks = null;
    }

    /**
     * Starts a load unless one is running or its tasks are still held: the panel appends every
     * batch it is handed, so tasks are loaded again only after a cancel.
     */
    public void loadTasksInBackground() {
        // After a finished load mLoader is null but mLoadedTasks is set, so a second call returns
        // at once without asking the platform.
        if (mLoader != null || mLoadedTasks != null) {
            return;
        }
        mLoader = new LoaderThread();
        mLoader.start();
    }

    private class LoaderThread extends Thread {
        /**
         * volatile, so the worker sees a cancel written on the main thread without a lock.
         */
        volatile boolean mCancelled;

        @Override
        public void run() {
            final ArrayList<TaskDescription> tasks = readRecentTasks();
            // Posted before any thumbnail notice, and the handler runs posts in order, so the
            // panel always has the list before hearing about any task in it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mCancelled) {
                        mLoadedTasks = tasks;
                        if (mRecentsPanel != null) {
                            mRecentsPanel.onTasksLoaded(tasks);
                        }
                    }
                }
            });
            for (final TaskDescription td : tasks) {
                // Checked between tasks, so after a cancel at most the task already in progress
                // finishes loading.
                if (mCancelled) {
                    return;
                }
                // Fills td under its own lock before the post, so the main thread reads it as
                // loaded.
                loadThumbnailAndIcon(td);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCancelled && mRecentsPanel != null) {
                            mRecentsPanel.onTaskThumbnailLoaded(td);
                        }
                    }
                });
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a loader that is still current clears the field, so a loader started
                    // after a cancel keeps running. This post is skipped when the loop returned on
                    // cancel, since cancel already cleared mLoader.
                    if (mLoader == LoaderThread.this) {
                        mLoader = null;
                    }
                }
            });
        }
    }

    /**
     * Newest first, leaving out the home activity, this app and tasks nothing resolves; at most
     * RecentsPanelView.DISPLAY_TASKS.
     */
    private ArrayList<TaskDescription> readRecentTasks() {
        final PackageManager pm = mContext.getPackageManager();
        final ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // The loop below stops at whichever limit comes first: the end of the up to MAX_TASKS
        // entries read, or DISPLAY_TASKS entries kept.
        final List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(RecentsPanelView.MAX_TASKS,
                ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        // Resolved once per load; when nothing answers the home intent it is null and no task is
        // skipped as home.
        final ActivityInfo homeInfo = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .resolveActivityInfo(pm, 0);
        final ArrayList<TaskDescription> tasks = new ArrayList<TaskDescription>();
        for (int i = 0; i < recentTasks.size() && tasks.size() < RecentsPanelView.DISPLAY_TASKS; i++) {
            final ActivityManager.RecentTaskInfo info = recentTasks.get(i);
            final Intent intent = new Intent(info.baseIntent);
            if (info.origActivity != null) {
                intent.setComponent(info.origActivity);
            }
            final ComponentName component = intent.getComponent();
            if (component == null || component.getPackageName().equals(mContext.getPackageName())) {
                continue;
            }
            // Only the exact home activity is skipped; other activities of its package stay.
            if (homeInfo != null && homeInfo.packageName.equals(component.getPackageName())
                    && homeInfo.name.equals(component.getClassName())) {
                continue;
            }
            // A task whose activity no longer resolves is dropped; the same result supplies the
            // label.
            final ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
            if (resolveInfo == null) {
                continue;
            }
            // Every other flag of the base intent is kept: only RESET_TASK_IF_NEEDED is cleared
            // and NEW_TASK set.
            intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            tasks.add(new TaskDescription(info.id, info.persistentId, intent, resolveInfo.loadLabel(pm)));
        }
        return tasks;
    }

    private void loadThumbnailAndIcon(TaskDescription td) {
        final PackageManager pm = mContext.getPackageManager();
        final ResolveInfo resolveInfo = pm.resolveActivity(td.intent, 0);
        // Resolved again here; when that fails or gives no icon, the shared default icon is
        // wrapped in a BitmapDrawable.
        Drawable icon = resolveInfo != null ? resolveInfo.loadIcon(pm) : null;
        if (icon == null) {
            icon = new BitmapDrawable(mContext.getResources(), mDefaultIcon);
        }
        Bitmap thumbnail = null;
        try {
            final TaskSnapshot snapshot = ActivityTaskManager.getService().getTaskSnapshot(td.persistentTaskId,
                    false);
            // Any missing piece, whether no snapshot, no buffer or a wrap that returns null,
            // leaves thumbnail null so the default is used.
            final HardwareBuffer buffer = snapshot != null ? snapshot.getHardwareBuffer() : null;
            if (buffer != null) {
                thumbnail = Bitmap.wrapHardwareBuffer(buffer, snapshot.getColorSpace());
            }
        } catch (RemoteException | SecurityException e) {
            // A refused or failed service call costs only the thumbnail: the task still gets the
            // default and is marked loaded.
            Log.d(TAG, "no thumbnail for task " + td.persistentTaskId + ": " + e);
        }
        td.setThumbnailAndIcon(thumbnail != null ? thumbnail : mDefaultThumbnail, icon);
    }
}

/*
 * Holds a recent task's fixed ids, launch intent and label, plus an icon and thumbnail filled in
 * later from another thread; every getter of those later fields locks, so readers never see them
 * half set.
 */
package com.galdador.android.floatapp.recent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * One recent task as the panel shows it. The icon and thumbnail are set by RecentTasksLoader's
 * background thread while holding this object's lock.
 */
public final class TaskDescription {
    final int taskId; // -1 when the task no longer runs
    final int persistentTaskId;
    final Intent intent;
    private final CharSequence mLabel;

    private Drawable mIcon;
    private Bitmap mThumbnail;
    /**
     * False until setThumbnailAndIcon runs; icon and thumbnail are null until then.
     */
    private boolean mLoaded;

    public TaskDescription(int taskId, int persistentTaskId, Intent intent, CharSequence label) {
        this.taskId = taskId;
        this.persistentTaskId = persistentTaskId;
        this.intent = intent;
        mLabel = label;
    }

    public CharSequence getLabel() {
        return mLabel;
    }

    public synchronized Drawable getIcon() {
        return mIcon;
    }

    public synchronized Bitmap getThumbnail() {
        return mThumbnail;
    }

    public synchronized boolean isLoaded() {
        return mLoaded;
    }

    synchronized void setThumbnailAndIcon(Bitmap thumbnail, Drawable icon) {
        // All three change in one locked call, so isLoaded true means both pictures come from that
        // call.
        mThumbnail = thumbnail;
        mIcon = icon;
        mLoaded = true;
    }
}

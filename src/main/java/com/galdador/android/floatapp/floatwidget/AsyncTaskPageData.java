/*
 * Carries one page's work between the two halves of a page task. The UI thread creates it with the
 * page index, a copy of the items and both callbacks. The background callback fills the result
 * lists and the set, and the UI callback reads them to build the views.
 */
package com.galdador.android.floatapp.floatwidget;

import android.content.ComponentName;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The items of one pane page, and what the background step made for them: one label and one
 * image per item, and for a page of float apps the components already on the launch bar.
 */
class AsyncTaskPageData {
    enum Type {
        LoadApplicationData, LoadWidgetPreviewData
    }

    int page;
    ArrayList<Object> items;
    /**
     * Filled on the worker thread and read on the UI thread; entry i belongs to items.get(i).
     */
    ArrayList<CharSequence> labels = new ArrayList<CharSequence>();
    ArrayList<Bitmap> generatedImages = new ArrayList<Bitmap>();
    /**
     * Filled only for float-app pages; it holds the components found as type 0 rows in the
     * launch-bar database.
     */
    HashSet<ComponentName> onLaunchBar = new HashSet<ComponentName>();
    AsyncTaskCallback doInBackgroundCallback;
    AsyncTaskCallback postExecuteCallback;

    AsyncTaskPageData(int p, ArrayList<Object> l, AsyncTaskCallback bgR, AsyncTaskCallback postR) {
        page = p;
        items = l;
        doInBackgroundCallback = bgR;
        postExecuteCallback = postR;
    }
}

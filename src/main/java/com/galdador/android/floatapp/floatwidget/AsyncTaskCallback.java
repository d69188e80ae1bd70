/*
 * Step AppsCustomizeAsyncTask runs, given itself and the page data.
 */
package com.galdador.android.floatapp.floatwidget;

interface AsyncTaskCallback {
    void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data);
}

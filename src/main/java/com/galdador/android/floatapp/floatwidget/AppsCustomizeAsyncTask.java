/*
 * Runs one AsyncTaskPageData through an AsyncTask. Its doInBackgroundCallback runs on the worker
 * thread, then its postExecuteCallback runs on the UI thread with the same object, and each is
 * handed this task. The task also carries a page number, a data type and a stored thread priority,
 * which syncThreadPriority applies to whichever thread calls it.
 */
package com.galdador.android.floatapp.floatwidget;

import android.os.AsyncTask;

class AppsCustomizeAsyncTask extends AsyncTask<AsyncTaskPageData, Void, AsyncTaskPageData> {
    int page;
    int threadPriority;
    AsyncTaskPageData.Type dataType;

    AppsCustomizeAsyncTask(int p, AsyncTaskPageData.Type type) {
        page = p;
        threadPriority = android.os.Process.THREAD_PRIORITY_DEFAULT;
        dataType = type;
    }

    @Override
    protected AsyncTaskPageData doInBackground(
            AsyncTaskPageData... params) {
        if (params.length != 1) return null;
        params[0].doInBackgroundCallback.run(this, params[0]);
        return params[0];
    }

    @Override
    protected void onPostExecute(AsyncTaskPageData result) {
        result.postExecuteCallback.run(this, result);
    }

    void setThreadPriority(int p) {
        threadPriority = p;
    }

    void syncThreadPriority() {
        android.os.Process.setThreadPriority(threadPriority);
    }
}

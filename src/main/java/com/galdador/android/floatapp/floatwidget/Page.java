/*
 * Index-based access to, and removal of, the child views on one page.
 */
package com.galdador.android.floatapp.floatwidget;

import android.view.View;

interface Page {

    int indexOfChildOnPage(View v);

    int getPageChildCount();

    View getChildOnPageAt(int i);

    void removeAllViewsOnPage();

    void removeViewOnPageAt(int i);
}

/*
 * Lets the container pass a tapped cell, a dismissal and a count query to its panel.
 */
package com.galdador.android.floatapp.recent;

import android.view.View;

/**
 * What the recents container calls back on the panel that owns it.
 */
public interface RecentsCallback {
    public void handleOnClick(View selectedView);

    public void dismiss();

    public int getTaskCount();
}

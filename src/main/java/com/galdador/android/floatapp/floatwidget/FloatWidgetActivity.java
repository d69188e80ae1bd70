/*
 * Shows the float widget list by setting the activity's layout; the behaviour lives in that
 * layout's views.
 */
package com.galdador.android.floatapp.floatwidget;

import android.app.Activity;
import android.os.Bundle;

import com.galdador.android.floatapp.recent.R;

/**
 * Shows the widget list: its layout holds a FloatWidgetListContainer, which lists the installed
 * widget providers and floats the one tapped.
 */
public class FloatWidgetActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.float_widget_activity);
    }
}

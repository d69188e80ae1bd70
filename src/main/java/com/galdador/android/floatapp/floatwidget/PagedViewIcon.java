/*
 * Shows one app in the apps pane as a text view. applyFromApplicationInfo puts the icon above the
 * label and keeps the info as the tag, and setEnabled also sets the opacity.
 */
package com.galdador.android.floatapp.floatwidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A float app in the apps pane: its icon above its label, its ApplicationInfo as tag. A disabled
 * icon (the app is already on the launch bar) is drawn faded.
 */
public class PagedViewIcon extends TextView {
    public PagedViewIcon(Context context) {
        this(context, null);
    }

    public PagedViewIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void applyFromApplicationInfo(ApplicationInfo info, Drawable icon, CharSequence label) {
        // Only the top drawable is set, at the icon's intrinsic size, so the label sits underneath
        // and any other compound drawables are cleared.
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, icon, null, null);
        setText(label);
        setTag(info);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }
}

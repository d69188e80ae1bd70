/*
 * Adds no behaviour of its own to FrameLayout; only its type sets this area apart from other
 * frames in the layout.
 */
package com.galdador.android.floatapp.recent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An area outside the recents container whose touches still count as the panel's content
 * (RecentsPanelView.isInContentArea).
 */
public class StatusBarTouchProxy extends FrameLayout {
    public StatusBarTouchProxy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

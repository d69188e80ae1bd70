/*
 * Copies a widget provider's component and its minimum and resize sizes into fields, so later code
 * can read them without going back to the provider info.
 */
package com.galdador.android.floatapp.floatwidget;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * A widget provider that is about to be added: item type 4, its provider info and sizes. A view
 * already bound for it is kept in boundWidget, and bind options in bindOptions. No caller hands in
 * configuration data (a mime type and its data), so those arguments are not kept.
 */
public class PendingAddWidgetInfo extends PendingAddItemInfo {
    public int minWidth;
    public int minHeight;
    public int minResizeWidth;
    public int minResizeHeight;
    public AppWidgetProviderInfo info;
    public AppWidgetHostView boundWidget;
    public Bundle bindOptions = null;

    public PendingAddWidgetInfo(AppWidgetProviderInfo i, String dataMimeType, Parcelable data) {
        itemType = 4;
        this.info = i;
        componentName = i.provider;
        // The four sizes are ints copied at construction, so later changes to i do not reach these
        // fields, though info still refers to i itself.
        minWidth = i.minWidth;
        minHeight = i.minHeight;
        minResizeWidth = i.minResizeWidth;
        minResizeHeight = i.minResizeHeight;
    }
}

/*
 * Placed widget record of type 4, known by its widget id.
 */
package com.galdador.android.floatapp.floatwidget;

/**
 * A widget placed by the host, known by its widget id.
 */
public class LauncherAppWidgetInfo extends ItemInfo {
    public int appWidgetId;

    public LauncherAppWidgetInfo(int appWidgetId) {
        itemType = 4;
        this.appWidgetId = appWidgetId;
    }
}

/*
 * A plain mutable record of one shortcut or widget entry: its drawable, component names, type,
 * ids, position and display flags.
 */
package com.galdador.android.floatapp.launchpad;

import android.graphics.drawable.Drawable;

public class ShortCutItem {
    public Drawable drawable;
    public String packageName;
    public String className;
    public int type;
    public int widgetId;
    public int index;
    public boolean movable;
    public int id;
    public boolean mShouldDraw = false;
    public int widgetHint ;
}

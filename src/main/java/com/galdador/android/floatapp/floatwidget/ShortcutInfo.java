/*
 * Holds a shortcut's intent, icon flags and icon bitmap. The constructor marks it as item type 1,
 * and getIcon returns null until setIcon has been called.
 */
package com.galdador.android.floatapp.floatwidget;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * A shortcut made by another app's create-shortcut activity: its intent, title and icon.
 */
public class ShortcutInfo extends ItemInfo {
    public Intent intent;
    public boolean customIcon;
    public boolean usingFallbackIcon;
    public Intent.ShortcutIconResource iconResource;
    private Bitmap mIcon;

    public ShortcutInfo() {
        itemType = 1;
    }

    public void setIcon(Bitmap b) {
        mIcon = b;
    }

    public Bitmap getIcon() {
        return mIcon;
    }
}

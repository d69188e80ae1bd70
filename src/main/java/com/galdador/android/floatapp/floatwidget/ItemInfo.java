/*
 * Base record of a placeable item, holding its type, its placement and spans, and its title.
 */
package com.galdador.android.floatapp.floatwidget;

/**
 * Something that can be placed: an application, a shortcut or a widget. The item types are 0 for
 * an application, 1 for a shortcut and 4 for a widget; the place fields are -1 while unset.
 */
public class ItemInfo {
    public int itemType;
    public long container = -1;
    public int screen = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int minSpanX = 1;
    public int minSpanY = 1;
    /**
     * Null until a drop position is recorded.
     */
    public int[] dropPos = null;
    public CharSequence title;
}

/*
 * Shows a shortcut as a text view with its icon drawn above the title. The shortcut record becomes
 * the view's tag, so handlers can read it back from the view.
 */
package com.galdador.android.floatapp.floatwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A shortcut's view: its icon above its title, with the shortcut as tag.
 */
public class BubbleTextView extends TextView {
    public BubbleTextView(Context context) {
        super(context);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void applyFromShortcutInfo(ShortcutInfo info, IconCache iconCache) {
        Bitmap b = info.getIcon();
        // A shortcut without an icon shows the icon cache's default activity icon, made into a
        // bitmap.
        if (b == null) {
            b = Utilities.createIconBitmap(iconCache.getFullResDefaultActivityIcon(), getContext());
        }
        setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(b), null, null);
        setText(info.title);
        setTag(info);
    }
}

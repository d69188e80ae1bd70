/*
 * WeakReferenceThreadLocal of Rect whose initialValue builds an empty Rect.
 */
package com.galdador.android.floatapp.floatwidget;

import android.graphics.Rect;

class RectCache extends WeakReferenceThreadLocal<Rect> {
    @Override
    protected Rect initialValue() {
        return new Rect();
    }
}

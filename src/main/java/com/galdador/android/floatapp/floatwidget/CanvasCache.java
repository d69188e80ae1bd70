/*
 * WeakReferenceThreadLocal of Canvas whose initialValue builds a new Canvas.
 */
package com.galdador.android.floatapp.floatwidget;

import android.graphics.Canvas;

class CanvasCache extends WeakReferenceThreadLocal<Canvas> {
    @Override
    protected Canvas initialValue() {
        return new Canvas();
    }
}

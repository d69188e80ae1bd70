/*
 * WeakReferenceThreadLocal of Paint whose initialValue returns null, creating nothing.
 */
package com.galdador.android.floatapp.floatwidget;

import android.graphics.Paint;

class PaintCache extends WeakReferenceThreadLocal<Paint> {
    @Override
    protected Paint initialValue() {
        return null;
    }
}

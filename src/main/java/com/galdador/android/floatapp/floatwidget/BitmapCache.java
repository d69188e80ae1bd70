/*
 * WeakReferenceThreadLocal of Bitmap whose initialValue returns null, creating nothing.
 */
package com.galdador.android.floatapp.floatwidget;

import android.graphics.Bitmap;

class BitmapCache extends WeakReferenceThreadLocal<Bitmap> {
    @Override
    protected Bitmap initialValue() {
        return null;
    }
}

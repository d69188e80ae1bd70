/*
 * Holds static flags that other classes read and write with no locking, plus two helpers. One
 * measures the display diagonal, and the other renders a drawable into a square icon bitmap
 * through a single shared Canvas.
 */
package com.galdador.android.floatapp.floatwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.galdador.android.floatapp.recent.R;

/**
 * The launcher's shared state (edit mode, where a drag came from, whether the launch bar turns
 * with the sensor) and icon and screen helpers.
 */
public final class Utilities {
    /** True while the launch bar is being edited and the apps pane shows. */
    public static boolean EDIT_MODE = false;
    /** True while the current drag came from the apps pane rather than from the launch bar. */
    public static boolean DRAG_FROM_APPMENU = false;
    /** The launch-bar icons turn with the sensor's orientation. */
    public static boolean ENABLE_FLOATMENU_ROTATE = true;
    /** Screens with a smaller diagonal, in inches, use the narrower portrait cells. */
    public static final double LargeScreen = 7.0;

    /**
     * These are shared scratch objects for createIconBitmap, and the lock on sCanvas keeps two
     * threads from drawing through them at once.
     */
    private static final Rect sOldBounds = new Rect();
    private static final Canvas sCanvas = new Canvas();

    private Utilities() {
    }

    /**
     * The diagonal of the display in inches, from its pixel size and densities.
     */
    public static double getScreenInch(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double width = dm.widthPixels / (double) dm.xdpi;
        double height = dm.heightPixels / (double) dm.ydpi;
        // Example: 1080 by 1920 pixels at 420 dpi on both axes gives about 2.57 by 4.57 inches, a
        // diagonal of about 5.24, which is below LargeScreen.
        return Math.sqrt(width * width + height * height);
    }

    /**
     * Draws the icon into a square bitmap of the app icon size, keeping its aspect ratio and
     * centring it.
     */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        synchronized (sCanvas) {
            final int size = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
            int width = size;
            int height = size;
            final int sourceWidth = icon.getIntrinsicWidth();
            final int sourceHeight = icon.getIntrinsicHeight();
            // A drawable with no intrinsic size (reported as -1) or with a zero side is stretched
            // to fill the whole square.
            if (sourceWidth > 0 && sourceHeight > 0) {
                final float ratio = (float) sourceWidth / sourceHeight;
                if (sourceWidth > sourceHeight) {
                    // Example: size 48 and a 100 by 50 source give ratio 2, so the icon is drawn
                    // 48 by 24, at left 0 and top 12.
                    height = (int) (width / ratio);
                } else if (sourceHeight > sourceWidth) {
                    width = (int) (height * ratio);
                }
            }
            final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            final Canvas canvas = sCanvas;
            canvas.setBitmap(bitmap);
            final int left = (size - width) / 2;
            final int top = (size - height) / 2;
            sOldBounds.set(icon.getBounds());
            icon.setBounds(left, top, left + width, top + height);
            icon.draw(canvas);
            // The caller's bounds on icon are restored, and the canvas is detached from the bitmap
            // before the bitmap is returned.
            icon.setBounds(sOldBounds);
            canvas.setBitmap(null);
            return bitmap;
        }
    }
}

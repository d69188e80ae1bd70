/*
 * Loads icon drawables at the large icon density the activity manager gives the launcher. Every
 * path that fails falls back to the system's default app icon, so callers always get a drawable.
 * That default is loaded once and then reused.
 */
package com.galdador.android.floatapp.floatwidget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Loads icons at the launcher's icon density, falling back to the system's default activity
 * icon, which it keeps.
 */
public class IconCache {
    private final Context mContext;
    private final PackageManager mPackageManager;
    private final int mIconDpi;
    private Drawable mDefaultIcon;

    public IconCache(Context context) {
        mContext = context;
        mPackageManager = context.getPackageManager();
        // This density is passed to every drawable lookup below.
        mIconDpi = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getLauncherLargeIconDensity();
    }

    public Drawable getFullResDefaultActivityIcon() {
        // The default icon is loaded on the first call and the same drawable is returned after
        // that.
        if (mDefaultIcon == null) {
            mDefaultIcon = Resources.getSystem().getDrawableForDensity(android.R.mipmap.sym_def_app_icon,
                    mIconDpi, null);
        }
        return mDefaultIcon;
    }

    public Drawable getFullResIcon(Resources resources, int iconId) {
        Drawable d;
        try {
            // A missing resource, or a null result, falls back to the default icon.
            d = resources.getDrawableForDensity(iconId, mIconDpi, null);
        } catch (Resources.NotFoundException e) {
            d = null;
        }
        return (d != null) ? d : getFullResDefaultActivityIcon();
    }

    public Drawable getFullResIcon(String packageName, int iconId) {
        Resources resources;
        try {
            resources = mPackageManager.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            resources = null;
        }
        // An unknown package or an icon id of 0 skips the lookup and gives the default icon.
        if (resources != null && iconId != 0) {
            return getFullResIcon(resources, iconId);
        }
        return getFullResDefaultActivityIcon();
    }
}

/*
 * Builds the record of one float-app plugin from a resolved service. The record holds the
 * service's component, its label, an icon bitmap made through the icon cache, and a flag bit. The
 * loader and the package-update task in the model create these records, and the apps pane shows
 * them and finds them by component.
 */
package com.galdador.android.floatapp.floatwidget;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;

/**
 * A float-app plugin: a service that answers the plugin action. Bit 1 of the flag is set when the
 * plugin's package is not a system app, so that it can be uninstalled.
 */
public class ApplicationInfo extends ItemInfo {
    static final int DOWNLOADED_FLAG = 1;

    public Bitmap iconBitmap;
    ComponentName componentName;
    int flags = 0;

    ApplicationInfo(Context context, ResolveInfo info, IconCache iconCache) {
        // Item type 0 is the application type of ItemInfo.
        itemType = 0;
        final ServiceInfo service = info.serviceInfo;
        final PackageManager pm = context.getPackageManager();
        componentName = new ComponentName(service.packageName, service.name);
        title = info.loadLabel(pm);
        // getIconResource gives the service's own icon, or else its application's icon. An id of 0
        // makes the icon cache return its default activity icon.
        iconBitmap = Utilities.createIconBitmap(
                iconCache.getFullResIcon(service.packageName, service.getIconResource()), context);
        if ((service.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
            flags |= DOWNLOADED_FLAG;
        }
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public int getFlag() {
        return flags;
    }

    @Override
    public String toString() {
        return "ApplicationInfo(title=" + title + " component=" + componentName + ")";
    }
}

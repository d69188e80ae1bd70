/*
 * ItemInfo extended with the ComponentName of the item it describes.
 */
package com.galdador.android.floatapp.floatwidget;

import android.content.ComponentName;

public class PendingAddItemInfo extends ItemInfo {
  public ComponentName componentName;
}

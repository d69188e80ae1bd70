/*
 * Callback that enables or disables the item named by a ComponentName.
 */
package com.galdador.android.floatapp.launchpad;

import android.content.ComponentName;

public interface EnableItemCallBack {
	public void enableItem(ComponentName componentName, boolean isEnable);
}

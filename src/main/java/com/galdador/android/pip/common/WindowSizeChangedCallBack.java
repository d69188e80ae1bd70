/*
 * Receives a floating window's widget id and its new width and height after a resize.
 */
package com.galdador.android.pip.common;

public interface WindowSizeChangedCallBack {
	void onWindowSizeChange(int widgetId, int width, int height);
}

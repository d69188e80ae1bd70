/*
 * Receives the widget id of a floating window once it has been closed.
 */
package com.galdador.android.pip.common;

public interface WidgetCloseCallBack {
	void onWidgetClose(int widgetId);
}

/*
 * String constants shared by the launch pad: intent action names for creating shortcuts and
 * widgets, and short key strings for a widget's package, class and id and for a shortcut.
 */
package com.galdador.android.floatapp.launchpad;

public class Define {
	/**
	 * The older plugin action; plugins are found by LaunchPadDefine.ACTION_PICK_RESPLUGIN.
	 */
	public static final String ACTION_PICK_RESPLUGIN		= "com.galdador.android.pip.PICK_PIPPLUGIN";
	public static final String LAUNCHPAD_CREATE_SHORTCUT	= "com.galdador.android.launchpad.createshortcut";
	public static final String LAUNCHPAD_CREATE_WIDGET		= "com.galdador.android.launchpad.createwidget";
	
	
	public static final String WIDGET_KEY_PACKAGE			= "package";
	public static final String WIDGET_KEY_CLASS				= "class";
	public static final String WIDGET_ID					= "id";
	public static final String SHORTCUT_INTENT				= "shortcut";
	

}

/*
 * Holds a shared intent action string constant for this package.
 */
package com.galdador.android.floatapp.launchpad;

public class LaunchPadDefine {

    public static final String ACTION_PICK_RESPLUGIN = "com.galdador.android.pip2.PICK_PIPPLUGIN";

}

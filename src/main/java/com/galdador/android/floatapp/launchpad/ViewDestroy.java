/*
 * A callback a view implements to release held references when it is torn down.
 */
package com.galdador.android.floatapp.launchpad;

public interface ViewDestroy {
    public void onViewDestory();
}

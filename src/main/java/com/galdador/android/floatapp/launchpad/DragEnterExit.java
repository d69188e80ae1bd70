/*
 * Two callbacks, Enter and Exit, for a drag crossing in and out.
 */
package com.galdador.android.floatapp.launchpad;

public interface DragEnterExit {

	public void Enter();
	
	public void Exit();
}

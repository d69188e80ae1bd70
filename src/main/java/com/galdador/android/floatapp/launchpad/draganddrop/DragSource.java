/*
 * Callbacks on the view a drag began from: whether its drags support fling-to-delete, that such a
 * fling has finished, and how a drop ended.
 */
package com.galdador.android.floatapp.launchpad.draganddrop;

import android.view.View;

/**
 * A view a drag starts from: the launch-bar icons and the apps pane. DragController tells it how
 * the drag ended.
 */
public interface DragSource {

	public boolean supportsFlingToDelete();

	public void onFlingToDeleteCompleted();

	/**
	 * Called once the drag is released: target is the drop target under the finger (null over
	 * none), success whether it took the drop.
	 */
	public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete,
			boolean success);
}

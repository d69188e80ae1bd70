/*
 * Declares what the drag controller asks of each place a drag can end. DragObject is the one
 * mutable record of a drag, shared and changed in turn by the controller, the source and every
 * target; getLocationInDragLayer is what lets a drag layer point be expressed in a target's own
 * coordinates.
 */
package com.galdador.android.floatapp.launchpad.draganddrop;

import android.graphics.PointF;

/**
 * A view that takes drops: the launch bar, the remove and uninstall zones and the apps pane.
 * DragController only asks the targets it was given, and only while they are shown.
 */
public interface DropTarget {

	/**
	 * One drag in progress, handed to every call on the source and the targets.
	 */
	public static class DragObject {
		/** The finger's position in the coordinates of the target being called. */
		public int x = -1;
		/**
		 * Both stay -1 until a position is first written.
		 */
		public int y = -1;
		/** Set when the finger is lifted, before the last onDragExit and onDrop. */
		public boolean dragComplete = false;
		/** The bitmap that follows the finger over the drag layer. */
		public DragView dragView = null;
		/** What is dragged, as given to DragController.startDrag. */
		public Object dragInfo = null;
		/**
		 * The view the drag started from; onDropCompleted on it reports the outcome.
		 */
		public DragSource dragSource = null;
		/**
		 * Set by a target's onDrop that animates the drag view itself: the view is removed, and
		 * the listeners' onDragEnd called, when that animation ends.
		 */
		public boolean deferDragViewCleanupPostAnimation = false;
	}

	public boolean isDropEnabled();

	public void onDrop(DragObject dragObject);

	public void onDragEnter(DragObject dragObject);

	public void onDragOver(DragObject dragObject);

	public void onDragExit(DragObject dragObject);

	public void onFlingToDelete(DragObject dragObject, int x, int y, PointF vec);

	/**
	 * A target that passes the drop on to another returns that one; null keeps it.
	 */
	public DropTarget getDropTargetDelegate(DragObject dragObject);

	public boolean acceptDrop(DragObject dragObject);

	/**
	 * The target's top-left corner in drag layer coordinates.
	 */
	public void getLocationInDragLayer(int[] loc);
}

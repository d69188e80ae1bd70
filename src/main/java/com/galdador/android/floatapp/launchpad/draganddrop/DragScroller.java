/*
 * Implemented by the scrolling view. DragController reads its end positions on every move and
 * calls the scroll steps from its handler while a drag rests in an end zone.
 */
package com.galdador.android.floatapp.launchpad.draganddrop;

/**
 * The scroll view DragController scrolls when a drag rests near one of its ends.
 */
public interface DragScroller {

	public void scrollLeft();

	public void scrollRight();

	/**
	 * The finger entered the area at one end; direction is DragController.SCROLL_LEFT or
	 * SCROLL_RIGHT. Returns whether scrolling should start.
	 */
	public boolean onEnterScrollArea(int x, int y, int direction);

	public boolean onExitScrollArea();

	/** Left end of the scroll view, in drag layer x. */
	public int getScrollLeftArea();

	/** Right end of the scroll view, in drag layer x. */
	public int getScrollRightArea();
}

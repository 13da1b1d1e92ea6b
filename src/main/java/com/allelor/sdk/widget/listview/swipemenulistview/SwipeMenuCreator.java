package com.allelor.sdk.widget.listview.swipemenulistview;

/**
 * Creates the items of a swipe menu.
 */
public interface SwipeMenuCreator {

	/**
	 * Fills the given menu with its items.
	 * @param menu
	 */
	public void create(SwipeMenu menu);

}

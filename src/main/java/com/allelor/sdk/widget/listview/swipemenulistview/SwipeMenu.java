package com.allelor.sdk.widget.listview.swipemenulistview;

/**
 * The menu that a SwipeMenuCreator fills. Nothing creates one yet, so it holds nothing.
 */
public class SwipeMenu {
}

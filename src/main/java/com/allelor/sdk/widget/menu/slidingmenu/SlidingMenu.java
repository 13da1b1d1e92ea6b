package com.allelor.sdk.widget.menu.slidingmenu;

/**
 * The menu a SlidingActivityBase returns. Nothing implements that interface yet, so it holds nothing.
 */
public class SlidingMenu {
}

/*
 * Only CLICK exists, and the bars' click listeners always pass it.
 */
package com.allelor.sdk.widget.base;

/**
 * What the user did on an action-bar button; passed to actionBarButtonCallBack.
 */
public enum Event {
	CLICK
}

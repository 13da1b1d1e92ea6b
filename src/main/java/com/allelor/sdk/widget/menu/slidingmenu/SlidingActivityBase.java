package com.allelor.sdk.widget.menu.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

/**
 * Contract for activities hosting a SlidingMenu: supply the view shown behind the content, then
 * open, close or toggle the primary or secondary menu through these calls. It also controls
 * whether the action bar slides.
 */
public abstract interface SlidingActivityBase {

	/**
	 * Sets the behind content view.
	 * 
	 * @param view
	 *            The desired content to display.
	 * @param layoutParams
	 *            Layout parameters for the view.
	 */
	public abstract void setBehindContentView(View view,
			ViewGroup.LayoutParams layoutParams);

	/**
	 * Sets the behind content view.
	 * 
	 * @param view
	 *            The desired content to display.
	 */
	public abstract void setBehindContentView(View view);

	/**
	 * Sets the behind content view.
	 * 
	 * @param layoutResID
	 *            The desired content layout resource id to display.
	 */
	public abstract void setBehindContentView(int layoutResID);

	/**
	 * Gets the sliding menu.
	 * 
	 * @return The sliding menu.
	 */
	public abstract SlidingMenu getSlidingMenu();

	/**
	 * Toggle the SlidingMenu. If it is open, it will be closed, and vice versa.
	 * 
	 */
	public abstract void toggle();

	/**
	 * Close the SlidingMenu and show the content view.
	 * 
	 */
	public abstract void showContent();

	/**
	 * Open the SlidingMenu and show the menu view.
	 * 
	 */
	public abstract void showMenu();

	/**
	 * Open the SlidingMenu and show the secondary (right) menu view.
	 * 
	 */
	public abstract void showSecondaryMenu();

	/**
	 * Enables or disables sliding of the action bar.
	 * 
	 * @param slidingActionBarEnabled
	 *            true or false
	 */
	public abstract void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}

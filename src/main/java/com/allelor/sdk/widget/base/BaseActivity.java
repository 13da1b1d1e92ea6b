/*
 * Every screen's view tree is a vertical LinearLayout holding the optional ActionBarView and a
 * FrameLayout that takes the remaining height. The setContentView overrides put the subclass's
 * layout into that frame instead of replacing the tree. The title and button hooks run once the
 * tree is in place, and every bar click is forwarded to actionBarButtonCallBack.
 */
package com.allelor.sdk.widget.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.allelor.sdk.widget.button.ImageTextButton;

/**
 * Base of every screen: the SDK's action bar (title, left and right buttons) above the content
 * that setContentView puts in. Subclasses fill the bar in the hooks, which run at the end of
 * onCreate(Bundle, boolean); a click on a bar button calls actionBarButtonCallBack with its id.
 */
public abstract class BaseActivity extends FragmentActivity {

	private LinearLayout root;
	private FrameLayout content;
	private ActionBarView actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The default path keeps the bar; a subclass that wants none calls the two-argument form
		// with false instead of this one.
		onCreate(savedInstanceState, true);
	}

	/**
	 * @param haveActionBar false builds the screen without the action bar
	 */
	protected void onCreate(Bundle savedInstanceState, boolean haveActionBar) {
		super.onCreate(savedInstanceState);
		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		if (haveActionBar) {
			actionBar = new ActionBarView(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actionBarButtonCallBack(v.getId(), v, Event.CLICK);
				}
			});
			root.addView(actionBar);
		}
		content = new FrameLayout(this);
		// Height 0 with weight 1 makes the content fill whatever height the bar leaves.
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		// Calls the framework method directly, because the override below would try to put root
		// inside its own content frame.
		super.setContentView(root);
		// The hooks run last, so they can call setTitle and the add-button methods on a bar that
		// already exists. content is null until this point, so a subclass's setContentView must
		// come after this method.
		setTitleFunc();
		setActionBarButtonFunc();
	}

	@Override
	public void setContentView(int layoutResID) {
		content.removeAllViews();
		getLayoutInflater().inflate(layoutResID, content, true);
	}

	@Override
	public void setContentView(View view) {
		content.removeAllViews();
		content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Without a bar only the window title changes; the add-button methods likewise do nothing
		// then.
		if (actionBar != null) actionBar.setTitle(title);
	}

	/** The screen's root view: the action bar and the content. */
	public View getView() {
		return root;
	}

	public void addLeftButton(ImageTextButton button) {
		if (actionBar != null) actionBar.addLeftButton(button);
	}

	public void addRightButton(ImageTextButton button) {
		if (actionBar != null) actionBar.addRightButton(button);
	}

	/** Sets the bar's title. */
	protected abstract void setTitleFunc();

	/** Adds the bar's buttons. */
	protected abstract void setActionBarButtonFunc();

	/** A bar button was used; id is the button's id. */
	protected abstract void actionBarButtonCallBack(int id, View v, Event e);
}

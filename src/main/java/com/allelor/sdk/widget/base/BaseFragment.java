/*
 * Builds the root once per fragment instance in onCreate, with a bar that is always present and a
 * content frame that setContentView fills, then runs the title and button hooks. onCreateView
 * hands out that same root every time. Bar clicks reach actionBarButtonCallBack with the button's
 * view id.
 */
package com.allelor.sdk.widget.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.allelor.sdk.widget.button.ImageTextButton;

/**
 * Fragment version of BaseActivity: its own action bar above its content. The view is built in
 * onCreate, where the hooks run, and onCreateView returns it.
 */
public abstract class BaseFragment extends Fragment {

	private LinearLayout root;
	private FrameLayout content;
	private ActionBarView actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		// The views are built with getActivity() as their context, so the fragment must already be
		// attached when onCreate runs.
		actionBar = new ActionBarView(getActivity(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionBarButtonCallBack(v.getId(), v, Event.CLICK);
			}
		});
		root.addView(actionBar);
		content = new FrameLayout(getActivity());
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setTitleFunc();
		setActionBarButtonFunc();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same root is reused when the view is created again, and a view can have only one
		// parent, so it is removed from its old container before being returned.
		if (root.getParent() != null) ((ViewGroup) root.getParent()).removeView(root);
		return root;
	}

	public void setContentView(View view) {
		// content exists from onCreate on, so content can be set before onCreateView runs.
		content.removeAllViews();
		content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setTitle(String title) {
		actionBar.setTitle(title);
	}

	public void addLeftButton(ImageTextButton button) {
		actionBar.addLeftButton(button);
	}

	/** Sets the bar's title. */
	protected abstract void setTitleFunc();

	/** Adds the bar's buttons. */
	protected abstract void setActionBarButtonFunc();

	/** A bar button was used; id is the button's id. */
	protected abstract void actionBarButtonCallBack(int id, View v, Event e);
}

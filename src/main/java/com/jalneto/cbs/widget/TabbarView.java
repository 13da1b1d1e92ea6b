/*
 * Builds a horizontal tab bar from a list of title strings and restyles each tab when the base bar
 * reports a state change. setTitles inflates one item layout per title and tags it with a Holder
 * that caches its text view and underline. It then hands the views to the base class and selects
 * the first tab. The base class calls state back for each tab: a selected tab shows its underline,
 * takes the highlight colour and notifies the listener, while a normal tab hides the line and
 * turns gray.
 */
package com.jalneto.cbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalneto.cbs.R;
import com.allelor.sdk.widget.tabbar.BaseTabBar;

import java.util.ArrayList;
import java.util.List;

public class TabbarView extends BaseTabBar implements BaseTabBar.StateListener{

	private OnSelectedListener listener;

	public TabbarView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}	
	
	public TabbarView(Context context) {
		super(context, null);
		init();
	}

	/**
	 * Registering itself as the state listener is what routes tab changes into state(), so this
	 * must run in every constructor.
	 */
	private void init(){
		setStateListener(this);
		setAutoWidth();
	}
	
	public void setTitles(String[] titles){
		List<View> list = new ArrayList<View>();
		for(String s : titles){
			View v = inflate(getContext(), R.layout.tabbar_item, null);//初始化tab的item布局
			Holder h = new Holder();
			h.tabTitleTv = (TextView)v.findViewById(R.id.tab_tv);
			h.tabLine = v.findViewById(R.id.tab_line);
			h.tabTitleTv.setText(s);
			v.setTag(h);
			list.add(v);
		}
		
		setTabViews(list);
		// Any earlier selection is replaced: the first tab is always selected after the titles are
		// set.
		setPosition(0);
	}

	@Override
	public void state(View v, int position, tabBarState state) {
		// The tag is always a Holder because every tab view is built in setTitles.
		Holder h = (Holder) v.getTag();
		
		//初始化被选中的tab的item的样式
		if(state == BaseTabBar.tabBarState.SELECTED){
			h.tabLine.setVisibility(View.VISIBLE);
			h.tabTitleTv.setTextColor(getResources().getColor(R.color.text_color1));
			if(listener != null){
				listener.selected(position);
			}
		}else if(state == BaseTabBar.tabBarState.NORMAL){//初始化未被选中的tab的item的样式
			// INVISIBLE rather than GONE keeps the line's space, so a tab's height stays the same
			// between states.
			h.tabLine.setVisibility(View.INVISIBLE);
			h.tabTitleTv.setTextColor(getResources().getColor(R.color.text_gray));
		}
	}
	
	public void setOnSelectedListener(OnSelectedListener l){
		listener = l;
	}
	
	class Holder{
		TextView tabTitleTv;
		View tabLine;
	}
	
	public interface OnSelectedListener{
		public void selected(int index);
	}
	
}

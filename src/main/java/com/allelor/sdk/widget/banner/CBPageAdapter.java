/*
 * Turns a list into banner pages. Each instantiateItem asks the creator for a new holder, lets it
 * build a view, binds the item at the page's place in the list, and adds the view to the pager.
 * That view is also the page key, which destroyItem removes and isViewFromObject compares by
 * identity.
 */
package com.allelor.sdk.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ConvenientBanner's pages: each page gets a holder from the creator, which makes the page view
 * once and binds its data. With two or more items the count is many rounds of the list, so the
 * banner can go on turning in one direction.
 */
public class CBPageAdapter<T> extends PagerAdapter {

	/**
	 * Number of times the list is repeated; with 5 items the pager has 1000 pages.
	 */
	static final int ROUNDS = 200;

	public interface Holder<T> {
		View createView(Context context);

		void UpdateUI(Context context, int position, T data);
	}

	private CBViewHolderCreator<? extends Holder<T>> creator;
	private List<T> datas;

	public CBPageAdapter(CBViewHolderCreator<? extends Holder<T>> creator, List<T> datas) {
		this.creator = creator;
		this.datas = datas;
	}

	int getRealCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public int getCount() {
		// One item gives a count of 1 and no items give 0, so a lone page never scrolls and no
		// page is built from an empty list.
		return getRealCount() < 2 ? getRealCount() : getRealCount() * ROUNDS;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Maps a repeated position back to an item: with 3 items, page 301 shows item 1. An empty
		// list never gets here because its count is 0.
		int real = position % getRealCount();
		Holder<T> holder = creator.createHolder();
		View view = holder.createView(container.getContext());
		holder.UpdateUI(container.getContext(), real, datas.get(real));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}

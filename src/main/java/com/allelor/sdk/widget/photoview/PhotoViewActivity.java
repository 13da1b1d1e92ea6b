/*
 * Builds a black ViewPager in code whose pages are ImageViews that ImageCache fills from the given
 * URLs; a missing URL array ends the activity at once.
 */
package com.allelor.sdk.widget.photoview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allelor.sdk.cache.ImageCache;

/**
 * Shows the pictures of the "image_urls" extra (String[]) full screen, one a page, starting at
 * the "image_index" extra.
 */
public class PhotoViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String[] urls = getIntent().getStringArrayExtra("image_urls");
		if (urls == null) {
			finish();
			return;
		}
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		// Pages are created and removed on demand, and each ImageView is its own page key, so
		// isViewFromObject is a plain identity check.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(container.getContext());
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageCache.displayImage(urls[position], iv);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		// ViewPager clamps an index outside the pages; the default of 0 opens the first picture.
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
		setContentView(pager);
	}
}

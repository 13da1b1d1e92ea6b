/*
 * Acts as the banner's page holder: createView makes one ImageView for the page, and UpdateUI
 * loads an ad's picture into it and sets a click listener that opens the ad's URL in
 * WebViewActivity.
 */
package com.jalneto.cbs.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.jalneto.cbs.proto.ContentProtos;
import com.jalneto.cbs.widget.browser.WebViewActivity;
import com.allelor.sdk.cache.ImageCache;
import com.allelor.sdk.widget.banner.CBPageAdapter;

public class BannerHanderView implements CBPageAdapter.Holder<ContentProtos.AdBuf> {
	private ImageView imageView;

	@Override
	public View createView(Context context) {
		// 你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
		imageView = new ImageView(context);
		// FIT_XY stretches the picture to fill the view and ignores its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	private ContentProtos.AdBuf ad;

	@Override
	public void UpdateUI(final Context context, int position, ContentProtos.AdBuf data) {
		// The click listener reads this field, so a tap acts on whichever ad was bound last.
		ad = data;
		ImageCache.displayImage(data.getPicUrl(), imageView, data.getUpdateTime());
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ad.getViewType() != 1 && ad.getUrl() != null && ad.getUrl().trim().length() > 0 &&
				        !ad.getUrl().toLowerCase().endsWith("null")) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("url", ad.getUrl());
					context.startActivity(intent);
				}
			}
		});
	}
}

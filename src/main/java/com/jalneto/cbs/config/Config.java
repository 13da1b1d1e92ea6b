/*
 * Holds app-wide settings on top of BaseSysConfig: server addresses built from BASE_URL, share
 * text, shared date formats and six title-bar buttons. init must run once with a context before
 * any button field is read, because those fields stay null until then. isOwnUrl tells pages on the
 * BASE_URL host apart from others, and goHome returns to MainActivity. The overrides give the base
 * class the service URL, the update-file URL, colors from resources and the loading images.
 */
package com.jalneto.cbs.config;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.jalneto.cbs.R;
import com.jalneto.cbs.view.MainActivity;
import com.allelor.sdk.config.BaseSysConfig;
import com.allelor.sdk.widget.button.ImageTextButton;

import java.text.SimpleDateFormat;

public class Config extends BaseSysConfig {

	public final static String BASE_URL = "http://www.app.example";
															
	public final static String ShareImageUrl = BASE_URL + ":81/share.png";
	public final static String shareUrl = "http://app.example:8860/share";
	public static final String shareTitle = "洗车助手";
	public static final String shareContent = "洗车助手，免费洗车真方便！";
	public static final String Phone = "4000000000";

	public static ImageTextButton backBtn;
	public static ImageTextButton homeBtn;
	public static ImageTextButton memberBtn;
	public static ImageTextButton msgBtn;
	public static ImageTextButton locationBtn;
	public static ImageTextButton callBtn;

	/**
	 * The single H, m and s print time parts without zero padding, so 9:05:03 prints as 9:5:3;
	 * parsing accepts one or two digits.
	 */
	public static SimpleDateFormat TF_YYYYMMDD_HMS = new SimpleDateFormat(
			"yyyy-MM-dd H:m:s");
	public static SimpleDateFormat TF_YYYYMMDD = new SimpleDateFormat(
			"yyyy-MM-dd");

	public Config(Context context) {
		super(context);
	}

	/** 是否本站(BASE_URL的主机)的地址：只有本站页面拿到会员和session */
	public static boolean isOwnUrl(String url) {
		return url != null && Uri.parse(BASE_URL).getHost().equalsIgnoreCase(Uri.parse(url).getHost());
	}

	public static void init(Context context) {
		new Config(context);
		// Button ids run 0 to 5 in the order back, member, message, location, call, home, and
		// every label argument is null.
		backBtn = new ImageTextButton(context, 0, null,
				R.drawable.back);
		memberBtn = new ImageTextButton(context, 1,
				null, R.drawable.member_ico);
		msgBtn = new ImageTextButton(context, 2,
				null, R.drawable.msg_ico);
		locationBtn = new ImageTextButton(context,
				3, null, R.drawable.location_w);
		callBtn = new ImageTextButton(context, 4, null,
				R.drawable.call_w);
		homeBtn = new ImageTextButton(context, 5, null,
				R.drawable.home);
	}

	public static void goHome(Context context) {
		Intent it = new Intent(context, MainActivity.class);
		// CLEAR_TOP finishes the activities above an existing MainActivity in the task instead of
		// stacking a new copy on top.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(it);
	}

	@Override
	protected String getUrl() {
		return BASE_URL + ":8860/ProtoSvr/";
	}
	
	
	@Override
	protected String getApkUrl() {
		return BASE_URL + ":82/cbs_version_android.xml";
	}

	@Override
	protected Integer getActionBarHeight() {
		return null;
	}

	@Override
	protected Integer getActionBarDrawableResources() {
		return null;
	}

	@Override
	protected Integer getActionBarColor() {
		return getResources().getColor(R.color.top_background_color);
	}

	@Override
	protected Integer getActionBarTitleColor() {
		return getResources().getColor(R.color.top_title_color);
	}

	@Override
	protected Integer getActionBarTitleSize() {
		return null;
	}

	@Override
	protected Integer getActionBarTexButtonNormalColor() {
		return getResources().getColor(R.color.top_btntext_color);
	}

	@Override
	protected Integer getActionBarTexButtonDownColor() {
		return getResources().getColor(R.color.top_btntext_down_color);
	}

	@Override
	protected Integer getActionBarTexButtonSize() {
		return null;
	}

	@Override
	protected Integer getActionBarButtonNormalColor() {
		return getResources().getColor(R.color.top_btnbg_color);
	}

	@Override
	protected Integer getActionBarButtonDownColor() {
		return getResources().getColor(R.color.top_btnbg_down_color);
	}

	@Override
	protected Integer getLoadingResId() {
		return null;
	}

	@Override
	protected Drawable[] getLoadingImage() {
		// The loading, empty and fail states all get the same two drawables, in the same order.
		return new Drawable[] {
				getResources().getDrawable(R.drawable.def_loading_bitmap),
				getResources().getDrawable(R.drawable.def_loading) };
	}

	@Override
	protected Drawable[] getEmptyImage() {
		return new Drawable[] {
				getResources().getDrawable(R.drawable.def_loading_bitmap),
				getResources().getDrawable(R.drawable.def_loading) };
	}

	@Override
	protected Drawable[] getFailImage() {
		return new Drawable[] {
				getResources().getDrawable(R.drawable.def_loading_bitmap),
				getResources().getDrawable(R.drawable.def_loading) };
	}

	@Override
	protected Integer getActivityAnimLeftInResId() {
		return null;
	}

	@Override
	protected Integer getActivityAnimRightInResId() {
		return null;
	}

	@Override
	protected Integer getActivityAnimLeftOutResId() {
		return null;
	}

	@Override
	protected Integer getActivityAnimRightOutResId() {
		return null;
	}
}

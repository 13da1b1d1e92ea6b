/*
 * Offers a dialog of four share targets and hands the pick to that target's app with an
 * ACTION_SEND intent. show may be called from any thread. It posts the dialog to the main looper,
 * and a tap calls post with any blank content or image replaced by the Config defaults. post tells
 * the listener onStart, tries to start the app, then reports onComplete with SUCCESS or FAILED.
 */
package com.jalneto.cbs.widget.share;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jalneto.cbs.config.Config;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 分享面板: 微信好友, 微信朋友圈, QQ好友, QQ空间. The picked platform's app is handed the title, text,
 * image URL and link (ACTION_SEND); the listener then hears onStart and onComplete with
 * {@link #SUCCESS} when that app took the share, or {@link #FAILED} when it is not installed.
 * Closing the panel without a pick reports nothing.
 */
public class Share {
	public static final int SUCCESS = 200;
	public static final int FAILED = -1;

	private static final SHARE_MEDIA[] PLATFORMS = { SHARE_MEDIA.WEIXIN,
			SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };
	private static final String[] NAMES = { "微信好友", "微信朋友圈", "QQ好友", "QQ空间" };
	/**
	 * PLATFORMS, NAMES and PACKAGES are all indexed by the dialog's which, so the three arrays
	 * must keep the same order and length.
	 */
	private static final String[] PACKAGES = { "com.tencent.mm", "com.tencent.mm",
			"com.tencent.mobileqq", "com.tencent.mobileqq" };

	private Context context;
	private String title;
	private String targetUrl;

	/** 分享本应用 (Config中的标题和链接) */
	public Share(Context context) {
		this(context, Config.shareTitle, Config.shareUrl);
	}

	public Share(Context context, String title, String targetUrl) {
		this.context = context;
		this.title = title;
		this.targetUrl = targetUrl;
	}

	/**
	 * 显示分享面板. May be called from any thread (the JS bridge calls it off the main thread).
	 * Empty content or image fall back to Config.shareContent / Config.ShareImageUrl.
	 */
	public void show(final String content, final String imageUrl,
			final SocializeListeners.SnsPostListener listener) {
		// Dialogs must be built on the main thread; posting to its looper is what allows callers
		// on other threads.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setTitle("分享到")
						.setItems(NAMES, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Blank checks happen at tap time, so content of only spaces also
								// falls back to Config.shareContent.
								post(which, isEmpty(content) ? Config.shareContent : content,
										isEmpty(imageUrl) ? Config.ShareImageUrl : imageUrl, listener);
							}
						}).setNegativeButton("取消", null).show();
			}
		});
	}

	private void post(int which, String content, String imageUrl,
			SocializeListeners.SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		// Tying the intent to one package makes startActivity throw ActivityNotFoundException when
		// that app is not installed, rather than showing a chooser.
		i.setPackage(PACKAGES[which]);
		i.putExtra(Intent.EXTRA_SUBJECT, title);
		// For example, content "hi" and targetUrl "u" give "hi u"; a blank targetUrl sends the
		// content alone.
		i.putExtra(Intent.EXTRA_TEXT, isEmpty(targetUrl) ? content : content + " " + targetUrl);
		i.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
		int code = SUCCESS;
		try {
			context.startActivity(i);
		} catch (ActivityNotFoundException e) {
			code = FAILED;
			// substring(0, 2) takes the first two characters of the picked label for the toast.
			Toast.makeText(context, "未安装" + NAMES[which].substring(0, 2), Toast.LENGTH_SHORT).show();
		}
		if (listener != null) {
			// onComplete runs as soon as startActivity returns, so SUCCESS means the app was
			// opened, not that the share was finished there.
			listener.onComplete(PLATFORMS[which], code, null);
		}
	}

	private static boolean isEmpty(String s) {
		// Null, empty and whitespace-only strings all count as empty.
		return s == null || s.trim().length() == 0;
	}
}

/*
 * Shows a system AlertDialog whose window content is replaced by a custom layout, then looks up
 * that layout's title, close, content and button views by id.
 */
package com.jalneto.cbs.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneto.cbs.R;

public class NSAlertDialog {
	public static void showDialog(Context context, String title, int drawResID, boolean hasClose, String content, View cusContent, String closeText, String subText) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		// show() comes first so the dialog's window has its decor installed; setContentView on it
		// then swaps the standard alert layout for the custom one.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.nsalertdialog_layout);
		TextView titleTv = (TextView) window.findViewById(R.id.title_tv);
		ImageView cusTitle = (ImageView) window.findViewById(R.id.cus_title);
		ImageView closeBtn = (ImageView) window.findViewById(R.id.close_btn);
		View topLine = window.findViewById(R.id.top_line);
		TextView contentTv = (TextView) window.findViewById(R.id.contxt_tv);
		LinearLayout contextLl = (LinearLayout) window.findViewById(R.id.context_ll);
		TextView btn1Tv = (TextView) window.findViewById(R.id.btn1);
		TextView btn2Tv = (TextView) window.findViewById(R.id.btn2);
	}
}

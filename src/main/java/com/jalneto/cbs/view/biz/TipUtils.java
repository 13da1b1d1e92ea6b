/*
 * Shows a confirmation dialog after a successful booking, with a default message unless one is
 * given. The positive button opens HandlerActivity. The negative button finishes the calling
 * screen, so the context passed in must be a BaseActivity.
 */
package com.jalneto.cbs.view.biz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalneto.cbs.view.member.HandlerActivity;
import com.allelor.sdk.widget.base.BaseActivity;

public class TipUtils {
	public static void showTip(Context context) {
		showTip(context, null);
	}

	public static void showTip(Context context, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("预约成功");
		String m = "可到\"我的预约\"查看\n\n工作人员将在24小时内与您联系，请耐心等待，如有疑问，请拨打安途热线\n400-123-4567";
		// A null msg keeps the default text; any non-null msg, even an empty one, replaces it.
		if (msg != null) {
			m = msg;
		}
		builder.setMessage(m);
		builder.setPositiveButton("去查看", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				Intent i = new Intent(context, HandlerActivity.class);
				context.startActivity(i);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Casting to BaseActivity throws ClassCastException if the dialog was built with
				// any other context.
				arg0.dismiss();
				((BaseActivity) context).finish();
			}
		});
		builder.show();
	}

}

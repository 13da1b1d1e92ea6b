/*
 * Collects a six-character payment password in a popup. A hidden EditText receives the keystrokes,
 * a password string mirrors them, and six text boxes show one asterisk per character. The popup
 * view is built on the first show() and reused, and each show() clears the boxes and the mirrored
 * string. Submit passes the password to OnSubmitListener only when all six characters are in, and
 * the close and forgot-password buttons notify the same listener.
 */
package com.jalneto.cbs.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.allelor.sdk.widget.popupwindow.NsPopupwindow;

public class PayPasswordPopupwindow implements View.OnClickListener {
	private Context con;
	private NsPopupwindow popupwindow;
	InputMethodManager imm;
	private LinearLayout closeBtn;
	private TextView subBtn;
	private TextView forgetPassword;
	/**
	 * Its length, 6, is the required password length used by the watcher and by the submit check.
	 */
	private TextView[] passwordTexts = new TextView[6];
	private EditText edit;
	private String password = "";
	private OnSubmitListener listener;

	public PayPasswordPopupwindow(Context con) {
		this.con = con;
	}

	public void show() {
		if (popupwindow == null) {
			int gap = con.getResources().getDimensionPixelOffset(R.dimen.gap);
			View v = LayoutInflater.from(con).inflate(R.layout.pay_password_dialog, null);
			closeBtn = (LinearLayout) v.findViewById(R.id.close_btn);
			subBtn = (TextView) v.findViewById(R.id.sub_btn);
			closeBtn.setOnClickListener(this);
			subBtn.setOnClickListener(this);

			forgetPassword = (TextView) v.findViewById(R.id.forgetpassword);
			forgetPassword.setOnClickListener(this);

			passwordTexts[0] = (TextView) v.findViewById(R.id.p1);
			passwordTexts[1] = (TextView) v.findViewById(R.id.p2);
			passwordTexts[2] = (TextView) v.findViewById(R.id.p3);
			passwordTexts[3] = (TextView) v.findViewById(R.id.p4);
			passwordTexts[4] = (TextView) v.findViewById(R.id.p5);
			passwordTexts[5] = (TextView) v.findViewById(R.id.p6);
			edit = (EditText) v.findViewById(R.id.edit);
			edit.setOnClickListener(this);
			edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The watcher assumes edits happen at the end: a change that removes text
					// drops that many characters from the end of password, and a change that both
					// removes and inserts is handled as removal only. E.g. "123" plus typed "45"
					// (start 3, count 2) gives "12345", and deleting one then gives "1234".
					boolean isDel = false;
					if (before > 0) {
						isDel = true;
					}
					if (isDel) {
						if (password.length() >= before) {
							password = password.substring(0, password.length() - before);
						}
					} else {
						if (password.length() < passwordTexts.length) {
							password += s.toString().substring(start, start + count);
							// Cuts inserts that pass six, e.g. "12345" plus pasted "678" becomes
							// "123456".
							if (password.length() > passwordTexts.length) {
								password = password.substring(0, passwordTexts.length);
							}
						}
					}
					// An emptied field always resets password, whatever the arithmetic above
					// produced.
					if (s.length() <= 0) {
						password = "";
					}
					setText(password);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			imm = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			lp.setMargins(gap, 0, gap, 0);

			popupwindow = NsPopupwindow.getInstence(con, v, lp);
			popupwindow.setBackgroundCloseEnabled(false);
		}
		passwordTexts[0].setText("");
		passwordTexts[1].setText("");
		passwordTexts[2].setText("");
		passwordTexts[3].setText("");
		passwordTexts[4].setText("");
		passwordTexts[5].setText("");
		password = "";
		popupwindow.show();
		// toggleSoftInput flips the keyboard's current state rather than forcing it open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void setText(String password) {
		char[] c = password.toCharArray();
		for (int i = 0; i < passwordTexts.length; i++) {
			if (i < c.length) {
				passwordTexts[i].setText("*");
			} else {
				passwordTexts[i].setText("");
			}
		}
	}

	public void close() {
		if (popupwindow != null) {
			popupwindow.close();
		}
	}

	public void setOnSubmitListener(OnSubmitListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_btn:
			close();
			// Clearing the field fires the watcher, which resets password to empty.
			edit.setText("");
			if (listener != null)
				listener.onClose();
			break;
		case R.id.sub_btn:
			if (password.length() < passwordTexts.length) {
				Toast.makeText(con, "密码不符合要求", Toast.LENGTH_SHORT).show();
			} else {
				if (listener != null)
					listener.onSubmit(password);
				password = "";
				close();
			}
			break;
		case R.id.edit:
			// Keeps the cursor at the end, which the watcher's end-only bookkeeping relies on.
			edit.setSelection(edit.getText().length());
			break;
		case R.id.forgetpassword:
			if (null != listener)
				listener.onForgetPassword();
			break;
		default:
			break;
		}
	}

	public interface OnSubmitListener {
		public void onSubmit(String password);

		public void onClose();

		public void onForgetPassword();
	}
}

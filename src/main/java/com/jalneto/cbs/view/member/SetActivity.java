/*
 * Settings screen with three actions, each wired to a view in onCreate and dispatched by view id
 * in onClick. A version check rewrites the version label from its callback, a cache clear empties
 * the image cache and deletes the configured cache and file directories, and logout is handed to
 * Member. The label starts out showing the installed version name, and the action bar's back
 * button closes the screen.
 */
package com.jalneto.cbs.view.member;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.member.Member;
import com.allelor.sdk.cache.ImageCache;
import com.allelor.sdk.utils.FileUtils;
import com.allelor.sdk.utils.Utils;
import com.allelor.sdk.version.BackLisener;
import com.allelor.sdk.version.Version;
import com.allelor.sdk.version.Version.VersionType;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;

/**
 * 设置
 */
public class SetActivity extends BaseActivity implements OnClickListener {

	private LinearLayout cleanCache;
	private LinearLayout checkVersion;
	private TextView versionTv;
	private TextView logOutBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_activity);
		checkVersion = (LinearLayout) findViewById(R.id.version_check);
		versionTv = (TextView) findViewById(R.id.version_tv);

		cleanCache = (LinearLayout) findViewById(R.id.clean_btn);
		logOutBtn = (TextView) findViewById(R.id.logout_btn);
		checkVersion.setOnClickListener(this);
		cleanCache.setOnClickListener(this);
		logOutBtn.setOnClickListener(this);
		// Shows the installed versionName at start; a later version check overwrites this label.
		versionTv.setText("当前版本："
				+ Utils.getAppInfo(this, Utils.AppInfoType.versionName));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.version_check:
			// No reference to the Version object is kept, and only its callbacks act. onVersion
			// shows the newest version's name, onSuccess shows a plain latest-version label, and
			// failure or cancel leave the label as it was.
			new Version(this, new BackLisener() {

				@Override
				public void onVersion(long vCode, String vName) {
					versionTv.setText("最新版本：" + vName);
				}

				@Override
				public void onSuccess() {
					versionTv.setText("最新版本");
				}

				@Override
				public void onFailed(VersionType type) {

				}

				@Override
				public void onCancel() {

				}
			});
			break;
		case R.id.clean_btn:
			// The image cache is cleared before any directory is removed. The toast at the end is
			// shown even when none of the four paths passes its check.
			ImageCache.clear();

			// Each directory is deleted only when its path is non-null and contains "com.jalneto.cbs";
			// any other path is skipped silently.
			if (Config.cachePath != null && Config.cachePath.contains("com.jalneto.cbs")) {
				FileUtils.deleteDirectory(Config.cachePath);
			}

			if (Config.cacheSDPath != null && Config.cacheSDPath.contains("com.jalneto.cbs")) {
				FileUtils.deleteDirectory(Config.cacheSDPath);
			}

			if (Config.filesPath != null && Config.filesPath.contains("com.jalneto.cbs")) {
				FileUtils.deleteDirectory(Config.filesPath);
			}

			if (Config.filesSDPath != null && Config.filesSDPath.contains("com.jalneto.cbs")) {
				FileUtils.deleteDirectory(Config.filesSDPath);
			}

			Toast.makeText(this, "清理完成", Toast.LENGTH_SHORT).show();
			break;
		case R.id.logout_btn:
			// Logout is delegated entirely to Member, with null as the second argument; this
			// screen is not closed here.
			new Member().logout(this, null);
			break;
		}
	}

	@Override
	protected void setTitleFunc() {
		setTitle("设置");
	}

	@Override
	protected void setActionBarButtonFunc() {
		// A clone of the shared Config.backBtn is added rather than the shared instance itself.
		addLeftButton(Config.backBtn.clone());
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		switch (id) {
		// Id 0 closes the screen; any other id is ignored.
		case 0:
			finish();
			break;
		}
	}

}

/*
 * Callback contract that Version uses to report the outcome of an update check and download.
 */
package com.allelor.sdk.version;

public interface BackLisener {
	void onVersion(long versionCode, String versionName);// 当前不是最新版本
	void onFailed(Version.VersionType type);// 检查最新版本失败
	void onSuccess();// 当前app版本是最新版本
	void onCancel();// 取消检测更新（当前app还可以正常用
}

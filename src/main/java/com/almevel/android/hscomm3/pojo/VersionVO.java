/*
 * BaseVO describing an app version with versionCode, versionName, versionNote and downloadUrl, all
 * strings. As a result, versionCode must be parsed before any numeric comparison.
 */
package com.almevel.android.hscomm3.pojo;

public class VersionVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String versionCode;
	private String versionName;
	private String versionNote;
	private String downloadUrl;

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getVersionNote() {
		return versionNote;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}

package com.eldevan.common.downloadmgr;

/**
 * One app as the market server describes it.
 */
public class ApkUpdateInfo {
	public String apkName;
	public String displayName;
	public String packageName;
	/**
	 * An int, so at most 2147483647.
	 */
	public int size;
	public String iconUrl;
	public String url;
	public int versionCode;
}

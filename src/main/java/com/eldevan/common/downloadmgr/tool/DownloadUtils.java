package com.eldevan.common.downloadmgr.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.eldevan.common.StorageUtils;
import com.eldevan.common.downloadmgr.DownloadModel;

import java.io.File;

public class DownloadUtils {

	/**
	 * Null when no package by that name is installed.
	 */
	private static PackageInfo getInstalledInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		return getInstalledInfo(context, packageName) != null;
	}

	/**
	 * True when the file is an APK that the package manager can read.
	 */
	public static boolean getApkAvailable(Context context, String path) {
		// Null from the package manager, so false, when the path is missing or not a readable APK.
		return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
	}

	/**
	 * 12 installed, 13 installed and the complete download holds a newer version, 11 not installed
	 * and the download is complete, else 2 (to download).
	 */
	public static int getApkState(Context context, String packageName, String name, long size) {
		File file = new File(StorageUtils.generateSavePath(context, name));
		// Complete only when the length equals size exactly; a partial or longer file counts as
		// not downloaded.
		boolean complete = file.exists() && file.length() == size;
		PackageInfo installed = getInstalledInfo(context, packageName);
		if (installed != null) {
			// The archive is parsed only when complete, so a partial file of a newer version still
			// gives 12.
			PackageInfo downloaded = complete ? context.getPackageManager()
					.getPackageArchiveInfo(file.getPath(), 0) : null;
			// An equal or older downloaded version gives 12, not 13.
			return downloaded != null && downloaded.versionCode > installed.versionCode
					? DownloadModel.DOWNLOAD_STATE_COMPLETE_UPDATE
					: DownloadModel.DOWNLOAD_STATE_COMPLETE_OPEN;
		}
		return complete ? DownloadModel.DOWNLOAD_STATE_COMPLETE_INSTALL
				: DownloadModel.DOWNLOAD_STATE_PAUSE;
	}
}

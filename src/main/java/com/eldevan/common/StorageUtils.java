/*
 * Finds a readable storage root for the app and builds APK save paths under it. getSdcardLoadList
 * asks StorageManager, by reflection on a "getVolumePaths" method, for the volume paths and keeps
 * those that exist and can be read. If that lookup or call throws, it falls back to the external
 * storage directory when it is mounted, and otherwise returns null. getSDcardPath and hasSdcard
 * both rebuild that list on each call, and generateSavePath joins the chosen root,
 * LOCALFILE_RUYIUI and the file name.
 */
package com.eldevan.common;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {
	
	/**
	 * Not final, so any code can reassign it. Its leading and trailing slashes let callers write
	 * root + LOCALFILE_RUYIUI + name with no extra separators.
	 */
	public static String LOCALFILE_RUYIUI = "/ruyiui/";

	/**
	 * 应用的当前使用的sdcard根目录
	 */
	public static String getSDcardPath(Context context) {

		// A null list (lookup failed and storage not mounted) and an empty list (no readable
		// volume) both end in "".
		ArrayList<String> sdroot = StorageUtils.getSdcardLoadList(context);
		if (sdroot == null) {
			return "";
		}
		/**
		 * 有多个可读存储卷时统一使用外部存储根目录，只有一个时使用该卷，没有时返回空字符串
		 */
		if (sdroot.size() > 1) {
			return Environment.getExternalStorageDirectory().getPath();
		} else if (sdroot.size() > 0) {
			return sdroot.get(0);
		}

		return "";
	}
	/**
	 * 尝试获取可读的存储卷路径列表，获取失败且外部存储未挂载时返回null
	 * 
	 * @param context
	 * @return
	 */
	private static ArrayList<String> getSdcardLoadList(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		Method getVolumePaths;
		
		ArrayList<String> currentLoadSdcard = new ArrayList<String>();
		// 尝试获取存储信息
		try {
			// A failed lookup and a failed invoke lead to the same fallback: the external storage
			// root, but only while its state is MEDIA_MOUNTED.
			getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
		} catch (Exception e) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				currentLoadSdcard.add(Environment.getExternalStorageDirectory().getAbsolutePath());
				return currentLoadSdcard;
			}
			return null;
		}
		
		String[] volumePaths = null;
		try {
			volumePaths = (String[]) getVolumePaths.invoke(storageManager);
			// A null array from a successful call returns null at once and skips the
			// mounted-storage fallback used for exceptions.
			if (volumePaths == null) {
				return null;
			}
		} catch (Exception e) {

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				currentLoadSdcard.add(Environment.getExternalStorageDirectory().getAbsolutePath());
				return currentLoadSdcard;
			}
			return null;
		}

		for (int index = 0; index < volumePaths.length; index++) {
			File file = new File(volumePaths[index]);
			// Only paths that exist and can be read are kept, so the list can come back empty even
			// when volumes were reported.
			if(file != null && file.exists() && file.canRead()) {
				currentLoadSdcard.add(volumePaths[index]);
			}
		}
		return currentLoadSdcard;
    }
	
	/**
	 * 组合保存路径
	 * @param ctx
	 * @param name
	 * @return
	 */
	public static String generateSavePath(Context ctx, String name) {
		// ".apk" is added only when it is missing: "demo" gives root + "/ruyiui/demo.apk", and
		// "demo.apk" keeps its name. If getSDcardPath returns "", the result is the bare
		// "/ruyiui/demo.apk".
		String filepath = name.endsWith(".apk") ? 
				StorageUtils.getSDcardPath(ctx) + LOCALFILE_RUYIUI + name : 
				StorageUtils.getSDcardPath(ctx) + LOCALFILE_RUYIUI + name + ".apk";
		return filepath;
	}
	
	
	/**
	 * 是否有SDCard
	 * @return
	 */
	public static boolean hasSdcard(Context context) {
		// True only for a non-null, non-empty list, so the reflection and file checks run again on
		// every call.
		List<String> pathList = StorageUtils.getSdcardLoadList(context);
		if (pathList != null && pathList.size() > 0) {
			return true;
		}
		
		return false;
	}
	
}

/*
 * Computes pixel heights for UI elements from the default display's height, scaled by the font
 * level reported by FontManagerImpl. One instance, created on the first getInstance call, holds
 * the application context, the font manager and the display. The top bar height is computed once
 * and cached unscaled, while the font scale is applied on every call so later level changes take
 * effect. Each scale table has five entries, so the font level must be 0 to 4.
 */
package com.eldevan.common.ui;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class HeightManager {
	private static HeightManager sInstance = null;
	private Context mContext = null;
	/**
	 * Unscaled top bar height in pixels; -1 means it has not been computed yet.
	 */
	private int mTopbarHeight = -1;
	private final double[] mHeightScale = { 0.7, 0.8, 1.0, 1.0, 1.0 };
	private final float[] mListHeightScale = { 0.125f, 0.135f, 0.145f, 1f, 1f };
	private final float[] mListHeightScaleFlow5 = { 0.125f, 0.135f, 0.145f, 0.156f, 0.167f };
	FontManagerImpl mFontManager;
    WindowManager windowManager;
    static Display display;
	private HeightManager(Context context) {
		if (mContext == null) {
			Context appContext = context.getApplicationContext();
			if (appContext != null) {
				mContext = appContext;
			} else {
				mContext = context;
			}
		}
		mFontManager = FontManagerImpl.getInstance(mContext);
		windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		display=windowManager.getDefaultDisplay();
	}

	public static synchronized HeightManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new HeightManager(context);
		}
		return sInstance;
	}

	public int getTopBarHeight() {
		if (mTopbarHeight != -1) {
			return (int) (mTopbarHeight * mHeightScale[mFontManager
					.getFontLevel()]);
		} else {
			// Example: a 1920-pixel display with a 60-pixel status bar gives (1920 - 60) / 9.1 =
			// 204.4, cast to 204; at font level 0 the result is 204 * 0.7 = 142.
			int height = (int) ((display.getHeight()-getStatusBarHeight())/9.1);
			if (height != -1) {
				mTopbarHeight = height;
			}
			return (int) (mTopbarHeight * mHeightScale[mFontManager
					.getFontLevel()]);
		}
	}
	public  int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            // The reflected field holds a dimension resource id, which is resolved to pixels here;
            // any failure in the lookup leaves the result at 0.
            statusBarHeight = mContext.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }
	/**
	 * When changedBy5 is false, levels 3 and 4 use a scale of 1 and return the full display
	 * height. Example: a 1920-pixel display at level 2 gives 1920 * 0.145 = 278.
	 */
	public int getListItemHeight(boolean changedBy5) {
		int screenHeight = display.getHeight();
		int level = mFontManager.getFontLevel();
		float scale = 0.0f;
		if (changedBy5) {
			scale = mListHeightScaleFlow5[level];
		} else {
			scale = mListHeightScale[level];
		}
		return (int) (screenHeight * scale);
	}

	public float getContactNameScale() {
		float scale = 1.0f;
		// Levels 0 and 3 share 0.58; any level outside 0 to 4 keeps the default of 1.0.
		switch (mFontManager.getFontLevel()) {
		case 0:
			scale = 0.58f;
			break;
		case 1:
			scale = 0.54f;
			break;
		case 2:
			scale = 0.51f;
			break;
		case 3:
			scale = 0.58f;
			break;
		case 4:
			scale = 0.75f;
			break;
		default:
			break;
		}
		return scale;
	}

}

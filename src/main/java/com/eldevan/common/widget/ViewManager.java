/*
 * Derives pixel heights for top bars and menu rows as fixed fractions of the default display
 * height minus the status bar height. Each public getter computes its value on its first call and
 * returns the cached value afterwards. All of them call getStatusBarHeight, which reads platform
 * resources through reflection and falls back to 0, so the heights come out slightly larger when
 * that lookup fails.
 */
package com.eldevan.common.widget;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * Caches bar heights in static fields, one for each method; -1 means not yet computed, and the
 * first value is kept for the life of the process.
 */
public class ViewManager {
	public static int sMenuOptionTitleH = -1;
	public static int sMenuOptionActionH = -1;
	private static int sTopBarH = -1;
	private static int sOptionLayoutH = -1;
	public static int getTopBarHeight(Context context){
		if (sTopBarH != -1){
			return sTopBarH;
		}
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		final int statusbarh = getStatusBarHeight(context);
		// Example: a 1920-pixel display with a 72-pixel status bar gives (1920 - 72) / 9.1 =
		// 203.07, cast down to 203.
		int height = (int)((display.getHeight() - statusbarh) / 9.1);
		if (height != -1){
			sTopBarH = height;
		}
		return sTopBarH;
	}

    public static int getOptionLayoutHeight(Context context){
        if (sOptionLayoutH != -1){
            return sOptionLayoutH;
        }
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        final int statusbarh = getStatusBarHeight(context);
        // Multiplying before dividing leaves integer truncation to the final step: 1848 * 80 / 540
        // = 273.
        int height = (display.getHeight() - statusbarh) * 80 / 540;
        if (height != -1){
            sOptionLayoutH = height;
        }
        return sOptionLayoutH;
    }

	public static int getMenuOptionTitleHeight(Context context){
		if (sMenuOptionTitleH != -1){
			return sMenuOptionTitleH;
		}
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		final int statusbarh = getStatusBarHeight(context);
		// Same scheme with the ratio 65/540; 1848 available pixels give 222.
		int height = (display.getHeight() - statusbarh) * 65 / 540;
		if (height != -1){
			sMenuOptionTitleH = height;
		}
		return sMenuOptionTitleH;
	}

    public static int getMenuOptionActionHeight(Context context){
        if (sMenuOptionActionH != -1){
            return sMenuOptionActionH;
        }
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        final int statusbarh = getStatusBarHeight(context);
        // The ratio 120/960 is one eighth; 1848 available pixels give exactly 231.
        int height = (display.getHeight() - statusbarh) * 120 / 960;
        if (height != -1){
            sMenuOptionActionH = height;
        }
        return sMenuOptionActionH;
    }

    // Reads the internal status_bar_height dimension via reflection; 0 on failure.
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The reflected field holds a resource id, not a size; getDimensionPixelSize turns it
            // into pixels for this context's density.
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }
}

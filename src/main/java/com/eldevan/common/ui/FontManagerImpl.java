/*
 * Converts a user font level from 0 to 4, kept in shared preferences, together with a text level
 * from 0 to 14 into a pixel text size for views. Each named getter fixes a text level and picks
 * one of two scale tables. getFontSize loads the dimension for that text level in pixels and
 * multiplies it by the table factor for the current font level. mCurrentLevel caches the font
 * level: saveLevel writes the cache and the preferences together, and after the first getFontSize
 * call the cached value is used instead of rereading the preferences.
 */
package com.eldevan.common.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.eldevan.common.R;

public class FontManagerImpl {
    /**
     * Created lazily inside the class-locked getInstance, so there is one instance per process.
     */
    private static FontManagerImpl sInstance = null;
    private Context mContext = null;

    /**
     * A value of -1 means the level has not yet been loaded from the preferences.
     */
    private int mCurrentLevel = -1;
    /**
     * Font levels index mScale and mScaleFlow5, so only 0 to 4 are valid.
     */
    public static final int SIZE_LEVEL_NORMAL = 0;
    public static final int SIZE_LEVEL_LARGER = 1;
    public static final int SIZE_LEVEL_ARGER = 2;
    public static final int SIZE_LEVEL_EXTRALARGER = 3;
    public static final int SIZE_LEVEL_LARGEST = 4;
    /**
     * Text levels index mFontSize, so any value outside 0 to 14 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int TEXT_LEVEL_0 = 0;
    public static int TEXT_LEVEL_1 = 1;
    public static int TEXT_LEVEL_2 = 2;
    public static int TEXT_LEVEL_3 = 3;
    public static int TEXT_LEVEL_4 = 4;
    public static int TEXT_LEVEL_5 = 5;
    public static int TEXT_LEVEL_6 = 6;
    public static int TEXT_LEVEL_7 = 7;
    public static int TEXT_LEVEL_8 = 8;
    public static int TEXT_LEVEL_9 = 9;
    public static int TEXT_LEVEL_10 = 10;
    public static int TEXT_LEVEL_11 = 11;
    public static int TEXT_LEVEL_12 = 12;
    public static int TEXT_LEVEL_13 = 13;
    public static int TEXT_LEVEL_14 = 14;

    private final int[] mFontSize = { R.dimen.fontsize_level_0,
            R.dimen.fontsize_level_1, R.dimen.fontsize_level_2,
            R.dimen.fontsize_level_3, R.dimen.fontsize_level_4,
            R.dimen.fontsize_level_5, R.dimen.fontsize_level_6,
            R.dimen.fontsize_level_7, R.dimen.fontsize_level_8,
            R.dimen.fontsize_level_9, R.dimen.fontsize_level_10,
            R.dimen.fontsize_level_11, R.dimen.fontsize_level_12,
            R.dimen.fontsize_level_13, R.dimen.fontsize_level_14 };
    /**
     * mScale stops growing at level 2, while mScaleFlow5 keeps growing. At level 4, for example,
     * the factor is 1.0 in mScale and 1.6 in mScaleFlow5.
     */
    private final double[] mScale = { 0.7, 0.8, 1.0, 1.0, 1.0 };
    private final double[] mScaleFlow5 = { 0.7, 0.8, 1.0, 1.2, 1.6 };

    private FontManagerImpl(Context context) {
        // The instance keeps the application context rather than the one passed in, and falls back
        // to the passed context only when the application context is null.
        if (mContext == null) {
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                mContext = appContext;
            } else {
                mContext = context;
            }
        }
    }

    public static synchronized FontManagerImpl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FontManagerImpl(context);
        }
        return sInstance;
    }

    public void saveLevel(int level) {
        mCurrentLevel = level;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                "com.eldevan.common", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putInt("font_setting_level", level);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public int getFontLevel() {
        // Until the level is cached, each call reads the preference again, with a default of
        // SIZE_LEVEL_ARGER (2).
        if (mCurrentLevel == -1) {
            SharedPreferences sharedPreferences = mContext
                    .getSharedPreferences("com.eldevan.common",
                            Context.MODE_PRIVATE);
            return sharedPreferences.getInt("font_setting_level",
                    SIZE_LEVEL_ARGER);
        }
        return mCurrentLevel;
    }

    public int getTitleSize() {
        return getFontSize(TEXT_LEVEL_8, false);
    }

    public int getTitleButtonSize() {
        return getFontSize(TEXT_LEVEL_4, false);
    }

    /**
     * mode is a font level mapped inversely to a text level, from 10 at level 0 down to 4 at level
     * 4. Any other mode keeps text level 7. No scale factor is applied.
     */
    public int getCellGeneralSize(int mode) {
        int size = mContext.getResources().getDimensionPixelSize(
                mFontSize[TEXT_LEVEL_7]);
        switch (mode) {
        case SIZE_LEVEL_NORMAL:
            size = mContext.getResources().getDimensionPixelSize(
                    mFontSize[TEXT_LEVEL_10]);
            break;
        case SIZE_LEVEL_LARGER:
            size = mContext.getResources().getDimensionPixelSize(
                    mFontSize[TEXT_LEVEL_9]);
            break;
        case SIZE_LEVEL_ARGER:
            size = mContext.getResources().getDimensionPixelSize(
                    mFontSize[TEXT_LEVEL_7]);
            break;
        case SIZE_LEVEL_EXTRALARGER:
            size = mContext.getResources().getDimensionPixelSize(
                    mFontSize[TEXT_LEVEL_5]);
            break;
        case SIZE_LEVEL_LARGEST:
            size = mContext.getResources().getDimensionPixelSize(
                    mFontSize[TEXT_LEVEL_4]);
            break;
        }
        return size;

    }

    public int getDialHeadViewNameSize() {
        return getFontSize(TEXT_LEVEL_7, false);
    }

    public int getListGeneralSize() {
        return getFontSize(TEXT_LEVEL_7, true);
    }

    public int getListHintSize() {
        return getFontSize(TEXT_LEVEL_4, false);
    }

    public int getSettingGeneralSize() {
        return getFontSize(TEXT_LEVEL_7, true);
    }

    /*
     * 设置界面的提示信息文字尺寸
     */
    public int getSettingHintSize() {
        return getFontSize(TEXT_LEVEL_4, false);
    }

    /*
     * 通用文字大小
     */
    public int getGeneralSize() {
        return getFontSize(TEXT_LEVEL_7, false);
    }

    /*
     * 通用提示文字尺寸
     */
    public int getGeneralHintSize() {
        return getFontSize(TEXT_LEVEL_4, false);
    }

    /*
     * 按钮文本字体
     */
    public int getButtonGeneralSize() {
        return getFontSize(TEXT_LEVEL_7, false);
    }

    /*
     * 对话框标题字体大小
     */
    public int getDialogTitleSize() {
        return getFontSize(TEXT_LEVEL_8, false);
    }

    /*
     * 对话框正文字体大小
     */
    public int getDialogGeneralSize() {
        return getFontSize(TEXT_LEVEL_7, false);
    }

    /*
     * 消息正文字体大小
     */
    public int getMessageSize() {
        return getFontSize(TEXT_LEVEL_7, true);
    }

    /*
     * 应用程序列表 页面正文字体大小
     */
    public int getApplistSize() {
        return getFontSize(TEXT_LEVEL_7, true);
    }

    /*
     * 新闻提示文字尺寸
     */
    public int getNewsHintSize() {
        return getFontSize(TEXT_LEVEL_3, false);
    }

    /*
     * 获取字体大小
     * 
     * @param textLevel 文字等级 {@link #TEXT_LEVEL_0} {@link #TEXT_LEVEL_1}
     * {@link #TEXT_LEVEL_2} {@link #TEXT_LEVEL_3} {@link #TEXT_LEVEL_4}
     * {@link #TEXT_LEVEL_5} {@link #TEXT_LEVEL_6} {@link #TEXT_LEVEL_7}
     * {@link #TEXT_LEVEL_8}{@link #TEXT_LEVEL_9}{@link #TEXT_LEVEL_10}{@link
     * #TEXT_LEVEL_11}{@link #TEXT_LEVEL_12}{@link #TEXT_LEVEL_13}{@link
     * #TEXT_LEVEL_14}
     * 
     * @param changedBy5 true: 按 mScaleFlow5 缩放; false: 按 mScale 缩放
     */
    public int getFontSize(int textLevel, boolean changedBy5) {

        // Stores the loaded level, so later calls stop reading the preferences. The -1 check
        // matters only if the preference itself holds -1.
        mCurrentLevel = getFontLevel();
        if (mCurrentLevel == -1) {
            mCurrentLevel = SIZE_LEVEL_ARGER;
        }
        int textSize = mContext.getResources().getDimensionPixelSize(
                mFontSize[textLevel]);

        // The compound assignment casts the double product back to int and truncates it. For
        // example, 25 px at level 0 gives 25 × 0.7 = 17.5, which becomes 17.
        textSize *= changedBy5 ? mScaleFlow5[mCurrentLevel]
                : mScale[mCurrentLevel];

        return textSize;
    }

    /**
     * Uses the level the caller passes instead of the saved one, always scales with mScaleFlow5,
     * and leaves mCurrentLevel unchanged.
     */
    public int getFontSize(int textLevel, int currentLevel) {
        int textSize = mContext.getResources().getDimensionPixelSize(
                mFontSize[textLevel]);
        textSize *= mScaleFlow5[currentLevel];
        return textSize;
    }
}

/*
 * Holds Android package names as string constants so other code can refer to apps by constant name
 * instead of by literal. Several constants share a value: APK_MUSIC_PN and APK_PLAYER_PN are
 * equal, and so are APK_BOBAO_PN and APK_VOICEPLAER_PN. A check against either name of a pair
 * therefore matches the same package.
 */
package com.eldevan.common.constants;

public class PackageNameConstants {
	public static final String APK_BAIDUMAP_PN = "com.baidu.BaiduMap";
	public static final String APK_GAODE_PN = "com.autonavi.minimap";
	public static final String APK_PARENTSCREET_PN = "com.eldevan.market";

	public static final String APK_NOTEPAD_PN = "com.eldevan.notepad";
	public static final String APK_HEALTHCENTER = "com.eldevan.healthcenter";
	public static final String APK_HEALTHALARM_PN = "com.eldevan.healthalarm";
	/**
	 * Unlike the other values, this one is not in dotted package form.
	 */
	public static final String APK_DOWNLOAD_PN = "apk_other";
	public static final String APK_MUSIC_PN = "com.eldevan.player";

	public static final String APK_RUYI_PN = "com.calnonor.qlauncher";
	public static final String APK_SHUOMINGSHU_PN = "com.calnonor.ruyiinstruction";
	public static final String APK_VOICEHELP_PN = "com.iflytek.cmcc";
	public static final String APK_TTS_PN = "com.snda.tts.service";
	/**
	 * Same value as APK_MUSIC_PN.
	 */
	public static final String APK_PLAYER_PN = "com.eldevan.player";
	public static final String APK_BOBAO_PN = "com.iflytek.speechcloud";
	public static final String APK_MUSIC_ANDROID = "com.android.music";
	/**
	 * Same value as APK_BOBAO_PN, so the two constants are interchangeable.
	 */
	public static final String APK_VOICEPLAER_PN = "com.iflytek.speechcloud";
	public static final String APK_CHUNYU_PN = "me.chunyu.CYElder";
	public static final String APK_SOHUNEWS_PN = "com.sohu.newsclient";
	public static final String APK_CALENDAR_PN = "com.eldevan.calendar";
	
	public static final String APK_CALCULATOR_PN = "com.eldevan.calculator";
	public static final String APK_WCHAT_PN = "com.tencent.mm";

	public static final String APK_ALIPAY_PN = "com.alipay.android.app";
	
	public static final String APK_NOKIA_SAFECENTER = "com.nokia.safecenter";
}

/*
 * Maps integer theme keys to resource ids and exposes a theme's descriptive data. Callers pass one
 * of the public key constants and a flag to getCellIcon or getCellBg, and both forward to
 * getCellRes, whose switch picks the matching protected static id field. The other getters either
 * read a single id field or instance field directly, or return a fixed default such as 0, true or
 * an empty string. The id fields are static, so one value is shared by every instance. All of them
 * start at 0, so a lookup yields 0 until some code assigns the field it reads.
 */
package com.calnonor.qlauncher.theme;

public class ThemePlugin {
	public static final int THEME_TYPE_BACKGROUND = 1;
	
	// resource id setting.
	protected static int ID_SOS = 0;
	
	protected static int ID_ADD_CONTACT_01 = 0;
	
	protected static int ID_ADD_CONTACT_02 = 0;
	
	protected static int ID_ADD_CONTACT_03 = 0;
	
	protected static int ID_ADD_CONTACT_04 = 0;
	
	/**
	 * getCellRes returns this for key CONTACT_COVER whether an icon or a background is asked for,
	 * and getContactMask returns it too.
	 */
	protected static int ID_CONTACT_COVER = 0;
	
	protected static int ID_ADD_CONTACT_05 = 0;
	
	protected static int ID_ADD_CONTACT_06 = 0;
	
	protected static int ID_ADD_CONTACT_07 = 0;
	
	protected static int ID_ADD_CONTACT_08 = 0;
	
	protected static int ID_ADD_CONTACT_09 = 0;
	
	protected static int ID_ADD_CONTACT_10 = 0;
	
	protected static int ID_EXTENSION_ADD_CONTACT = 0;
	
	/**
	 * getTrumpetIcon returns this when play is false and ID_TRUMPET_PLAY when play is true.
	 */
	protected static int ID_TRUMPET_DEFAULT = 0;
	
	protected static int ID_TRUMPET_PLAY = 0;
	
	protected static int ID_GALLERY = 0;
	
	protected static int ID_CAMERA = 0;
    
    protected static int ID_PHONE = 0;
    
    protected static int ID_SMS = 0;
    
    protected static int ID_I_WAS_THERE = 0;
    
    protected static int ID_FLASHLIGHT = 0;
    
    protected static int ID_WECHAT = 0;
    
    protected static int ID_INTERNET_NAVIGATION = 0;
    
    protected static int ID_NEWS_ENTERTAINMENT = 0;
    
    protected static int ID_ALARM_CLOCK = 0;
    
    protected static int ID_CONTACT = 0;
    
    protected static int ID_HELP = 0;
    
    protected static int ID_MODE_SWITCH = 0;
    
    protected static int ID_A_KEY_ACCELERATE = 0;
    
    protected static int ID_SETTING = 0;
    
    protected static int ID_ALL_APPLICATION = 0;
    
    protected static int ID_CALCULATOR = 0;
    
    protected static int ID_VOICE_HELP = 0;
    
    protected static int ID_WEATHER = 0;
    
    protected static int ID_CALENDAR = 0;
    
    protected static int ID_NOTEPAD = 0;
    
    protected static int ID_PARENTSTREET = 0;
    
    protected static int ID_TOOL_BOX = 0;
    
    protected static int ID_HEALTH = 0;
    
    protected static int ID_ASSISTANT = 0;
    
    protected static int ID_APP_1 = 0;
    
    protected static int ID_APP_2 = 0;
    
    protected static int ID_APP_3 = 0;
    
    protected static int ID_APP_4 = 0;
    
    protected static int ID_APP_5 = 0;
    
    protected static int ID_EXTENSION_APP = 0;
    
    /**
     * Background for key SOS (0); the icon variant of that key comes from ID_SOS.
     */
    protected static int ID_SOS_BG_00 = 0;
	
	protected static int ID_ADD_CONTACT_BG_01 = 0;
	
	protected static int ID_ADD_CONTACT_BG_02 = 0;
	
	protected static int ID_ADD_CONTACT_BG_03 = 0;
	
	protected static int ID_ADD_CONTACT_BG_04 = 0;
	
	protected static int ID_ADD_CONTACT_BG_05 = 0;
	
	protected static int ID_ADD_CONTACT_BG_06 = 0;
	
	protected static int ID_ADD_CONTACT_BG_07 = 0;
	
	protected static int ID_ADD_CONTACT_BG_08 = 0;
	
	protected static int ID_ADD_CONTACT_BG_09 = 0;
	
	protected static int ID_ADD_CONTACT_BG_10 = 0;
	
	protected static int ID_EXTENSION_ADD_CONTACT_BG = 0;
	
	protected static int ID_GALLERY_BG = 0;
	
	protected static int ID_CAMERA_BG = 0;
    
    protected static int ID_PHONE_BG = 0;
    
    protected static int ID_SMS_BG = 0;
    
    protected static int ID_I_WAS_THERE_BG = 0;
    
    protected static int ID_FLASHLIGHT_BG = 0;
    
    protected static int ID_WECHAT_BG = 0;
    
    protected static int ID_INTERNET_NAVIGATION_BG = 0;
    
    protected static int ID_NEWS_ENTERTAINMENT_BG = 0;
    
    protected static int ID_ALARM_CLOCK_BG = 0;
    
    protected static int ID_CONTACT_BG = 0;
    
    protected static int ID_HELP_BG = 0;
    
    protected static int ID_MODE_SWITCH_BG = 0;
    
    protected static int ID_A_KEY_ACCELERATE_BG = 0;
    
    protected static int ID_SETTING_BG = 0;
    
    protected static int ID_ALL_APPLICATION_BG = 0;
    
    protected static int ID_CALCULATOR_BG = 0;
    
    protected static int ID_VOICE_HELP_BG = 0;
    
    protected static int ID_WEATHER_BG = 0;
    
    protected static int ID_CALENDAR_BG = 0;
    
    protected static int ID_NOTEPAD_BG = 0;
    
    protected static int ID_PARENTSTREET_BG = 0;
    
    protected static int ID_TOOL_BOX_BG = 0;
    
    /**
     * getCellRes returns the weather icon ids only for icon requests; a background request with
     * one of these weather keys returns 0.
     */
    protected static int ID_WEATHER_ICON_SUNNY = 0;
    
    protected static int ID_WEATHER_ICON_CLOUDY = 0;
    
    protected static int ID_WEATHER_ICON_OVERCAST = 0;
    
    protected static int ID_WEATHER_ICON_LIGHTRAIN = 0;
    
    protected static int ID_WEATHER_ICON_MODERATERAIN = 0;
    
    protected static int ID_WEATHER_ICON_HEAVYRAIN = 0;
    
    protected static int ID_WEATHER_ICON_SHOWER = 0;
    
    protected static int ID_WEATHER_ICON_THUNDERSHOWER = 0;
    
    protected static int ID_WEATHER_ICON_FOGGY = 0;
    
    protected static int ID_WEATHER_ICON_HAZE = 0;
    
    protected static int ID_WEATHER_ICON_LIGHTSNOW = 0;
    
    protected static int ID_WEATHER_ICON_MODERATESNOW = 0;
    
    protected static int ID_WEATHER_ICON_HEAVYSNOW = 0;
    
    protected static int ID_WEATHER_ICON_ICERAIN = 0;
    
    protected static int ID_WEATHER_ICON_SANDSTORM = 0;
    
    protected static int ID_WEATHER_ICON_16 = 0;
    
    protected static int ID_WEATHER_ICON_17 = 0;
    
    protected static int ID_WEATHER_ICON_18 = 0;
    
    protected static int ID_WEATHER_ICON_19 = 0;
    
    protected static int ID_WEATHER_ICON_20 = 0;
    
    protected static int ID_EXTENSION_WEATHER_ICON = 0;
    
    protected static int ID_WEATHER_COLOR_BG_SUNNY = 0;
    
    protected static int ID_WEATHER_COLOR_BG_CLOUDY = 0;
    
    protected static int ID_WEATHER_COLOR_BG_OVERCAST = 0;
    
    protected static int ID_WEATHER_COLOR_BG_LIGHTRAIN = 0;
    
    protected static int ID_WEATHER_COLOR_BG_MODERATERAIN = 0;
    
    protected static int ID_WEATHER_COLOR_BG_HEAVYRAIN = 0;
    
    protected static int ID_WEATHER_COLOR_BG_SHOWER = 0;
    
    protected static int ID_WEATHER_COLOR_BG_THUNDERSHOWER = 0;
    
    protected static int ID_WEATHER_COLOR_BG_FOGGY = 0;
    
    protected static int ID_WEATHER_COLOR_BG_HAZE = 0;
    
    protected static int ID_WEATHER_COLOR_BG_LIGHTSNOW = 0;
    
    protected static int ID_WEATHER_COLOR_BG_MODERATESNOW = 0;
    
    protected static int ID_WEATHER_COLOR_BG_HEAVYSNOW = 0;
    
    protected static int ID_WEATHER_COLOR_BG_ICERAIN = 0;
    
    protected static int ID_WEATHER_COLOR_BG_SANDSTORM = 0;
    
    protected static int ID_WEATHER_COLOR_BG_16 = 0;
    
    protected static int ID_WEATHER_COLOR_BG_17 = 0;
    
    protected static int ID_WEATHER_COLOR_BG_18 = 0;
    
    protected static int ID_WEATHER_COLOR_BG_19 = 0;
    
    protected static int ID_WEATHER_COLOR_BG_20 = 0;
    
    protected static int ID_EXTENSION_CONTACT_BACKGROUND = 0;
    
    protected static int ID_HEALTH_BG = 0;
    
    protected static int ID_ASSISTANT_BG = 0;
    
    protected static int ID_APP_1_BG = 0;
    
    protected static int ID_APP_2_BG = 0;
    
    protected static int ID_APP_3_BG = 0;
    
    protected static int ID_APP_4_BG = 0;
    
    protected static int ID_APP_5_BG = 0;
    
    protected static int ID_EXTENSION_APP_BG = 0;
    
	/**
	 * getBackground returns this field.
	 */
	protected static int ID_WORKSPACE_BACKGROUND = 0;
	
	protected static int ID_CLICK_EFFECT = 0;
	
	/**
	 * getWeatherViewCover and getWeatherViewBg both return this same field.
	 */
	protected static int ID_WEATHER_VIEW_BACKGROUND = 0;
	
	/**
	 * Fallback background: getCellRes returns it for any background request whose key has no case
	 * of its own in the switch.
	 */
	protected static int ID_EXTENSION_BACKGROUND = 0;
	
	protected static int ID_EXTENSION_BACKGROUND_1 = 0;
	
	protected static int ID_EXTENSION_BACKGROUND_2 = 0;
	
	/**
	 * getLockScreenBg returns this field as it is; bLockScreenBgEnabled is a separate flag, and
	 * only isLockScreenBgEnabled reads it.
	 */
	protected static int ID_LOCKSCREEN_BACKGROUND = 0;
	
	/**
	 * Reached through key CONTROL_CONTENT (6), and only for a background request; an icon request
	 * with that key gives 0.
	 */
	protected static int ID_CONTROL_CONTENT_BG = 0;
	
	protected static int ID_NEWS_BACKGROUND = 0;
	
	/**
	 * getHotseatBg returns this field.
	 */
	protected static int ID_HOTSEAT_BACKGROUND = 0;
	
	protected static int ID_BACKGROUND_1 = 0;
	
	protected static int ID_BACKGROUND_2 = 0;
	
	protected static int ID_BACKGROUND_3 = 0;
	
	protected static int ID_BACKGROUND_4 = 0;
	
	protected static int ID_BACKGROUND_5 = 0;
	
	/**
	 * Public keys that callers pass to getCellIcon and getCellBg. SOS is 0, the same value every
	 * unset id field holds, but the switch compares the key and never an id, so the two cannot
	 * clash. Every key used as a case label must stay distinct, or the switch will not compile.
	 */
	public static final int SOS = 0;
	
	/**
	 * Cell keys run from 2000 to 2031. Keys 2025 to 2031 (ASSISTANT, APP_1 to APP_5,
	 * EXTENSION_APP) have no case in getCellRes, so they resolve through its default branch.
	 */
	public static final int CONTACT_COVER = 2000;
	
	public static final int GALLERY = 2001;
	
	public static final int CAMERA = 2002;
    
    public static final int PHONE = 2003;
    
    public static final int SMS = 2004;
    
    public static final int I_WAS_THERE = 2005;
    
    public static final int FLASHLIGHT = 2006;
    
    public static final int WECHAT = 2007;
    
    public static final int INTERNET_NAVIGATION = 2008;
    
    public static final int NEWS_ENTERTAINMENT = 2009;
    
    public static final int HEALTH = 2010;
    
    public static final int CONTACT = 2011;
    
    public static final int HELP = 2012;
    
    public static final int MODE_SWITCH = 2013;
    
    public static final int A_KEY_ACCELERATE = 2014;
    
    public static final int SETTING = 2015;
    
    public static final int ALL_APPLICATION = 2016;
    
    public static final int CALCULATOR = 2017;
    
    public static final int VOICE_HELP = 2018;
    
    public static final int WEATHER = 2019;
    
    public static final int CALENDAR = 2020;
    
    public static final int NOTEPAD = 2021;
    
    public static final int PARENTSTREET = 2022;
    
    public static final int TOOL_BOX = 2023;
    
    public static final int ALARM_CLOCK = 2024;
    
    public static final int ASSISTANT = 2025;
    
    public static final int APP_1 = 2026;
    
    public static final int APP_2 = 2027;
    
    public static final int APP_3 = 2028;
    
    public static final int APP_4 = 2029;
    
    public static final int APP_5 = 2030;
    
    public static final int EXTENSION_APP = 2031;
	
	/**
	 * Keys 1001 to 1010 each map to an icon field and a background field with the same number.
	 * EXTENSION_ADD_CONTACT (1011) has no case and goes to the default branch.
	 */
	public static final int ADD_CONTACT_01 = 1001;
	
	public static final int ADD_CONTACT_02 = 1002;
	
	public static final int ADD_CONTACT_03 = 1003;
	
	public static final int ADD_CONTACT_04 = 1004;
	
	public static final int ADD_CONTACT_05 = 1005;
	
	public static final int ADD_CONTACT_06 = 1006;
	
	public static final int ADD_CONTACT_07 = 1007;
	
	public static final int ADD_CONTACT_08 = 1008;
	
	public static final int ADD_CONTACT_09 = 1009;
	
	public static final int ADD_CONTACT_10 = 1010;
	
	public static final int EXTENSION_ADD_CONTACT = 1011;
	
	public static final int TRUMPET_DEFAULT = 3;
	
	/**
	 * BACKGROUND_5 is 53, the value just after EXTENSION_WEATHER_COLOR_BG (52), so the small keys
	 * from 2 to 53 stay distinct.
	 */
	public static final int BACKGROUND_1 = 7;
	
	public static final int BACKGROUND_2 = 8;
	
	public static final int BACKGROUND_3 = 9;
	
	public static final int BACKGROUND_4 = 10;
	
	public static final int BACKGROUND_5 = 53;
	
	// Weather Layout resId setting.
	public static final int WEATHER_ICON_SUNNY = 11; 
	
	public static final int WEATHER_ICON_CLOUDY = 12;
	
	public static final int WEATHER_ICON_OVERCAST = 13;
	
	public static final int WEATHER_ICON_LIGHTRAIN = 14;
	
	public static final int WEATHER_ICON_MODERATERAIN = 15;
	
	public static final int WEATHER_ICON_HEAVYRAIN = 16;
	
	public static final int WEATHER_ICON_SHOWER = 17;
	
	public static final int WEATHER_ICON_THUNDERSHOWER = 18;
	
	public static final int WEATHER_ICON_FOGGY = 19;
	
	public static final int WEATHER_ICON_HAZE = 20;
	
	public static final int WEATHER_ICON_LIGHTSNOW = 21;
	
	public static final int WEATHER_ICON_MODERATESNOW = 22;
	
	public static final int WEATHER_ICON_HEAVYSNOW = 23;
	
	public static final int WEATHER_ICON_ICERAIN = 24;
	
	public static final int WEATHER_ICON_SANDSTORM = 25;
	
	/**
	 * Keys 26 to 31 have no case in getCellRes. An icon request with one of them gives 0 and a
	 * background request gives ID_EXTENSION_BACKGROUND. Keys 11 to 25 behave differently and give
	 * their icon or 0.
	 */
	public static final int WEATHER_ICON_16 = 26; 
	
	public static final int WEATHER_ICON_17 = 27; 
	
	public static final int WEATHER_ICON_18 = 28; 
	
	public static final int WEATHER_ICON_19 = 29; 
	
	public static final int WEATHER_ICON_20 = 30; 
	
	public static final int EXTENSION_WEATHER_ICON = 31;
	
	/**
	 * Weather colour keys 32 to 52 also have no case: getCellRes returns 0 for an icon request and
	 * ID_EXTENSION_BACKGROUND for a background request.
	 */
	public static final int WEATHER_COLOR_BG_SUNNY = 32;
	
	public static final int WEATHER_COLOR_BG_CLOUDY = 33;
	
	public static final int WEATHER_COLOR_BG_OVERCAST = 34;
	
	public static final int WEATHER_COLOR_BG_LIGHTRAIN = 35;
	
	public static final int WEATHER_COLOR_BG_MODERATERAIN = 36;
	
	public static final int WEATHER_COLOR_BG_HEAVYRAIN = 37;
	
	public static final int WEATHER_COLOR_BG_SHOWER = 38;
	
	public static final int WEATHER_COLOR_BG_THUNDERSHOWER = 39;
	
	public static final int WEATHER_COLOR_BG_FOGGY = 40;
	
	public static final int WEATHER_COLOR_BG_HAZE = 41;
	
	public static final int WEATHER_COLOR_BG_LIGHTSNOW = 42;
	
	public static final int WEATHER_COLOR_BG_MODERATESNOW = 43;
	
	public static final int WEATHER_COLOR_BG_HEAVYSNOW = 44;
	
	public static final int WEATHER_COLOR_BG_ICERAIN = 45;
	
	public static final int WEATHER_COLOR_BG_SANDSTORM = 46;
	
	public static final int WEATHER_COLOR_BG_16 = 47;
	
	public static final int WEATHER_COLOR_BG_17 = 48;
	
	public static final int WEATHER_COLOR_BG_18 = 49;
	
	public static final int WEATHER_COLOR_BG_19 = 50;
	
	public static final int WEATHER_COLOR_BG_20 = 51;
	
	public static final int EXTENSION_WEATHER_COLOR_BG = 52;
	
	/**
	 * getExtensionCellBg returns this constant (4) itself, not the value of the
	 * ID_EXTENSION_BACKGROUND field.
	 */
	public static final int EXTENSION_BACKGROUND = 4;
	
	public static final int CONTROL_CONTENT = 6;
	
	public static final int NEWS_BACKGROUND = 5;
	
	public static final int WEATHER_VIEW_BACKGROUND = 2;
	
	/**
	 * Only the getters below read these instance fields, and nothing in this class assigns them.
	 * They hold 0, null or false until code outside this class sets them.
	 */
	protected int mModeState;
	
	protected String mDescription;
	
	protected String mConfiguration;
	
	protected String mPackageName;
	
	protected int mIconResID;
	
	protected boolean bLockScreenBgEnabled;
	
	protected String subTitle;
	
	/**
	 * Fixed at 0 in this class.
	 */
	public int getVersion() {
		return 0;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	/**
	 * The boolean decides the variant, not the method name: getCellIcon(PHONE, false) returns
	 * ID_PHONE_BG, exactly what getCellBg(PHONE, false) returns.
	 */
	public int getCellIcon(int key, boolean iconResult) {
		return getCellRes(key, iconResult);
	}
	
	/**
	 * Same delegation as getCellIcon. Pass false to get the background field; passing true returns
	 * the icon field.
	 */
	public int getCellBg(int key, boolean bgResult) {
		return getCellRes(key, bgResult);
	}
	
	/**
	 * Resolves a key to one static id field: resIcon true selects the icon field and false the
	 * background field. resId starts at 0. That 0 is returned when a matched case has no field for
	 * the requested variant, and when an unmatched key asks for an icon.
	 */
	private int getCellRes(int key, boolean resIcon) {
		int resId = 0;
		switch (key) {
		// The only case that ignores resIcon, so both variants give the same id.
		case CONTACT_COVER:
			resId = ID_CONTACT_COVER;
			break;
		case GALLERY:
			resId = resIcon ? ID_GALLERY : ID_GALLERY_BG;
			break;
		case CAMERA:
			resId = resIcon ? ID_CAMERA : ID_CAMERA_BG;
			break;
		case PHONE:
			resId = resIcon ? ID_PHONE : ID_PHONE_BG;
			break;
		case SMS:
			resId = resIcon ? ID_SMS : ID_SMS_BG;
			break;
		case I_WAS_THERE:
			resId = resIcon ? ID_I_WAS_THERE : ID_I_WAS_THERE_BG;
			break;
		case FLASHLIGHT:
			resId = resIcon ? ID_FLASHLIGHT : ID_FLASHLIGHT_BG;
			break;
		case WECHAT:
			resId = resIcon ? ID_WECHAT : ID_WECHAT_BG;
			break;
		case INTERNET_NAVIGATION:
			resId = resIcon ? ID_INTERNET_NAVIGATION : ID_INTERNET_NAVIGATION_BG;
			break;
		case NEWS_ENTERTAINMENT:
			resId = resIcon ? ID_NEWS_ENTERTAINMENT : ID_NEWS_ENTERTAINMENT_BG;
			break;
		case ALARM_CLOCK:
			resId = resIcon ? ID_ALARM_CLOCK : ID_ALARM_CLOCK_BG;
			break;
		case CONTACT:
			resId = resIcon ? ID_CONTACT : ID_CONTACT_BG;
			break;
		case HELP:
			resId = resIcon ? ID_HELP : ID_HELP_BG;
			break;
		case MODE_SWITCH:
			resId = resIcon ? ID_MODE_SWITCH : ID_MODE_SWITCH_BG;
			break;
		case A_KEY_ACCELERATE:
			resId = resIcon ? ID_A_KEY_ACCELERATE : ID_A_KEY_ACCELERATE_BG;
			break;
		case SETTING:
			resId = resIcon ? ID_SETTING : ID_SETTING_BG;
			break;
		case ALL_APPLICATION:
			resId = resIcon ? ID_ALL_APPLICATION : ID_ALL_APPLICATION_BG;
			break;
		case CALCULATOR:
			resId = resIcon ? ID_CALCULATOR : ID_CALCULATOR_BG;
			break;
		case VOICE_HELP:
			resId = resIcon ? ID_VOICE_HELP : ID_VOICE_HELP_BG;
			break;
		case WEATHER:
			resId = resIcon ? ID_WEATHER : ID_WEATHER_BG;
			break;
		case CALENDAR:
			resId = resIcon ? ID_CALENDAR : ID_CALENDAR_BG;
			break;
		case NOTEPAD:
			resId = resIcon ? ID_NOTEPAD : ID_NOTEPAD_BG;
			break;
		case PARENTSTREET:
			resId = resIcon ? ID_PARENTSTREET : ID_PARENTSTREET_BG;
			break;
		case TOOL_BOX:
			resId = resIcon ? ID_TOOL_BOX : ID_TOOL_BOX_BG;
			break;
		case HEALTH:
			resId = resIcon ? ID_HEALTH : ID_HEALTH_BG;
			break;
		// A matched weather icon key with resIcon false returns 0, not the fallback background.
		// For example, getCellBg(WEATHER_ICON_SUNNY, false) with key 11 gives 0, because the case
		// matches and the default branch is never reached.
		case WEATHER_ICON_SUNNY:
			resId = resIcon ? ID_WEATHER_ICON_SUNNY : 0; 
			break;
		case WEATHER_ICON_CLOUDY:
			resId = resIcon ? ID_WEATHER_ICON_CLOUDY : 0; 
			break;
		case WEATHER_ICON_OVERCAST:
			resId = resIcon ? ID_WEATHER_ICON_OVERCAST : 0; 
			break;
		case WEATHER_ICON_LIGHTRAIN:
			resId = resIcon ? ID_WEATHER_ICON_LIGHTRAIN : 0; 
			break;
		case WEATHER_ICON_MODERATERAIN:
			resId = resIcon ? ID_WEATHER_ICON_MODERATERAIN : 0; 
			break;
		case WEATHER_ICON_HEAVYRAIN:
			resId = resIcon ? ID_WEATHER_ICON_HEAVYRAIN : 0; 
			break;
		case WEATHER_ICON_SHOWER:
			resId = resIcon ? ID_WEATHER_ICON_SHOWER : 0; 
			break;
		case WEATHER_ICON_THUNDERSHOWER:
			resId = resIcon ? ID_WEATHER_ICON_THUNDERSHOWER : 0; 
			break;
		case WEATHER_ICON_FOGGY:
			resId = resIcon ? ID_WEATHER_ICON_FOGGY : 0; 
			break;
		case WEATHER_ICON_HAZE:
			resId = resIcon ? ID_WEATHER_ICON_HAZE : 0; 
			break;
		case WEATHER_ICON_LIGHTSNOW:
			resId = resIcon ? ID_WEATHER_ICON_LIGHTSNOW : 0; 
			break;
		case WEATHER_ICON_MODERATESNOW:
			resId = resIcon ? ID_WEATHER_ICON_MODERATESNOW : 0; 
			break;
		case WEATHER_ICON_HEAVYSNOW:
			resId = resIcon ? ID_WEATHER_ICON_HEAVYSNOW : 0; 
			break;
		case WEATHER_ICON_ICERAIN:
			resId = resIcon ? ID_WEATHER_ICON_ICERAIN : 0; 
			break;
		case WEATHER_ICON_SANDSTORM:
			resId = resIcon ? ID_WEATHER_ICON_SANDSTORM : 0; 
			break;
		// The reverse of the weather keys: only the background variant exists here, so an icon
		// request returns 0.
		case NEWS_BACKGROUND:
			resId = resIcon ? 0 : ID_NEWS_BACKGROUND; 
			break;
		case CONTROL_CONTENT:
			resId = resIcon ? 0 : ID_CONTROL_CONTENT_BG; 
			break;
		case ADD_CONTACT_01:
			resId = resIcon ? ID_ADD_CONTACT_01 : ID_ADD_CONTACT_BG_01;
			break;
		case ADD_CONTACT_02:
			resId = resIcon ? ID_ADD_CONTACT_02 : ID_ADD_CONTACT_BG_02;
			break;
		case ADD_CONTACT_03:
			resId = resIcon ? ID_ADD_CONTACT_03 : ID_ADD_CONTACT_BG_03;
			break;
		case ADD_CONTACT_04:
			resId = resIcon ? ID_ADD_CONTACT_04 : ID_ADD_CONTACT_BG_04;
			break;
		case ADD_CONTACT_05:
			resId = resIcon ? ID_ADD_CONTACT_05 : ID_ADD_CONTACT_BG_05;
			break;
		case ADD_CONTACT_06:
			resId = resIcon ? ID_ADD_CONTACT_06 : ID_ADD_CONTACT_BG_06;
			break;
		case ADD_CONTACT_07:
			resId = resIcon ? ID_ADD_CONTACT_07 : ID_ADD_CONTACT_BG_07;
			break;
		case ADD_CONTACT_08:
			resId = resIcon ? ID_ADD_CONTACT_08 : ID_ADD_CONTACT_BG_08;
			break;
		case ADD_CONTACT_09:
			resId = resIcon ? ID_ADD_CONTACT_09 : ID_ADD_CONTACT_BG_09;
			break;
		case ADD_CONTACT_10:
			resId = resIcon ? ID_ADD_CONTACT_10 : ID_ADD_CONTACT_BG_10;
			break;
		// SOS is key 0. Its position at the end of the switch has no effect, because a switch
		// matches by value and not by order.
		case SOS:
			resId = resIcon ? ID_SOS : ID_SOS_BG_00;
			break;
		// Reached by every key without a case, including values outside every defined range. With
		// ASSISTANT (2025), a background request returns ID_EXTENSION_BACKGROUND and an icon
		// request keeps the initial 0.
		default:
			if (!resIcon) {
				resId = ID_EXTENSION_BACKGROUND;
			}
			break;
		}
		return resId;
	}
	
	/**
	 * Always the empty string in this class. It is independent of mConfiguration, which
	 * getConfiguration returns.
	 */
	public String getDefaultConfig() {
		return "";
	}
	
	public int getModeState() {
		return mModeState;
	}
	
	public int getBackground() {
		return ID_WORKSPACE_BACKGROUND;
	}
	
	public int getHotseatBg() {
		return ID_HOTSEAT_BACKGROUND;
	}
	
	public int getCellClickEffect() {
		return ID_CLICK_EFFECT;
	}
	
	public int getWeatherViewCover() {
		return ID_WEATHER_VIEW_BACKGROUND;
	}
	
	/**
	 * Returns true for any mode value; the argument is not read.
	 */
	public boolean isCellAnimEnabled(int mode) {
		return true;
	}
	
	/**
	 * Like the getters after it, returns a fixed 0 in this class, the same value an unset id field
	 * produces.
	 */
	public int getCellDefaultSelector() {
		return 0;
	}
	
	public int getCellTextColor() {
		return 0;
	}
	
	public int getCellTextVisible() {
		return 0;
	}
	
	public int getCellTextSize() {
		return 0;
	}
	
	public int getWeatherLayout() {
		return 0;
	}
	
	/**
	 * Ignores key and returns 0. The weather icon ids can be reached through getCellIcon with keys
	 * 11 to 25.
	 */
	public int getWeatherIcon(int key) {
		return 0;
	}
	
	public int getWeatherBg() {
		return 0;
	}
	
	public String getPackageName() {
		return mPackageName;
	}
	
	/**
	 * With play true and ID_TRUMPET_PLAY never assigned, the result is 0, just as for any other
	 * unset field.
	 */
	public int getTrumpetIcon(boolean play) {
		return play ? ID_TRUMPET_PLAY : ID_TRUMPET_DEFAULT;
	}
	
	public int getNewsLayout() {
		return 0;
	}
	
	public int getLockScreenLayout() {
		return 0;
	}
	
	/**
	 * Reads the flag only; getLockScreenBg returns its field whatever this flag holds.
	 */
	public boolean isLockScreenBgEnabled() {
		return bLockScreenBgEnabled;
	}
	
	public int getLockScreenBg() {
		return ID_LOCKSCREEN_BACKGROUND;
	}
	
	public String getConfiguration() {
		return mConfiguration;
	}
	
	public String getSubTitle() {
		return subTitle;
	}
	
	/**
	 * Same field as getWeatherViewCover, so the two getters always agree.
	 */
	public int getWeatherViewBg() {
		return ID_WEATHER_VIEW_BACKGROUND;
	}
	
	/**
	 * Returns the key EXTENSION_BACKGROUND, which is 4, for any theme, since the constant is
	 * final.
	 */
	public int getExtensionCellBg() {
		return EXTENSION_BACKGROUND;
	}
	
	/**
	 * Goes through getCellRes with CONTACT_COVER. That case ignores the flag, so passing false
	 * still returns ID_CONTACT_COVER.
	 */
	public int getContactMask() {
		return getCellRes(CONTACT_COVER, false);
	}
}

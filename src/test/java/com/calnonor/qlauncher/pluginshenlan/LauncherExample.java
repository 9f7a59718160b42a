/*
 * Runs under Robolectric and loads the theme class by its fully qualified name through the
 * application's class loader. It then calls each ThemePlugin getter and prints the resource entry
 * names of the ids returned, with '-' for 0. It asserts nothing, so it passes whatever the ids
 * are. It fails only if a getter throws, or if an id is nonzero but unknown to the resources,
 * which makes getResourceEntryName throw.
 */
package com.calnonor.qlauncher.pluginshenlan;

import android.content.Context;
import android.content.res.Resources;

import com.calnonor.qlauncher.theme.ThemePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher's part, which can't be had: `mvn -B test -Dtest=LauncherExample` loads the theme
 * table by name, asks its getters and prints the resource names of the ids it returns.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherExample {

	@Test
	public void printThemeTable() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Loading by name means the test does not refer to the class in its source. newInstance
		// needs a public no-argument constructor.
		ThemePlugin theme = (ThemePlugin) context.getClassLoader()
				.loadClass("com.calnonor.qlauncher.pluginshenlan.PluginInitResID").newInstance();
		Resources res = context.getResources();
		for (int key : new int[] { ThemePlugin.SOS, ThemePlugin.ADD_CONTACT_01,
				ThemePlugin.ADD_CONTACT_05, ThemePlugin.CONTACT_COVER }) {
			print(res, "key " + key, theme.getCellIcon(key, true), theme.getCellBg(key, false));
		}
		// These loops visit every int between the two constants, inclusive, so they rely on each
		// group's keys being consecutive.
		for (int key = ThemePlugin.GALLERY; key <= ThemePlugin.EXTENSION_APP; key++) {
			print(res, "cell " + key, theme.getCellIcon(key, true), theme.getCellBg(key, false));
		}
		for (int key = ThemePlugin.WEATHER_ICON_SUNNY; key <= ThemePlugin.WEATHER_ICON_SANDSTORM; key++) {
			print(res, "weather " + key, theme.getCellIcon(key, true), theme.getCellBg(key, false));
		}
		print(res, "background / hotseat", theme.getBackground(), theme.getHotseatBg());
		print(res, "click effect / contact mask", theme.getCellClickEffect(), theme.getContactMask());
		print(res, "weather view cover / bg", theme.getWeatherViewCover(), theme.getWeatherViewBg());
		print(res, "trumpet play / idle", theme.getTrumpetIcon(true), theme.getTrumpetIcon(false));
		System.out.println("lock screen bg enabled " + theme.isLockScreenBgEnabled() + ": "
				+ name(res, theme.getLockScreenBg()));
		System.out.println("subtitle " + theme.getSubTitle() + ", description " + theme.getDescription()
				+ ", package " + theme.getPackageName() + ", configuration " + theme.getConfiguration()
				+ ", mode " + theme.getModeState());
	}

	private static void print(Resources res, String what, int first, int second) {
		System.out.println(what + ": " + name(res, first) + " / " + name(res, second));
	}

	private static String name(Resources res, int id) {
		// Zero stands for no resource and is printed as '-' instead of being looked up.
		return id == 0 ? "-" : res.getResourceEntryName(id);
	}
}

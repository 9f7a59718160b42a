/*
 * Checks the theme table the way the launcher reads it: the class is loaded by name through the
 * app's class loader, its getters are called, and each non-zero id must resolve through this app's
 * resources. Zero stands for "no resource" and is accepted without a check. Separate tests pin the
 * weather keys, the ten contact slots, and the count of R fields that keep their ids once
 * packaged.
 */
package com.calnonor.qlauncher.pluginshenlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import com.calnonor.qlauncher.theme.ThemePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher's use of the theme table: load the class by name, ask its getters, and resolve each
 * id it returns through this app's resources.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeTableTest {
	/**
	 * Each test gets the Robolectric application; the resources below are the ones the ids must
	 * resolve against.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final Resources res = context.getResources();

	/**
	 * The class is loaded by its string name, not by a class literal, and cast to ThemePlugin;
	 * newInstance needs a public no-argument constructor.
	 */
	private ThemePlugin load() throws Exception {
		return (ThemePlugin) context.getClassLoader()
				.loadClass("com.calnonor.qlauncher.pluginshenlan.PluginInitResID").newInstance();
	}

	/**
	 * An id of zero passes with no further check. Any other id must be of type "drawable" and must
	 * load.
	 */
	private void assertDrawable(int id) {
		if (id != 0) {
			assertEquals("drawable", res.getResourceTypeName(id));
			assertNotNull(res.getDrawable(id));
		}
	}

	@Test
	public void everyIdResolvesToADrawable() throws Exception {
		ThemePlugin theme = load();
		int resolved = 0;
		// Keys 0 to 2031 are each asked for an icon (with true) and a background (with false).
		// resolved counts only the non-zero ids, so the bound of more than 50 fails when the table
		// returns zero for almost every key.
		for (int key = 0; key <= 2031; key++) {
			for (int id : new int[] { theme.getCellIcon(key, true), theme.getCellBg(key, false) }) {
				assertDrawable(id);
				resolved += id != 0 ? 1 : 0;
			}
		}
		assertTrue(resolved > 50);
		for (int id : new int[] { theme.getBackground(), theme.getHotseatBg(),
				theme.getCellClickEffect(), theme.getWeatherViewCover(), theme.getWeatherViewBg(),
				theme.getLockScreenBg(), theme.getContactMask(), theme.getTrumpetIcon(true),
				theme.getTrumpetIcon(false) }) {
			assertDrawable(id);
		}
		assertTrue(theme.isLockScreenBgEnabled());
		assertEquals("lockscreen_background", res.getResourceEntryName(theme.getLockScreenBg()));
		assertEquals("cell_contact_mask", res.getResourceEntryName(theme.getContactMask()));
		assertEquals("锤子木纹", theme.getSubTitle());
		assertEquals("com.calnonor.qlauncher.plugin", theme.getPackageName());
		assertEquals("config.xml", theme.getConfiguration());
		assertEquals(0, theme.getModeState());
		assertNotNull(theme.getDescription());
	}

	@Test
	public void everyPackagedResourceKeepsItsRJavaId() throws Exception {
		int resolved = 0;
		// Every field of every nested R class is read as an id. Ids that are not in the packaged
		// resources throw NotFoundException and are skipped; every other id must map back to its
		// own field name, and 274 pins how many do.
		for (Class<?> type : R.class.getClasses()) {
			for (java.lang.reflect.Field field : type.getFields()) {
				try {
					assertEquals(field.getName(), res.getResourceEntryName(field.getInt(null)));
					resolved++;
				} catch (Resources.NotFoundException notPackaged) {
				}
			}
		}
		assertEquals(274, resolved);
	}

	@Test
	public void eachWeatherKeyHasItsOwnIcon() throws Exception {
		ThemePlugin theme = load();
		String[] names = { "sunny", "cloudy", "overcast", "lightrain", "moderaterain", "heavyrain",
				"shower", "thundershower", "foggy", "haze", "lightsnow", "moderatesnow", "heavysnow",
				"icerain", "sandstorm" };
		for (int i = 0; i < names.length; i++) {
			// Weather keys are consecutive from WEATHER_ICON_SUNNY in the order of names: i = 3
			// gives key WEATHER_ICON_SUNNY + 3, which must return icon_weather_lightrain with no
			// background.
			int key = ThemePlugin.WEATHER_ICON_SUNNY + i;
			assertEquals("icon_weather_" + names[i],
					res.getResourceEntryName(theme.getCellIcon(key, true)));
			assertEquals(0, theme.getCellBg(key, false));
		}
	}

	@Test
	public void eachContactSlotHasItsOwnResources() throws Exception {
		ThemePlugin theme = load();
		for (int slot = 1; slot <= 10; slot++) {
			// Slot 1 maps to ADD_CONTACT_01 and slot 10 to ADD_CONTACT_01 + 9. Slots 1 to 5 share
			// the default contact icon and the button cover; slots 6 to 10 must return zero for
			// both.
			int key = ThemePlugin.ADD_CONTACT_01 + slot - 1;
			int icon = theme.getCellIcon(key, true);
			int bg = theme.getCellBg(key, false);
			if (slot <= 5) {
				assertEquals("cell_contact_default", res.getResourceEntryName(icon));
				assertEquals("main_button_normal_cover", res.getResourceEntryName(bg));
			} else {
				assertEquals("slot " + slot, 0, icon);
				assertEquals("slot " + slot, 0, bg);
			}
		}
	}
}

/*
 * Opens one Activity under Robolectric as the system properties describe, prints the texts it
 * shows and saves a screenshot. Phone.setUp runs first because it starts the local market server
 * whose base URL replaces "{server}" in extra values. It also gives the phone its storage and
 * network. The packages named in "installed" are then added, the Activity is built from an Intent
 * carrying the extras, and the main looper runs for three seconds before the view tree is read and
 * drawn. Phone.tearDown comes last and waits for any downloads to end before stopping the server.
 */
package com.calnonor.qlauncher.pluginshenlan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldevan.common.Phone;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -B test -Dtest=Start -Dactivity=<class> -Dinstalled=a,b -Dextra.KEY=VALUE`.
 * Robolectric hosts the app: the market server's stand-in runs on loopback, the named packages
 * are installed, and the Activity opens with the extras (whole numbers as int extras, "{server}"
 * standing for the stand-in's address). It prints
 * the visible texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Phone.setUp();
		// Splitting the empty default gives a single empty string, which the check below skips;
		// "a,b" installs a and b, each with version code 1.
		for (String packageName : System.getProperty("installed", "").split(",")) {
			if (!packageName.isEmpty()) {
				Phone.install(packageName, 1);
			}
		}
		String name = System.getProperty("activity", MainActivity.class.getName());
		Intent intent = new Intent().setClassName(Phone.context(), name);
		// Every system property is scanned, but only keys starting with "extra." become extras,
		// and substring(6) drops that prefix: -Dextra.id=7 puts int extra "id" = 7. A value of
		// digits with an optional leading minus goes through parseInt, so a digit string beyond
		// the int range throws NumberFormatException.
		for (String key : System.getProperties().stringPropertyNames()) {
			String value = System.getProperty(key).replace("{server}", Phone.server.getBaseUrl());
			if (key.startsWith("extra.") && value.matches("-?\\d+")) {
				intent.putExtra(key.substring(6), Integer.parseInt(value));
			} else if (key.startsWith("extra.")) {
				intent.putExtra(key.substring(6), value);
			}
		}
		Activity activity = Robolectric.buildActivity(
				Class.forName(name).asSubclass(Activity.class), intent).setup().get();
		// The condition turns true once three seconds have passed, so waitFor keeps idling the
		// main looper until then and never reaches its own 20 second limit; this gives loads on
		// other threads time to post their results.
		long settle = System.currentTimeMillis() + 3000;
		Phone.waitFor(() -> System.currentTimeMillis() > settle);
		View decor = activity.getWindow().getDecorView();
		printTexts(decor);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
		Phone.tearDown();
	}

	/**
	 * Walks the tree depth first, printing a parent before its children. A hidden view ends the
	 * walk for its whole subtree, and a TextView with empty text prints nothing.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

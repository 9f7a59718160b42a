/*
 * Opens AboutActivity with the extras a host app passes in. It then follows the update-info line
 * and the check button through each kind of answer: a newer version, the current one, a network
 * failure with retry, and a download already running. open() installs the package at version 1
 * before building the activity. awaitInfo polls the info text against a string resource because
 * the answer arrives after setup returns.
 */
package com.eldevan.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.eldevan.common.Phone;
import com.eldevan.common.R;
import com.eldevan.common.downloadmgr.DownloadController;
import com.eldevan.common.downloadmgr.DownloadModel;
import com.umeng.update.UmengUpdateAgent;

import java.net.ServerSocket;

import market.MarketServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	private AboutActivity about;

	@Rule
	public final Phone phone = new Phone();

	private void open(String packageName, String name) {
		Phone.install(packageName, 1);
		Intent intent = new Intent(Phone.context(), AboutActivity.class)
				.putExtra(AboutActivity.EXTRA_APP_ICON, R.drawable.icon_apk_72)
				.putExtra(AboutActivity.EXTRA_APP_NAME, name)
				.putExtra(AboutActivity.EXTRA_APP_PACKAGENAME, packageName)
				.putExtra(AboutActivity.EXTRA_UMENG_CHANNEL, "test");
		about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
	}

	private String info() {
		return ((TextView) about.findViewById(R.id.settingsAboutAppUpdateInfo)).getText().toString();
	}

	private Button button() {
		return (Button) about.findViewById(R.id.settingsAboutCheckBtn);
	}

	private void awaitInfo(int resId) throws Exception {
		Phone.waitFor(() -> Phone.string(resId).equals(info()));
	}

	@Test
	public void newVersionDownloadsUntilFinished() throws Exception {
		open("com.calnonor.qlauncher", "如意桌面");
		// Name, version and icon come straight from the intent extras and the installed package,
		// so they can be read without waiting.
		assertEquals("如意桌面", ((TextView) about.findViewById(R.id.aboutAppName)).getText().toString());
		assertEquals("1.0", ((TextView) about.findViewById(R.id.settingsAboutAppVersion)).getText()
				.toString());
		assertEquals(R.drawable.icon_apk_72, shadowOf(about.findViewById(R.id.aboutAppIcon)
				.getBackground()).getCreatedFromResId());
		awaitInfo(R.string.softwareupdate_findnewversion);
		assertEquals(Phone.string(R.string.softwareupdate_nowupdate), button().getText().toString());
		// Pressing update disables the button for the whole download; it is enabled again only
		// once the finish text shows.
		button().performClick();
		assertFalse(button().isEnabled());
		awaitInfo(R.string.softwareupdate_download_finish);
		assertTrue(button().isEnabled());
	}

	@Test
	public void sameVersionIsTheLatest() throws Exception {
		open("com.eldevan.calendar", "万年历");
		awaitInfo(R.string.softwareupdate_lastversion);
		assertEquals(Phone.string(R.string.softwareupdate_iknow), button().getText().toString());
		button().performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void networkFailureOffersReload() throws Exception {
		// With the shared server stopped, the first check can only fail.
		Phone.server.stop();
		open("com.eldevan.calendar", "万年历");
		awaitInfo(R.string.softwareupdate_networkfailure);
		assertEquals(Phone.string(R.string.softwareupdate_reload), button().getText().toString());

		// A new server on the same catalogue may listen on a different URL, so the update URL
		// property is reset before retrying.
		Phone.server = new MarketServer(new java.io.File("stubs/catalogue")).start();
		System.setProperty(UmengUpdateAgent.UPDATE_URL_PROPERTY, Phone.server.getUpdateUrl());
		button().performClick();
		// The fetching message is set synchronously by the click, before the retried check
		// answers.
		assertEquals(Phone.string(R.string.softwareupdate_getingdata), info());
		awaitInfo(R.string.softwareupdate_lastversion);
	}

	@Test
	public void runningDownloadShowsDownloadingAtOnce() throws Exception {
		try (ServerSocket silent = Phone.silentServer()) {
			// A download for the same package, pointed at a server that never answers, stays
			// running while the activity opens, so the downloading text is there at once with no
			// wait.
			DownloadModel model = Phone.model("com.calnonor.qlauncher", "如意桌面", "apk/qlauncher.apk");
			model.url = Phone.url(silent);
			DownloadController.getInstance(Phone.context()).addDownloadThread(model, null);
			open("com.calnonor.qlauncher", "如意桌面");
			assertEquals(Phone.string(R.string.downloading), info());
			assertFalse(button().isEnabled());
			// Paused inside the try so the download is ended before its server socket closes.
			DownloadController.getInstance(Phone.context()).pauseDownloadThread(model.packageName);
		}
	}
}

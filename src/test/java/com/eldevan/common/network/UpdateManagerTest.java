/*
 * Drives UpdateManager from a Robolectric activity against the Phone rule's server and checks both
 * the update check and the download that follows it. Every manager built by manager() writes its
 * callbacks as words into the shared results list. A test clears that list, triggers a call, waits
 * until an entry appears and then compares the entry. The download tests then inspect the saved
 * file, the dialog and the install intent.
 */
package com.eldevan.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.calnonor.qlauncher.pluginshenlan.MainActivity;
import com.eldevan.common.Phone;
import com.eldevan.common.R;
import com.eldevan.common.StorageUtils;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	/**
	 * Callback names in arrival order, shared by every manager in a test; check() clears it, but
	 * the download tests keep appending and therefore use contains.
	 */
	private final List<String> results = new ArrayList<String>();
	private Activity activity;

	@Rule
	public final Phone phone = new Phone();

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Each manager is set to version 1, and the tests expect the answer to depend only on the
	 * package: one needs an update, one is current, one is unknown.
	 */
	private UpdateManager manager(int versionCode) {
		UpdateManager manager = new UpdateManager(activity);
		manager.setVersionCode(activity, versionCode);
		manager.setCheckFinishListener(new UpdateManager.OnCheckFinishListener() {
			public void needUpdate() {
				results.add("need");
			}

			public void notNeedUpdate() {
				results.add("latest");
			}

			public void onNetworkFailure() {
				results.add("failure");
			}
		});
		manager.setDownloadLister(new UpdateManager.OnDownloadLister() {
			public void onDownloadFinish() {
				results.add("finish");
			}

			public void onDownloadStop() {
				results.add("stop");
			}

			public void onHide() {
			}
		});
		return manager;
	}

	/**
	 * Only the first callback is compared, so a later callback for the same call cannot change the
	 * outcome.
	 */
	private void check(UpdateManager manager, String packageName, String expected) throws Exception {
		results.clear();
		manager.checkUpdate(packageName);
		// The answer can arrive after checkUpdate returns, and get(0) on an empty list would
		// throw.
		Phone.waitFor(() -> !results.isEmpty());
		assertEquals(expected, results.get(0));
	}

	@Test
	public void checkUpdateAnswersFromTheServer() throws Exception {
		check(manager(1), "com.calnonor.qlauncher", "need");
		check(manager(1), "com.eldevan.calendar", "latest");
		check(manager(1), "com.example.unknown", "failure");
	}

	@Test
	public void beginDownloadSavesAndInstalls() throws Exception {
		UpdateManager manager = manager(1);
		// This test sets no URL or save name itself, so the download relies on the manager's state
		// after a successful check.
		check(manager, "com.calnonor.qlauncher", "need");
		manager.beginDownload();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Phone.waitFor(() -> results.contains("finish"));
		assertFalse(dialog.isShowing());
		File apk = new File(StorageUtils.getSDcardPath(activity) + "/ruyiui/如意桌面.apk");
		// The saved apk must be exactly as long as the catalogue file it came from.
		assertEquals(new File("stubs/catalogue/files/apk/qlauncher.apk").length(), apk.length());
		Phone.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		// The install intent carries a file URI built from the absolute path, typed as a package
		// archive.
		assertEquals("file://" + apk, install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void stopDeletesThePartialFile() throws Exception {
		// One-element array so the server thread can hand the accepted socket back for closing at
		// the end.
		Socket[] client = new Socket[1];
		try (ServerSocket stalling = Phone.silentServer()) {
			new Thread(() -> {
				try {
					client[0] = stalling.accept();
					OutputStream out = client[0].getOutputStream();
					// The response declares 4096 bytes but sends only 100 and never closes, so the
					// download stalls with exactly 100 bytes on disk.
					out.write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\n".getBytes());
					out.write(new byte[100]);
					out.flush();
				} catch (Exception e) {
				}
			}).start();
			UpdateManager manager = manager(1);
			manager.setApkName("如意桌面");
			manager.setDownloadUrl(Phone.url(stalling));
			manager.setSaveFileName("partial");
			manager.beginDownload();
			File partial = new File(StorageUtils.getSDcardPath(activity) + "/ruyiui/partial.apk");
			// Reaching 100 bytes shows the write hit disk and the download is still running when
			// stop is pressed.
			Phone.waitFor(() -> partial.length() == 100);
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_stop_download).performClick();
			Phone.waitFor(() -> results.contains("stop"));
			assertFalse(partial.exists());
			// The client is closed only after the assertions, so a dropped connection cannot end
			// the download before stop does.
			client[0].close();
		}
	}
}

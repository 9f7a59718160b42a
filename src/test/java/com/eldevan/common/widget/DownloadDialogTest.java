/*
 * Exercises CommonDownloadDialog from the plugin's main activity. It covers the confirm step, the
 * extra confirm on mobile data, toasts for no network and server failure, and the progress dialog
 * that opens at once for a download already running. The network type is set through the Phone
 * rule before each dialog shows. A finished download is judged by the install intent started on
 * the application, whose apk path and length must match the catalogue file.
 */
package com.eldevan.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.calnonor.qlauncher.pluginshenlan.MainActivity;
import com.eldevan.common.Phone;
import com.eldevan.common.R;
import com.eldevan.common.StorageUtils;
import com.eldevan.common.downloadmgr.DownloadController;
import com.eldevan.common.downloadmgr.DownloadModel;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
	private Activity activity;

	@Rule
	public final Phone phone = new Phone();

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Clicks confirm on whichever dialog is newest, so two calls confirm first the download dialog
	 * and then any follow-up dialog.
	 */
	private static void confirmLatest() {
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmDlg_btn).performClick();
	}

	private void awaitLauncherInstall() throws Exception {
		// The install intent is started from the application, not the activity, so the
		// application's shadow is polled.
		Phone.waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The expected path is derived from the display name through StorageUtils, and the
		// intent's data must point at that same file.
		File apk = new File(StorageUtils.generateSavePath(activity, "如意桌面"));
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals(new File("stubs/catalogue/files/apk/qlauncher.apk").length(), apk.length());
	}

	@Test
	public void onWifiConfirmDownloadsAndInstalls() throws Exception {
		// No network type is set in this test, and a single confirm is expected to start the
		// download.
		activity.findViewById(com.calnonor.qlauncher.pluginshenlan.R.id.apply).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirmLatest();
		assertFalse(confirm.isShowing());
		// The progress dialog only appears after the confirm dialog closes, so the test waits for
		// a newer dialog.
		Phone.waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertNotNull(progress.findViewById(R.id.progressBar));
		awaitLauncherInstall();
		Phone.waitFor(() -> !progress.isShowing());
	}

	@Test
	public void onMobileDataASecondConfirmComesFirst() throws Exception {
		Phone.network(ConnectivityManager.TYPE_MOBILE);
		new CommonDownloadDialog(activity, "com.calnonor.qlauncher").show();
		confirmLatest();
		assertEquals(Phone.string(R.string.download_sim_message), ((TextView) ShadowDialog
				.getLatestDialog().findViewById(R.id.confirmDlg_content)).getText().toString());
		// Nothing has started yet: the mobile-data dialog must be confirmed as well.
		assertNull(shadowOf(activity.getApplication()).peekNextStartedActivity());
		confirmLatest();
		awaitLauncherInstall();
	}

	@Test
	public void noNetworkOrServerFailureToasts() throws Exception {
		// -1 matches no connection type; the no-network toast is shown synchronously, with no
		// wait.
		Phone.network(-1);
		new CommonDownloadDialog(activity, "com.calnonor.qlauncher").show();
		confirmLatest();
		assertEquals(Phone.string(R.string.no_network), Phone.lastToast());

		Phone.network(ConnectivityManager.TYPE_WIFI);
		// An unknown package does reach the server, and its failure is toasted later, hence the
		// wait.
		new CommonDownloadDialog(activity, "com.example.unknown").show();
		confirmLatest();
		Phone.waitFor(() -> Phone.string(R.string.networkFailure).equals(Phone.lastToast()));
	}

	@Test
	public void runningDownloadShowsProgressAtOnceAndStops() throws Exception {
		try (ServerSocket silent = Phone.silentServer()) {
			DownloadModel model = Phone.model("com.eldevan.chess", "中国象棋", "apk/chess.apk");
			model.url = Phone.url(silent);
			DownloadController controller = DownloadController.getInstance(activity);
			// The download is registered before any dialog exists and its server never replies, so
			// it stays running for the whole test.
			controller.addDownloadThread(model, null);

			new CommonDownloadDialog(activity, "com.eldevan.chess").show();
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			// Hiding closes the dialog but leaves the download registered with the controller.
			progress.findViewById(R.id.btn_hide_install).performClick();
			assertFalse(progress.isShowing());
			assertNotNull(controller.isDownloading("com.eldevan.chess"));

			new CommonDownloadDialog(activity, "com.eldevan.chess").show();
			Dialog again = ShadowDialog.getLatestDialog();
			// Stop closes the dialog and toasts at once; the controller drops the download only
			// afterwards.
			again.findViewById(R.id.btn_stop_download).performClick();
			assertFalse(again.isShowing());
			assertEquals(Phone.string(R.string.downloadHasStopped), Phone.lastToast());
			Phone.waitFor(() -> controller.isDownloading("com.eldevan.chess") == null);
		}
	}
}

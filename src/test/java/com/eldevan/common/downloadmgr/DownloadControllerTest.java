/*
 * Runs DownloadController against the loopback server. The cases are resuming from a partial file
 * and then installing, pausing a request that gets no answer, deleting a file that is not a valid
 * apk, and refusing to start without a network or storage. A last test covers MyNotice's single
 * and summary notifications. The listener appends each (event id, percent) pair in order, and
 * ended() treats a last event other than 1 as the end of a download. That is why each download
 * test clears or relies on a fresh events list before it waits.
 */
package com.eldevan.common.downloadmgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;

import com.eldevan.common.Phone;
import com.eldevan.common.R;
import com.eldevan.common.StorageUtils;
import com.eldevan.common.downloadmgr.db.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadControllerTest {
	private final List<int[]> events = new ArrayList<int[]>();
	private final MyProgressListener listener = (eventid, percent) -> events
			.add(new int[] { eventid, percent });

	@Rule
	public final Phone phone = new Phone();

	@Before
	public void setUp() throws Exception {
		// Every test starts with com.calnonor.qlauncher installed at version 1.
		Phone.install("com.calnonor.qlauncher", 1);
	}

	private boolean ended() {
		// Event 1 is reported while a download runs, so the wait ends on any other last event: 11
		// after completion, 2 after a pause or a refusal.
		return !events.isEmpty() && events.get(events.size() - 1)[0] != 1;
	}

	@Test
	public void resumesFromPartialFileAndInstalls() throws Exception {
		byte[] apk = Files.readAllBytes(new File("stubs/catalogue/files/apk/chess.apk").toPath());
		File saved = new File(StorageUtils.generateSavePath(Phone.context(), "中国象棋"));
		saved.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(saved)) {
			// Writes the first nine tenths of the apk, rounded down by integer division: a
			// 1000-byte file leaves 900 bytes.
			out.write(apk, 0, apk.length * 9 / 10);
		}
		DownloadModel model = Phone.model("com.eldevan.chess", "中国象棋", "apk/chess.apk");
		DownloadController.getInstance(Phone.context()).addDownloadThread(model, listener);
		Phone.waitFor(this::ended);

		assertEquals(11, events.get(events.size() - 1)[0]);
		assertEquals(100, events.get(events.size() - 1)[1]);
		// the first percent read over the network starts at the partial file's share: a Range
		int firstRead = events.stream().filter(e -> e[0] == 1 && e[1] > 0).findFirst().get()[1];
		assertTrue(firstRead >= 90);
		// The finished file must equal the catalogue apk byte for byte, so the bytes fetched over
		// the network were appended at exactly the partial file's length.
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));

		// A finished download starts an ACTION_VIEW install intent for the saved file. Its DB row
		// ends at state 11 with the full size, and no notification is left behind.
		Intent install = shadowOf(Phone.context()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(saved.getPath(), install.getData().getPath());
		DownloadModel row = DBHelper.getModelById(Phone.context(), model.id);
		assertEquals(11, row.down_state);
		assertEquals(apk.length, row.filesize);
		assertEquals(0, shadowOf(Phone.context().getSystemService(NotificationManager.class))
				.getAllNotifications().size());
	}

	@Test
	public void pauseStopsTheRequestAndKeepsTheRow() throws Exception {
		try (ServerSocket silent = Phone.silentServer()) {
			DownloadModel model = Phone.model("com.eldevan.chess", "中国象棋", "apk/chess.apk");
			model.url = Phone.url(silent);
			DownloadController controller = DownloadController.getInstance(Phone.context());
			controller.addDownloadThread(model, listener);
			// addDownloadThread writes the row with state 1 before returning, while the request is
			// still waiting on the silent socket.
			assertEquals(1, DBHelper.getModelById(Phone.context(), model.id).down_state);
			controller.pauseDownloadThread("com.eldevan.chess");
			Phone.waitFor(this::ended);
			// A pause ends with event 2, drops the package from isDownloading, stores state 2 and
			// shows no toast.
			assertEquals(2, events.get(events.size() - 1)[0]);
			assertNull(controller.isDownloading("com.eldevan.chess"));
			assertEquals(2, DBHelper.getModelById(Phone.context(), model.id).down_state);
			assertNull(Phone.lastToast());
		}
	}

	@Test
	public void invalidFileIsDeleted() throws Exception {
		// A PNG served as the apk fails the validity check: a toast is shown, the saved file is
		// deleted and no install intent is started.
		DownloadModel model = Phone.model("com.eldevan.broken", "坏文件", "icon/chess.png");
		DownloadController.getInstance(Phone.context()).addDownloadThread(model, listener);
		Phone.waitFor(this::ended);
		assertEquals(Phone.string(R.string.apk_inAvailable), Phone.lastToast());
		assertFalse(new File(StorageUtils.generateSavePath(Phone.context(), "坏文件")).exists());
		assertNull(shadowOf(Phone.context()).getNextStartedActivity());
	}

	@Test
	public void noNetworkOrNoStorageOnlyToasts() throws Exception {
		Phone.network(-1);
		DownloadController.getInstance(Phone.context())
				.addDownloadThread(Phone.model("com.eldevan.calendar", "万年历", "apk/calendar.apk"), listener);
		Phone.waitFor(this::ended);
		assertEquals(Phone.string(R.string.no_network), Phone.lastToast());
		// Without a network, the first and only event is (2, 0), so ended() stops at once.
		assertEquals(Arrays.toString(new int[] { 2, 0 }), Arrays.toString(events.get(0)));

		// network(1) restores Wi-Fi. External storage is then taken away through both its state
		// and its registered volumes, so the same call must toast no_sdcard_app instead.
		Phone.network(1);
		events.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(Phone.context().getSystemService(android.os.storage.StorageManager.class))
				.resetStorageVolumeList();
		DownloadController.getInstance(Phone.context())
				.addDownloadThread(Phone.model("com.eldevan.calendar", "万年历", "apk/calendar.apk"), listener);
		Phone.waitFor(this::ended);
		assertEquals(Phone.string(R.string.no_sdcard_app), Phone.lastToast());
	}

	@Test
	public void noticeShowsProgressForOneAppAndASummaryForSeveral() {
		// With one app, notification 0 uses the progress layout. A second app turns it into a
		// summary: the title is a space, the count and a string, the text joins the names with
		// "、", and there is a content intent. Removing both names cancels notification 0.
		MyNotice notice = new MyNotice(Phone.context());
		NotificationManager nm = Phone.context().getSystemService(NotificationManager.class);
		notice.addNotice("万年历");
		notice.updateNoticeProgress(40, 12);
		Notification one = shadowOf(nm).getNotification(0);
		assertTrue(one.contentView != null);
		assertEquals(R.layout.notification_progress, one.contentView.getLayoutId());

		notice.addNotice("记事本");
		Notification several = shadowOf(nm).getNotification(0);
		assertEquals(" 2" + Phone.string(R.string.notif_FewAppsDownloading),
				several.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("万年历、记事本", several.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(several.contentIntent != null);

		notice.removeNotice("万年历");
		notice.removeNotice("记事本");
		assertNull(shadowOf(nm).getNotification(0));
	}
}

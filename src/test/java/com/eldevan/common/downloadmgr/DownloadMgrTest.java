/*
 * Tests the download manager and delete screens over rows written through DBHelper, and DBHelper's
 * own rules. task() writes a DB row together with a partial or whole copy of a catalogue file at
 * the app's save path, so the screens find real files to install, resume or delete. The tests
 * check the grouping under headers, the install, resume and pause buttons, and the option menu
 * that opens the delete screen. They also check selection, select all and deletion, and a round
 * trip through DBHelper and the provider's clsorder column.
 */
package com.eldevan.common.downloadmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevan.common.Phone;
import com.eldevan.common.R;
import com.eldevan.common.StorageUtils;
import com.eldevan.common.downloadmgr.db.DBHelper;
import com.eldevan.common.downloadmgr.db.DownloadProvider;
import com.eldevan.common.widget.TopBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The download manager (J10) and delete (J11) screens over DownloadProvider rows, and the DBHelper
 * rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadMgrTest {
	/**
	 * addDownloadTask and the other writers are instance methods, so the test keeps one helper;
	 * getModelById is static.
	 */
	private final DBHelper db = new DBHelper();

	@Rule
	public final Phone phone = new Phone();

	@Before
	public void setUp() throws Exception {
		// Every test starts with com.calnonor.qlauncher installed at version 1.
		Phone.install("com.calnonor.qlauncher", 1);
	}

	/** A task row with its file: the first fraction (in tenths) of the catalogue file. */
	private DownloadModel task(String packageName, String name, String file, int state, int tenths)
			throws Exception {
		// The file holds tenths/10 of the catalogue file and progress is tenths times 10 percent:
		// tenths = 5 on a 2000-byte apk writes 1000 bytes with progress 50. The row id the insert
		// returns is stored back into the model.
		DownloadModel model = Phone.model(packageName, name, file);
		model.down_state = state;
		model.progress = tenths * 10;
		model.filepath = StorageUtils.generateSavePath(Phone.context(), name);
		byte[] bytes = Files.readAllBytes(new File("stubs/catalogue/files/" + file).toPath());
		new File(model.filepath).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(model.filepath)) {
			out.write(bytes, 0, bytes.length * tenths / 10);
		}
		model.id = db.addDownloadTask(Phone.context(), model);
		return model;
	}

	private static View row(ListView list, int position) {
		// Builds a fresh view from the adapter instead of reading laid-out children, so any
		// position can be checked, including one below the screen.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void managerListsTasksUnderHeadersAndActsOnRows() throws Exception {
		DownloadModel paused = task("com.eldevan.chess", "中国象棋", "apk/chess.apk", 2, 5);
		DownloadModel done = task("com.eldevan.calendar", "万年历", "apk/calendar.apk", 11, 10);
		ActivityController<DownloadMgrUI> controller = Robolectric.buildActivity(DownloadMgrUI.class)
				.setup();
		DownloadMgrUI ui = controller.get();
		ListView list = (ListView) ui.findViewById(R.id.download_manage_list);
		// Two tasks give four entries: the header for running and paused tasks at 0, the paused
		// task at 1, the completed header with count 1 at 2, and the finished task at 3.
		Phone.waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals(View.GONE, ui.findViewById(R.id.lLayoutNoDownloadTask).getVisibility());
		assertEquals(Phone.string(R.string.download_percent),
				((TextView) row(list, 0)).getText().toString());
		assertEquals(Phone.string(R.string.completedownload, 1),
				((TextView) row(list, 2)).getText().toString());

		Button install = (Button) row(list, 3).findViewById(R.id.downloadItem_state);
		assertEquals(Phone.string(R.string.install), install.getText().toString());
		install.performClick();
		// The install button starts an Activity whose data path is the finished task's saved file.
		assertEquals(done.filepath, shadowOf(ui).getNextStartedActivity().getData().getPath());

		Button resume = (Button) row(list, 1).findViewById(R.id.downloadItem_state);
		assertEquals(Phone.string(R.string.resume), resume.getText().toString());
		// The button switches to pause as soon as it is clicked. The download then continues from
		// the half-written file until the row reaches state 11.
		resume.performClick();
		assertEquals(Phone.string(R.string.pause), resume.getText().toString());
		Phone.waitFor(() -> DBHelper.getModelById(Phone.context(), paused.id).down_state == 11);
		// Pausing and resuming the Activity rebuilds the list; the completed header at position 1
		// then counts 2, and the file must have reached the catalogue file's full size.
		controller.pause().resume();
		Phone.waitFor(() -> Phone.string(R.string.completedownload, 2)
				.equals(((TextView) row(list, 1)).getText().toString()));
		assertEquals(paused.filesize, new File(paused.filepath).length());

		((TopBarView) ui.findViewById(R.id.titleView)).getOptionImgBtn().performClick();
		// The option button opens the latest AlertDialog as a menu. Its first item must be
		// choicedelete, and clicking it closes the menu and opens the delete screen.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = (ListView) menu.findViewById(R.id.commondialog_list);
		assertEquals(Phone.string(R.string.choicedelete), ((TextView) row(items, 0)
				.findViewById(R.id.daolog_idtem_info)).getText().toString());
		items.performItemClick(row(items, 0), 0, 0);
		assertFalse(menu.isShowing());
		assertEquals(DownloadMgrDeleteUI.class.getName(),
				shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void managerRowPausesARunningDownload() throws Exception {
		try (java.net.ServerSocket silent = Phone.silentServer()) {
			DownloadModel model = Phone.model("com.eldevan.chess", "中国象棋", "apk/chess.apk");
			model.url = Phone.url(silent);
			DownloadController.getInstance(Phone.context()).addDownloadThread(model, null);
			DownloadMgrUI ui = Robolectric.buildActivity(DownloadMgrUI.class).setup().get();
			ListView list = (ListView) ui.findViewById(R.id.download_manage_list);
			// With a single running task, the adapter holds 3 entries and the task's row is at
			// position 1.
			Phone.waitFor(() -> list.getAdapter().getCount() == 3);
			Button pause = (Button) row(list, 1).findViewById(R.id.downloadItem_state);
			assertEquals(Phone.string(R.string.pause), pause.getText().toString());
			pause.performClick();
			// The clicked button is disabled at once, before the pause is stored as state 2.
			assertFalse(pause.isEnabled());
			Phone.waitFor(() -> DBHelper.getModelById(Phone.context(), model.id).down_state == 2);
		}
	}

	@Test
	public void managerWithNoTaskShowsEmptyLayout() throws Exception {
		DownloadMgrUI ui = Robolectric.buildActivity(DownloadMgrUI.class).setup().get();
		// With no rows, the empty layout must appear and the list must be gone.
		Phone.waitFor(() -> ui.findViewById(R.id.lLayoutNoDownloadTask).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, ui.findViewById(R.id.download_manage_list).getVisibility());
	}

	@Test
	public void deleteScreenSelectsAndDeletesFinishedAndPausedTasks() throws Exception {
		DownloadModel paused = task("com.eldevan.chess", "中国象棋", "apk/chess.apk", 2, 5);
		DownloadModel done = task("com.eldevan.calendar", "万年历", "apk/calendar.apk", 11, 10);
		DownloadModel running = task("com.eldevan.market", "应用市场", "apk/market.apk", 1, 5);
		DownloadMgrDeleteUI ui = Robolectric.buildActivity(DownloadMgrDeleteUI.class).setup().get();
		ListView list = (ListView) ui.findViewById(R.id.apkList);
		Button delete = (Button) ui.findViewById(R.id.btn_dialog_set);
		// Of the paused, finished and running tasks, the delete screen lists only 2; the running
		// task is left out.
		Phone.waitFor(() -> list.getAdapter().getCount() == 2);

		// Pressing delete with nothing selected only shows the selectFilesToDel toast.
		delete.performClick();
		Phone.waitFor(() -> Phone.string(R.string.selectFilesToDel).equals(Phone.lastToast()));

		// Selecting row 0 changes the button text to deleteOK with a count of 1, and the option
		// button then selects both, giving a count of 2.
		row(list, 0).findViewById(R.id.apkLayout_apkManager).performClick();
		Phone.waitFor(() -> Phone.string(R.string.deleteOK, 1).equals(delete.getText().toString()));
		((TopBarView) ui.findViewById(R.id.titleView)).getOptionImgBtn().performClick();
		Phone.waitFor(() -> Phone.string(R.string.deleteOK, 2).equals(delete.getText().toString()));
		// The delete removes the files of the paused and the finished task and the finished task's
		// row. The running task's file stays, and once the list is empty the screen switches to
		// the no-apk layout.
		delete.performClick();
		assertEquals(Phone.string(R.string.delApkSuccess), Phone.lastToast());
		assertFalse(new File(paused.filepath).exists());
		assertFalse(new File(done.filepath).exists());
		assertTrue(new File(running.filepath).exists());
		assertNull(DBHelper.getModelById(Phone.context(), done.id));
		Phone.waitFor(() -> ui.findViewById(R.id.noApkLayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, ui.findViewById(R.id.delApkLayout).getVisibility());
	}

	@Test
	public void deleteScreenSelectAllTakesRowsBelowTheScreen() throws Exception {
		// Fifteen finished tasks are more than fit on screen, as the child count check confirms.
		// Select all must still count all 15, and the delete must remove every file, including
		// rows never laid out.
		File[] files = new File[15];
		for (int i = 0; i < files.length; i++) {
			files[i] = new File(task("com.example.app" + i, "应用" + i, "apk/calendar.apk", 11, 10).filepath);
		}
		DownloadMgrDeleteUI ui = Robolectric.buildActivity(DownloadMgrDeleteUI.class).setup().get();
		ListView list = (ListView) ui.findViewById(R.id.apkList);
		Button delete = (Button) ui.findViewById(R.id.btn_dialog_set);
		Phone.waitFor(() -> list.getAdapter().getCount() == files.length && list.getChildCount() > 0);
		assertTrue(list.getChildCount() < files.length);
		((TopBarView) ui.findViewById(R.id.titleView)).getOptionImgBtn().performClick();
		Phone.waitFor(() -> Phone.string(R.string.deleteOK, files.length).equals(delete.getText().toString()));
		delete.performClick();
		for (File file : files) {
			assertFalse(file.getName(), file.exists());
		}
	}

	@Test
	public void dbHelperRoundTripKeepsClsorderWithState() throws Exception {
		DownloadModel model = Phone.model("com.eldevan.calendar", "万年历", "apk/calendar.apk");
		// isHasAddDownloadTask returns -1 for a task not yet stored. After the insert, clsorder
		// matches down_state 1 and getNeedDownloadData finds the row under its id.
		assertEquals(-1, db.isHasAddDownloadTask(Phone.context(), model));
		model.down_state = 1;
		int id = db.addDownloadTask(Phone.context(), model);
		assertEquals(1, clsorder(id));
		assertEquals(id, db.getNeedDownloadData(Phone.context()).get(id).id);

		DownloadModel again = Phone.model("com.eldevan.calendar", "万年历", "apk/calendar.apk");
		again.filesize = 0;
		// A second model for the same task is found and returns the stored id; its filesize of 0
		// is filled from the stored row.
		assertEquals(id, db.isHasAddDownloadTask(Phone.context(), again));
		assertEquals(model.filesize, again.filesize);

		// The arguments are id, state 11, progress 100, path and size 99. clsorder follows the new
		// state, and getNeedDownloadData no longer returns the row once its state is 11.
		db.updateDownLoadData(Phone.context(), id, 11, 100, "/x/万年历.apk", 99);
		assertEquals(11, clsorder(id));
		assertEquals(0, db.getNeedDownloadData(Phone.context()).size());
		DownloadModel row = DBHelper.getModelById(Phone.context(), id);
		assertEquals(11, row.down_state);
		assertEquals("/x/万年历.apk", row.filepath);
		assertEquals(99, row.filesize);
		// An id that was never inserted gives null.
		assertNull(DBHelper.getModelById(Phone.context(), id + 100));

		db.delDownLoadData(Phone.context(), id);
		assertNull(DBHelper.getModelById(Phone.context(), id));
	}

	/**
	 * Reads clsorder straight through the provider URI. moveToFirst's result is not checked, so
	 * the id must exist.
	 */
	private static int clsorder(int id) {
		try (Cursor c = Phone.context().getContentResolver().query(DownloadProvider.URI_FILE_DOWN,
				new String[] { "clsorder" }, "_id=?", new String[] { String.valueOf(id) }, null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}
}

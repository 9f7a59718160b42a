/*
 * Tests the recommended and the classified app lists against the local market server. They check
 * row names, the download state button each row shows and what a click on it starts, the layout
 * shown without a network, and an item with no icon that is skipped. They also test a recycled row
 * and the rules the rows rest on: DownloadUtils.getApkState and JsonUtil's parsing. The Phone rule
 * gives every test a fresh server, storage and Wi-Fi, and each test arranges installed packages or
 * saved files before the Activity is built.
 */
package com.eldevan.common.downloadmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevan.common.Phone;
import com.eldevan.common.R;
import com.eldevan.common.StorageUtils;
import com.eldevan.common.constants.URLConfig;
import com.eldevan.common.downloadmgr.tool.DownloadUtils;
import com.eldevan.common.utils.JsonUtil;
import com.eldevan.common.widget.TopBarView;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import market.MarketServer;

import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The recommended (J12) and classified (J13) app lists from the market server, and the rules
 * their rows rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {

	/**
	 * As a rule, Phone runs setUp before each test and tearDown after it.
	 */
	@Rule
	public final Phone phone = new Phone();

	/**
	 * Waits for the number of laid-out child views, not the adapter count, so rows must be known
	 * to fit on screen.
	 */
	private static ListView loaded(Activity ui, int rows) throws Exception {
		ListView list = (ListView) ui.findViewById(R.id.listView);
		Phone.waitFor(() -> list.getChildCount() == rows);
		return list;
	}

	private static String name(ListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.app_name))
				.getText().toString();
	}

	private static Button state(ListView list, int position) {
		return (Button) list.getChildAt(position).findViewById(R.id.app_download_state);
	}

	/**
	 * Copies a catalogue file to the save path the app derives from the display name, so the app
	 * finds it as an already downloaded apk.
	 */
	private static void saveCatalogueFile(String file, String name) throws Exception {
		File saved = new File(StorageUtils.generateSavePath(Phone.context(), name));
		saved.getParentFile().mkdirs();
		Files.copy(new File("stubs/catalogue/files/" + file).toPath(), saved.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	@Test
	public void recommendListShowsServerAppsWithTheirState() throws Exception {
		// The installed market package and the saved calendar apk set up the states checked below:
		// row 1 shows open, row 2 shows install, and row 0, with neither, shows download.
		Phone.install("com.eldevan.market", 1);
		saveCatalogueFile("apk/calendar.apk", "万年历");
		RecommendAppListUI ui = Robolectric.buildActivity(RecommendAppListUI.class).setup().get();
		assertEquals(Phone.string(R.string.recommendApps), ((TopBarView) ui.findViewById(R.id.topBarView))
				.getTitleTextView().getText().toString());
		ListView list = loaded(ui, 4);
		assertEquals("如意桌面", name(list, 0));
		ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.app_icon);
		// The icon loads asynchronously; the test waits until it is a bitmap before checking that
		// its width is 48.
		Phone.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
		assertEquals(48, icon.getDrawable().getIntrinsicWidth());
		assertEquals(Phone.string(R.string.download), state(list, 0).getText().toString());
		assertEquals(Phone.string(R.string.download_open), state(list, 1).getText().toString());
		assertEquals(Phone.string(R.string.install), state(list, 2).getText().toString());

		// This click runs a real download from the loopback server; the button turns to install
		// only after the download completes.
		state(list, 0).performClick();
		Phone.waitFor(() -> Phone.string(R.string.install).equals(state(list, 0).getText().toString()));

		state(list, 2).performClick();
		// The row 0 download may have started its own install Activity earlier, so started intents
		// are skipped until the one whose path ends in 万年历.apk turns up.
		Intent install = shadowOf(ui).getNextStartedActivity();
		while (!install.getData().getPath().endsWith("万年历.apk")) {
			install = shadowOf(ui).getNextStartedActivity();
		}
		assertEquals("application/vnd.android.package-archive", install.getType());

		// The click on the row at position 3 (arguments: view, position, id) must open the
		// download manager screen.
		list.performItemClick(list.getChildAt(3), 3, 3);
		assertEquals(DownloadMgrUI.class.getName(),
				shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recommendListWithoutNetworkShowsItsLayout() {
		// With no active network, the screen must show the network layout and hide the list.
		Phone.network(-1);
		RecommendAppListUI ui = Robolectric.buildActivity(RecommendAppListUI.class).setup().get();
		assertEquals(View.VISIBLE, ui.findViewById(R.id.networkLayout).getVisibility());
		assertEquals(View.GONE, ui.findViewById(R.id.listView).getVisibility());
	}

	@Test
	public void classifyListShowsTheGivenUrlAndTitle() throws Exception {
		// The URL and the title both come from the extras; the games catalogue is expected to give
		// one row.
		Intent intent = new Intent(Phone.context(), ClassifyAppListUI.class)
				.putExtra(ClassifyAppListUI.EXTRA_URL, URLConfig.getGamesUrl())
				.putExtra(ClassifyAppListUI.EXTRA_TITLE, "游戏");
		ClassifyAppListUI ui = Robolectric.buildActivity(ClassifyAppListUI.class, intent).setup().get();
		assertEquals("游戏", ((TopBarView) ui.findViewById(R.id.topBarView)).getTitleTextView()
				.getText().toString());
		ListView list = loaded(ui, 1);
		assertEquals("中国象棋", name(list, 0));
		assertEquals(Phone.string(R.string.download), state(list, 0).getText().toString());
		// The apk download URL is the current server base plus a fixed path and query, so it
		// follows the server that setUp started.
		assertEquals(URLConfig.getServer() + "/index.php/mobile/Download/get?ptype=2&url=",
				URLConfig.getApkDownUrl());
	}

	@Test
	public void listSkipsAnItemItCannotRead() throws Exception {
		// A temporary catalogue holds two items, and the first has no "icon" key. Only the second
		// item may appear, so one unreadable item must not empty the whole list.
		File catalogue = Files.createTempDirectory("catalogue").toFile();
		Files.write(new File(catalogue, "apps.json").toPath(), ("[{\"id\": 1, \"name\": \"无图标\","
				+ " \"packageName\": \"com.example.noicon\", \"category\": \"5\", \"url\": \"apk/x.apk\"},"
				+ " {\"id\": 4, \"name\": \"中国象棋\", \"packageName\": \"com.eldevan.chess\","
				+ " \"category\": \"5\", \"icon\": \"icon/chess.png\", \"url\": \"apk/chess.apk\"}]")
				.getBytes(StandardCharsets.UTF_8));
		MarketServer server = new MarketServer(catalogue).start();
		try {
			Intent intent = new Intent(Phone.context(), ClassifyAppListUI.class).putExtra(
					ClassifyAppListUI.EXTRA_URL, server.getBaseUrl() + URLConfig.URL_GAMES);
			ListView list = loaded(Robolectric.buildActivity(ClassifyAppListUI.class, intent).setup().get(), 1);
			assertEquals("中国象棋", name(list, 0));
		} finally {
			server.stop();
		}
	}

	@Test
	public void recycledRowIgnoresTheDownloadItShowedBefore() throws Exception {
		// The chess download connects to the silent socket and stays in progress, with no data,
		// until it is paused.
		try (ServerSocket silent = Phone.silentServer()) {
			DownloadModel chess = Phone.model("com.eldevan.chess", "中国象棋", "apk/chess.apk");
			chess.url = Phone.url(silent);
			DownloadModel market = Phone.model("com.eldevan.market", "应用市场", "apk/market.apk");
			Phone.install("com.eldevan.market", 1);
			DownloadController controller = DownloadController.getInstance(Phone.context());
			controller.addDownloadThread(chess, null);
			CommonAppListAdapter adapter = new CommonAppListAdapter(Phone.context(),
					Arrays.asList(chess, market));
			// The row built for position 0 (chess, downloading) is passed back as convertView for
			// position 1 (the installed market). The recycled row must show open.
			View row = adapter.getView(1, adapter.getView(0, null, null), null);
			Button state = (Button) row.findViewById(R.id.app_download_state);
			assertEquals(Phone.string(R.string.download_open), state.getText().toString());
			// Accepting first means the download thread is connected before the pause. Afterwards,
			// events from the chess download must not change the row that now belongs to the
			// market.
			try (Socket connected = silent.accept()) {
				controller.pauseDownloadThread("com.eldevan.chess");
				Phone.waitFor(() -> controller.isDownloading("com.eldevan.chess") == null);
			}
			// Runs any UI updates that the pause posted, so the assertion below sees them.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Phone.string(R.string.download_open), state.getText().toString());
		}
	}

	@Test
	public void apkStateFollowsInstallAndDownloadedFile() throws Exception {
		long size = new File("stubs/catalogue/files/apk/qlauncher.apk").length();
		String pn = "com.calnonor.qlauncher";
		// Results traced from these calls: with no saved file, or a saved file whose size differs
		// (size + 1), it returns 2. A matching file with no package installed gives 11, the same
		// value the controller stores for a finished download. With version 1 installed it gives
		// 13, and with version 2 installed it gives 12.
		assertEquals(2, DownloadUtils.getApkState(Phone.context(), pn, "如意桌面", size));
		saveCatalogueFile("apk/qlauncher.apk", "如意桌面");
		assertEquals(2, DownloadUtils.getApkState(Phone.context(), pn, "如意桌面", size + 1));
		assertEquals(11, DownloadUtils.getApkState(Phone.context(), pn, "如意桌面", size));
		Phone.install(pn, 1);
		assertEquals(13, DownloadUtils.getApkState(Phone.context(), pn, "如意桌面", size));
		Phone.install(pn, 2);
		assertEquals(12, DownloadUtils.getApkState(Phone.context(), pn, "如意桌面", size));
	}

	@Test
	public void jsonUtilReadsTheServerShapes() throws Exception {
		// Numbers come back as objects compared through toString, so the exact numeric type is not
		// fixed. An empty array gives an empty list, and an object passed to getList must throw
		// JSONException.
		Map<String, Object> app = JsonUtil.getMap("{\"name\":\"万年历\",\"size\":552,\"version\":1}");
		assertEquals("万年历", app.get("name"));
		assertEquals("552", app.get("size").toString());
		List<Map<String, Object>> apps = JsonUtil.getList("[{\"id\":1},{\"id\":2}]");
		assertEquals(2, apps.size());
		assertEquals("2", apps.get(1).get("id").toString());
		assertTrue(JsonUtil.getList("[]").isEmpty());
		try {
			JsonUtil.getList("{\"status\":0}");
			throw new AssertionError("an object is no list");
		} catch (JSONException expected) {
		}
	}
}

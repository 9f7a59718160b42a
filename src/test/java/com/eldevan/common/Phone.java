/*
 * Sets up a simulated phone for the tests and for the Start runner. It clears cached singletons,
 * starts a market server over stubs/catalogue on loopback and points the URL settings and the
 * update property at it. It also mounts external storage and turns on Wi-Fi. It can serve as a
 * JUnit rule through before and after, or be driven directly through the static setUp and
 * tearDown. The static server field is the shared state: model needs setUp to have run, and
 * tearDown waits until no download thread is left before stopping the server. The remaining
 * helpers change the network, install packages, run the main looper until a condition holds, and
 * read toasts and strings.
 */
package com.eldevan.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.eldevan.common.constants.URLConfig;
import com.eldevan.common.downloadmgr.DownloadController;
import com.eldevan.common.downloadmgr.DownloadModel;
import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.eldevan.common.widget.ViewManager;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import market.MarketServer;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * The host's part for the start and the tests: a phone with a mounted storage volume, a Wi-Fi or
 * mobile network, installed apps, and the market server's stand-in on loopback.
 */
public class Phone extends ExternalResource {
	/**
	 * Set by setUp and read by model, by Start and by the tests; it stays null until setUp runs.
	 */
	public static MarketServer server;

	public static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	@Override
	protected void before() throws Exception {
		setUp();
	}

	@Override
	protected void after() {
		// after() cannot throw checked exceptions, so a failure in tearDown is rethrown as an
		// AssertionError and still fails the test.
		try {
			tearDown();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static void setUp() throws Exception {
		// Every field whose type is its own declaring class is set to null. Passing null as the
		// target only works for static fields, so this clears the cached instances, and the next
		// getInstance in a test builds them against the current application.
		for (Class<?> c : new Class<?>[] { DownloadController.class, FontManagerImpl.class,
				HeightManager.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// Resetting both menu heights to -1 keeps values computed under an earlier test's
		// application from carrying over.
		ViewManager.sMenuOptionTitleH = -1;
		ViewManager.sMenuOptionActionH = -1;
		// Both the test and the release server URLs point at the one loopback server, so either
		// setting the app reads reaches it.
		server = new MarketServer(new File("stubs/catalogue")).start();
		URLConfig.SERVER_TEST = server.getBaseUrl();
		URLConfig.SERVER_RELEASE = server.getBaseUrl();
		System.setProperty(UmengUpdateAgent.UPDATE_URL_PROPERTY, server.getUpdateUrl());
		// Storage counts as present through two things: the mounted state and a registered
		// StorageVolume. The no-storage test undoes both.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sdcard = Environment.getExternalStorageDirectory();
		sdcard.mkdirs();
		shadowOf(context().getSystemService(StorageManager.class)).addStorageVolume(
				new StorageVolumeBuilder("sdcard", sdcard, "sdcard", android.os.Process.myUserHandle(),
						Environment.MEDIA_MOUNTED).build());
		network(ConnectivityManager.TYPE_WIFI);
	}

	public static void tearDown() throws Exception {
		// Waits until DownloadController's thread list is empty, so the server is not stopped
		// while a download still reads from it. A thread that never ends makes this fail after 20
		// seconds.
		waitFor(() -> !hasDownloads());
		server.stop();
	}

	private static boolean hasDownloads() throws Exception {
		Field f = DownloadController.class.getDeclaredField("mThreadList");
		f.setAccessible(true);
		// mThreadList is read with a null target, so it must be a static field on
		// DownloadController.
		return !((java.util.List<?>) f.get(null)).isEmpty();
	}

	/** A model for a catalogue file, as the app lists build it. */
	public static DownloadModel model(String packageName, String name, String file) {
		DownloadModel model = new DownloadModel();
		model.packageName = packageName;
		model.name = name;
		// The URL follows the server's /Public/uploads/ path. filesize is the local file's length,
		// which File.length gives as 0 when the file does not exist.
		model.url = server.getBaseUrl() + "/Public/uploads/" + file;
		model.filesize = new File("stubs/catalogue/files/" + file).length();
		return model;
	}

	/** A loopback server that takes connections and never answers: a download from it runs until paused. */
	public static ServerSocket silentServer() throws IOException {
		// Port 0 takes any free port, and the backlog allows 5 pending connections. Accepted
		// connections are never written to, so a client stays blocked reading.
		return new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
	}

	public static String url(ServerSocket socket) {
		return "http://127.0.0.1:" + socket.getLocalPort() + "/a.apk";
	}

	/** A network of the given ConnectivityManager type, or none for -1. */
	public static void network(int type) {
		ConnectivityManager cm = context().getSystemService(ConnectivityManager.class);
		// A negative type clears the active network so the phone is offline. Any other type gives
		// a connected network of that type; network(1) is the same as TYPE_WIFI.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	public static void install(String packageName, int versionCode) {
		// versionName is derived from the code, so version 2 becomes "2.0". The apk state test
		// installs version 1 and then version 2 of the same package and expects the second to take
		// over.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.versionName = versionCode + ".0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(context().getPackageManager()).installPackage(info);
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The looper is idled before each check so that callbacks posted from other threads run
		// first. The deadline is checked after the condition, so a condition that turns true on
		// the last pass still returns. The 20 ms sleep lets background threads make progress
		// between passes.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The text of the latest RuyiToast, or null. */
	public static String lastToast() {
		// Reads the TextView with id R.id.message inside the latest toast's custom view.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message))
						.getText().toString();
	}

	public static String string(int resId, Object... args) {
		// The args fill the format placeholders of the string resource, as with getString.
		return context().getString(resId, args);
	}
}

/*
 * Robolectric tests of MainActivity. Each test builds a fresh activity through setup and checks
 * what its views show, or which intent, broadcast or dialog a click produces. Tests that call
 * Phone.install before starting the activity see that package as installed; the others expect the
 * launcher and market packages to be absent. controller is kept so that a test can pause and
 * resume the same activity.
 */
package com.calnonor.qlauncher.pluginshenlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevan.common.Phone;
import com.eldevan.common.widget.TopBarView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String LAUNCHER = "com.calnonor.qlauncher";
	private static final String MARKET = "com.eldevan.market";

	@Rule
	public final Phone phone = new Phone();

	private ActivityController<MainActivity> controller;

	private MainActivity start() {
		// setup runs the activity through create, start and resume and makes it visible, so its
		// views are laid out when the test reads them.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	private static String label(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.apply)).getText().toString();
	}

	/** The text that the latest dialog (the download confirm dialog) shows. */
	private static String dialogContent() {
		// getLatestDialog returns the last dialog created in this test, so this must be called
		// after the click that opens the confirm dialog.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirmDlg_content))
				.getText().toString();
	}

	@Test
	public void previewPagesAndDots() {
		MainActivity activity = start();
		TopBarView bar = (TopBarView) activity.findViewById(R.id.titleView);
		assertEquals(Phone.string(R.string.app_name), bar.getTitleTextView().getText().toString());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		View first = page(pager, 0).findViewById(R.id.rendering);
		assertEquals(R.drawable.preview2, shadowOf(first.getBackground()).getCreatedFromResId());
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		// The preview's height is 58% of the display height and its width 56% of that truncated
		// height. For example, an 800-pixel display gives a height of 464 and a width of (int)
		// 259.84 = 259.
		assertEquals((int) (height * 0.58), first.getLayoutParams().height);
		assertEquals((int) ((int) (height * 0.58) * 0.56), first.getLayoutParams().width);

		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.viewGroupDots);
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.newscenter_dotc, dotRes(dots, 0));
		assertEquals(R.drawable.preview1, shadowOf(page(pager, 1).findViewById(R.id.rendering)
				.getBackground()).getCreatedFromResId());
		pager.setCurrentItem(1);
		// Moving to page 1 swaps the selected dot drawable from the first dot to the second.
		assertEquals(R.drawable.newscenter_dotn, dotRes(dots, 0));
		assertEquals(R.drawable.newscenter_dotc, dotRes(dots, 1));

		bar.getCancelImgBtn().performClick();
		assertTrue(activity.isFinishing());
	}

	/** The page laid out at the given position. */
	private static View page(ViewPager pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Child order need not match page order, so a page is found by its left edge, which
			// equals its position times the pager width.
			if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page at " + position);
	}

	private static int dotRes(LinearLayout dots, int i) {
		return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
	}

	@Test
	public void applyBroadcastsThemeWhenLauncherInstalled() {
		Phone.install(LAUNCHER, 1);
		MainActivity activity = start();
		assertEquals(Phone.string(R.string.apply_theme), label(activity));
		activity.findViewById(R.id.apply).performClick();
		// Robolectric records broadcasts instead of delivering them, so the test reads the first
		// one the click sent.
		Intent broadcast = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.calnonor.launcher.theme.changed", broadcast.getAction());
		assertEquals(activity.getPackageName(), broadcast.getStringExtra("key_packagename"));
		assertEquals(3, broadcast.getIntExtra("key_operation", 0));
	}

	@Test
	public void applyOffersLauncherDownloadWhenMissing() {
		MainActivity activity = start();
		assertEquals(Phone.string(R.string.appdownload_ruyi_launcher), label(activity));
		activity.findViewById(R.id.apply).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Phone.string(R.string.appdownload_info_ruyilauncher), dialogContent());
		// With no broadcast sent, the click took only the download path.
		assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
	}

	@Test
	public void labelFollowsLauncherOnResume() {
		MainActivity activity = start();
		// The install happens between pause and resume, so the label check shows that the label is
		// refreshed on resume, not only on create.
		controller.pause();
		Phone.install(LAUNCHER, 1);
		controller.resume();
		assertEquals(Phone.string(R.string.apply_theme), label(activity));
	}

	@Test
	public void shareOpensTextChooser() {
		MainActivity activity = start();
		activity.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Phone.string(R.string.share), chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the SEND intent in EXTRA_INTENT, so the shared type and text are read
		// from that inner intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(Phone.string(R.string.share_content_for_launcher),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void buyOpensShop() {
		MainActivity activity = start();
		activity.findViewById(R.id.buy).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://shop.example/buyphone.php", intent.getDataString());
	}

	@Test
	public void moreOpensMarketThemesInNewTask() {
		Phone.install(MARKET, 1);
		MainActivity activity = start();
		activity.findViewById(R.id.more).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.eldevan.market.theme.ThemeActivity", intent.getComponent().getClassName());
		// The flags must equal exactly these two, so any other flag on the intent fails the test.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
				intent.getFlags());
	}

	@Test
	public void moreOffersMarketDownloadWhenMissing() {
		MainActivity activity = start();
		activity.findViewById(R.id.more).performClick();
		assertEquals(Phone.string(R.string.appdownload_info_parentscreet), dialogContent());
		// With the market absent, no activity is started and the click only shows the dialog.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void installedStateOfNoName() {
		Phone.install(LAUNCHER, 1);
		MainActivity activity = start();
		// Null, empty and unknown names all give false. Only the installed package gives true.
		assertFalse(activity.getInstalledState(null));
		assertFalse(activity.getInstalledState(""));
		assertFalse(activity.getInstalledState("com.example.absent"));
		assertTrue(activity.getInstalledState(LAUNCHER));
	}
}

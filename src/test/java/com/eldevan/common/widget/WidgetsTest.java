/*
 * Builds each widget directly on a bare Robolectric activity and checks what a screen relies on:
 * shown text, visibility, enabled state, layout positions and sizes, and the order in which
 * listeners fire. Listeners append names to the shared calls list, and tests compare its string
 * form, which checks both the count and the order of callbacks. The wiper switch test renders real
 * pixels under native graphics. The font test saves levels into singleton managers whose sizes
 * later reads depend on.
 */
package com.eldevan.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevan.common.Phone;
import com.eldevan.common.R;
import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.eldevan.common.widget.setting.SettingView;
import com.eldevan.common.widget.setting.SettingViewCheckbox;
import com.eldevan.common.widget.setting.WiperSwitch;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Toast and dialogs (J7, J16), setting rows (J19), the top bar (J20) and font levels (J21), as an
 * Activity of the app uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	/**
	 * JUnit builds a new test instance per method, so each test starts with an empty list.
	 */
	private final List<String> calls = new ArrayList<String>();
	private Activity activity;

	@Rule
	public final Phone phone = new Phone();

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Assumes the id exists under root and names a TextView; otherwise the call throws.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void toastAndConfirmDialog() {
		// Both overloads, resource id and literal text, are read back through the last toast
		// shown.
		RuyiToast.show(activity, R.string.no_network);
		assertEquals(Phone.string(R.string.no_network), Phone.lastToast());
		RuyiToast.show(activity, "已保存");
		assertEquals("已保存", Phone.lastToast());

		CommonConfirmDialog dialog = new CommonConfirmDialog(activity);
		dialog.setTitleTip(R.string.appDownload);
		dialog.setContent("下载如意桌面？");
		dialog.setBtnStr(R.string.confirmDownload);
		dialog.setOnConfirmListener(() -> calls.add("confirm"));
		dialog.setOnCancelListener(() -> calls.add("cancel"));
		dialog.display();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Only the vertical bits of gravity are compared, so any horizontal gravity is ignored.
		assertEquals(Gravity.BOTTOM, lp.gravity & Gravity.VERTICAL_GRAVITY_MASK);
		// With bottom gravity, y offsets the window up from the bottom edge; it must stay within
		// the screen height.
		assertTrue(lp.y >= 0 && lp.y < activity.getResources().getDisplayMetrics().heightPixels);
		View root = dialog.getWindow().getDecorView();
		assertEquals(Phone.string(R.string.appDownload), text(root, R.id.confirmDlg_title));
		assertEquals("下载如意桌面？", text(root, R.id.confirmDlg_content));
		assertEquals(Phone.string(R.string.confirmDownload), text(root, R.id.confirmDlg_btn));
		// Confirm both fires its listener and dismisses the dialog.
		root.findViewById(R.id.confirmDlg_btn).performClick();
		assertFalse(dialog.isShowing());

		// Shown again on the same window, so root still holds the cancel image.
		dialog.display();
		root.findViewById(R.id.imgView_cancel).performClick();
		assertFalse(dialog.isShowing());
		// Each button fired only its own listener, exactly once, in click order.
		assertEquals("[confirm, cancel]", calls.toString());
	}

	@Test
	public void menuDialogItemsClickAndCancel() {
		CommonMenuDialog menu = new CommonMenuDialog(activity);
		menu.setTitle(R.string.option);
		menu.setMessage("请选择");
		ArrayList<DialogItemData> items = new ArrayList<DialogItemData>();
		items.add(new DialogItemData(R.string.choicedelete, R.drawable.dialog_warning_selector));
		items.add(new DialogItemData(R.string.download_mgr_ui, R.drawable.icon_apk_72));
		menu.setArrayList(items);
		// Size 30 is read back from the item's text view as 30 pixels.
		menu.setItemTextSize(30);
		menu.setOnItemClickListener((parent, view, position, id) -> calls.add("item " + position));
		menu.setOnCancelClickListener(v -> menu.dismiss());
		// No show call is made, yet the menu is expected to be showing, so it is the latest
		// AlertDialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu.isShowing());
		assertEquals(Phone.string(R.string.option), text(dialog.getWindow().getDecorView(),
				R.id.commondialog_title));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.commondialog_message).getVisibility());

		ListView list = (ListView) dialog.findViewById(R.id.commondialog_list);
		// The second row is built straight from the adapter, so no layout pass of the list is
		// needed.
		View second = list.getAdapter().getView(1, null, list);
		TextView info = (TextView) second.findViewById(R.id.daolog_idtem_info);
		assertEquals(Phone.string(R.string.download_mgr_ui), info.getText().toString());
		assertEquals(30f, info.getTextSize(), 0f);
		// Position 1 reaches the listener unchanged, giving item 1.
		list.performItemClick(second, 1, 1);
		assertEquals("[item 1]", calls.toString());

		dialog.findViewById(R.id.commondialog_cancel).performClick();
		assertFalse(menu.isShowing());
	}

	@Test
	public void settingRows() {
		SettingView row = new SettingView(activity);
		// A new row starts with the state text hidden.
		assertEquals(View.GONE, row.findViewById(R.id.settingsview_stateTv).getVisibility());
		row.setIcon(R.drawable.icon_apk_72);
		row.setText(R.string.download_mgr_ui);
		row.setStateText("已开启");
		// A mode of 0 is MeasureSpec.UNSPECIFIED, so the row is exactly 720 wide and takes its
		// natural height.
		row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
		row.layout(0, 0, 720, row.getMeasuredHeight()); // without the arrow the state text sits right
		assertTrue(row.findViewById(R.id.settingsview_stateTv).getLeft()
				> row.findViewById(R.id.settingsview_titleTv).getRight());
		row.setArrowResources(R.drawable.icon_apk_72);
		assertEquals(View.VISIBLE, row.findViewById(R.id.settingsview_iconImg).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.settingsview_arrowImg).getVisibility());
		assertEquals("已开启", text(row, R.id.settingsview_stateTv));
		assertEquals(Phone.string(R.string.download_mgr_ui), text(row, R.id.settingsview_titleTv));
		// Disabling reaches down to the title text, not only the row itself.
		row.setEnableds(false);
		assertFalse(row.findViewById(R.id.settingsview_titleTv).isEnabled());

		SettingViewCheckbox box = new SettingViewCheckbox(activity);
		box.setText(R.string.download);
		box.setSummary("仅在 Wi-Fi 下");
		assertEquals(View.VISIBLE, box.findViewById(R.id.settingsview_summary).getVisibility());
		box.setOnCheckedChangeListener((button, checked) -> calls.add("checked " + checked));
		// Clicking the whole row toggles the box just as the inner control does below; each toggle
		// reports once.
		box.performClick();
		assertTrue(box.isChecked());
		box.setEnableds(true);
		box.findViewById(R.id.settingsview_cbx_Ry).performClick();
		assertFalse(box.isChecked());
		box.setEnableds(false);
		// Disabling the row also disables the inner switch.
		assertFalse(box.findViewById(R.id.settingsview_cbx_switch).isEnabled());
		assertEquals("[checked true, checked false]", calls.toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wiperSwitchDrawsOnAndOffApart() {
		// Taken from inside a checkbox row rather than built alone, so it is inflated as the row
		// sets it up.
		WiperSwitch wiper = (WiperSwitch) new SettingViewCheckbox(activity)
				.findViewById(R.id.settingsview_cbx_switch);
		// Unspecified specs let the switch choose its own size; drawing needs a non-zero width and
		// height, because createBitmap rejects zero.
		wiper.measure(0, 0);
		wiper.layout(0, 0, wiper.getMeasuredWidth(), wiper.getMeasuredHeight());
		Bitmap off = draw(wiper);
		wiper.performClick();
		assertTrue(wiper.isChecked());
		Bitmap on = draw(wiper);
		assertFalse(off.sameAs(on));
		// Sampled at a quarter of the width and half the height, so a 100 by 40 switch is read at
		// pixel 25, 20; the pixel there must change between states.
		int x = wiper.getWidth() / 4;
		int y = wiper.getHeight() / 2;
		assertNotEquals(off.getPixel(x, y), on.getPixel(x, y));
		assertNotEquals(Color.BLACK, off.getPixel(wiper.getWidth() * 3 / 4, y)); // the off colour fills the frame
	}

	private static Bitmap draw(View view) {
		// The bitmap matches the laid-out size and keeps full ARGB colour, so pixel comparisons
		// are exact.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void topBarCallbacksAndOption() {
		// An empty attribute set leaves the bar on its built-in defaults.
		TopBarView bar = new TopBarView(activity, Robolectric.buildAttributeSet().build());
		bar.setTitle("下载管理");
		bar.setOnCancelListener(() -> calls.add("cancel"));
		bar.setOnOptionListener(() -> calls.add("option"));
		// The option area starts INVISIBLE rather than GONE, so it keeps its place in the bar.
		assertEquals(View.INVISIBLE, bar.findViewById(R.id.optionLayout).getVisibility());
		bar.setOptionLayoutVisible(true);
		assertEquals(View.VISIBLE, bar.findViewById(R.id.optionLayout).getVisibility());
		bar.getCancelImgBtn().performClick();
		bar.getOptionImgBtn().performClick();
		// The option image and option text share one listener, hence option twice.
		bar.getOptionTextView().performClick();
		assertEquals("[cancel, option, option]", calls.toString());
		assertEquals("下载管理", bar.getTitleTextView().getText().toString());
		int height = ViewManager.getTopBarHeight(activity);
		assertTrue(height > 0);
		assertEquals(height, bar.getLayoutParams().height);
		// The cancel button is half the bar height, so a bar 96 high gives a button 48 wide.
		assertEquals(height / 2, bar.getCancelImgBtn().getLayoutParams().width);
	}

	@Test
	public void fontLevelChangesSizesAndHeights() {
		FontManagerImpl fonts = FontManagerImpl.getInstance(activity);
		HeightManager heights = HeightManager.getInstance(activity);
		// Baselines are read before any level is saved; setting the largest level is expected to
		// give this same general size back.
		int general = fonts.getGeneralSize();
		int list = heights.getListItemHeight(true);
		fonts.saveLevel(FontManagerImpl.SIZE_LEVEL_NORMAL);
		// The normal level must shrink both the general font size and the list row height.
		assertTrue(fonts.getGeneralSize() < general);
		assertTrue(heights.getListItemHeight(true) < list);
		fonts.saveLevel(FontManagerImpl.SIZE_LEVEL_LARGEST);
		assertEquals(general, fonts.getGeneralSize());
		assertTrue(fonts.getMessageSize() > fonts.getGeneralSize());
		// The row height ends above the baseline even though the general size returns to it, so
		// heights do not follow the general size alone.
		assertTrue(heights.getListItemHeight(true) > list);
		int action = ViewManager.getMenuOptionActionHeight(activity);
		// The option layout must be taller than the menu option action height.
		assertTrue(ViewManager.getOptionLayoutHeight(activity) > action);
	}
}

/*
 * Builds a settings row with a title, an optional summary and a WiperSwitch, inflated once and
 * reached through cached child views. Clicks on the row are sent on to the switch, so toggling can
 * start from the switch itself, from the row, or from performClick on this view. State queries and
 * listeners go straight to the switch.
 */
package com.eldevan.common.widget.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.common.R;
import com.eldevan.common.ui.HeightManager;

public class SettingViewCheckbox extends RelativeLayout {

	private LayoutInflater mInflater;
	private RelativeLayout mRyItem;
	private TextView mTitle, mSummary;
	private WiperSwitch mSwitch;
	private LayoutParams params;

	public SettingViewCheckbox(Context context) {
		super(context);
		init(context);
	}

	public SettingViewCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		mInflater = LayoutInflater.from(context);
		mRyItem = (RelativeLayout) mInflater.inflate(
				R.layout.settingsviewcheckbox, null);
		addView(mRyItem);
		initViews();
	}

	public void initViews() {
		mTitle = (TextView) findViewById(R.id.settingsview_title);
		mSummary = (TextView) findViewById(R.id.settingsview_summary);
		mSwitch = (WiperSwitch) findViewById(R.id.settingsview_cbx_switch);
		mRyItem = (RelativeLayout) findViewById(R.id.settingsview_cbx_Ry);

		params = (LayoutParams) mRyItem.getLayoutParams();
		// Hands the switch its five checkbox drawables once, at build time, before any state is
		// set.
		mSwitch.setImageResource(R.drawable.settings_checkbox_bottom,
				R.drawable.settings_checkbox_frame,
				R.drawable.settings_checkbox_mask,
				R.drawable.settings_checkbox_unpressed,
				R.drawable.settings_checkbox_pressed);
	}

	public void setItemHeight(boolean changedBy5) {
		params.height = HeightManager.getInstance(getContext())
				.getListItemHeight(changedBy5);
		params.width = LayoutParams.MATCH_PARENT;
	}

	public void setText(int text) {

		mTitle.setText(text);
	}

	public void setTextSize(int size, int type) {
		mTitle.setTextSize(type, size);
	}

	public void setTextColor(int color) {
		mTitle.setTextColor(color);
	}

	public void setSummary(int text) {
		mSummary.setText(text);
		mSummary.setVisibility(View.VISIBLE);
	}

	public void setSummary(String text) {
		mSummary.setText(text);
		mSummary.setVisibility(View.VISIBLE);
	}

	public void setSummarySize(int size, int type) {
		mSummary.setTextSize(type, size);
	}

	public void setSummaryColor(int color) {
		mSummary.setTextColor(color);
	}

	public void setOnCheckedChangeListener(
			CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {

		mSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	/**
	 * setEnableds(true) installs its own row listener, which replaces any listener set here, so
	 * call this after it.
	 */
	public void setOnClick(OnClickListener onClickListener) {

		mRyItem.setOnClickListener(onClickListener);
	}

	public void setSwitchState(boolean state) {

		mSwitch.setChecked(state);
	}

	public boolean isChecked() {

		return mSwitch.isChecked();
	}

	public void setSwitchEnabled(boolean state) {

		mSwitch.setEnabled(state);
	}

	/**
	 * Flips the switch before the normal click handling, so any listener already sees the new
	 * checked state; it always reports the click as handled.
	 */
	@Override
	public boolean performClick() {
		mSwitch.setChecked(!mSwitch.isChecked());
		super.performClick();
		return true;
	}

	/**
	 * Each call that leaves the row enabled installs a fresh listener that forwards row clicks to
	 * the switch. A disabled call keeps the old listener, which a disabled row does not fire.
	 */
	public void setEnableds(boolean checked) {

		mTitle.setEnabled(checked);
		mSwitch.setEnableds(checked);
		mRyItem.setEnabled(checked);
		if (mRyItem.isEnabled()) {
			mRyItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mSwitch.performClick();
				}
			});
		}
	}
}

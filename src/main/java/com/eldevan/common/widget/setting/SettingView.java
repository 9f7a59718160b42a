/*
 * Builds a settings row from the settingsview layout: an optional icon, a title, a state text and
 * an arrow, each looked up once by id after inflation. Every setter then writes straight to one of
 * those cached children, and the height setter edits the inner row's layout params in place.
 */
package com.eldevan.common.widget.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.common.R;
import com.eldevan.common.ui.HeightManager;

public class SettingView extends RelativeLayout {

	private LayoutInflater mInflater;

	private ImageView mIcon;
	private TextView mTitle;
	private TextView mSwitchState;
	private ImageView mArrow;
	private RelativeLayout mWholeView;
	private LayoutParams params;

	public SettingView(Context context) {
		super(context);
		init(context);
	}

	public SettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void init(Context context){
		mInflater = LayoutInflater.from(context);
		// Inflating with this as root attaches the layout's children to this view and returns
		// this, so the value here is replaced by the inner row lookup in initViews.
		mWholeView = (RelativeLayout) mInflater.inflate(R.layout.settingsview, this);
		initViews();
	}
	
	public void initViews(){
		mIcon = (ImageView) findViewById(R.id.settingsview_iconImg);
		mTitle = (TextView) findViewById(R.id.settingsview_titleTv);
		mSwitchState = (TextView) findViewById(R.id.settingsview_stateTv);
		mArrow = (ImageView) findViewById(R.id.settingsview_arrowImg);
		mWholeView = (RelativeLayout) findViewById(R.id.settingsview_Ry);
		
		// Keeps the inner row's own params object, so setItemHeight can later change it in place
		// without building new params.
		params = (LayoutParams) mWholeView.getLayoutParams();
	}
	
	/**
	 * Height comes from HeightManager for the given flag; width is forced to MATCH_PARENT so the
	 * row fills its parent.
	 */
	public void setItemHeight(boolean changedBy5) {
		params.height = HeightManager.getInstance(getContext())
				.getListItemHeight(changedBy5);
		params.width = LayoutParams.MATCH_PARENT;
	}
	
	public void setBgRes(int resid){
		mWholeView.setBackgroundResource(resid);
	}
	
	public void setIcon(int res){
		if(mIcon != null){
			mIcon.setImageResource(res);
			mIcon.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only this view, the icon and the title change state; the state text and arrow keep their
	 * current enabled state.
	 */
	public void setEnableds(boolean checked){
		setEnabled(checked);
		mIcon.setEnabled(checked);
		mTitle.setEnabled(checked);
	}
	
	public void setText(int text){
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(text);
	}
	
	public void setTextColor(int color){
		mTitle.setTextColor(color);
	}

	public void setStateText(int text){

		mSwitchState.setVisibility(View.VISIBLE);
		mSwitchState.setText(text);
	}
	public void setStateText(String title){
		mSwitchState.setVisibility(View.VISIBLE);
		mSwitchState.setText(title);
	}
	
	public void setStateTextColor(int color){
		mSwitchState.setTextColor(color);
	}
	
	public void setStateTextFocusable(boolean focusable) {
		
		mSwitchState.setFocusable(focusable);
		mSwitchState.setFocusableInTouchMode(focusable);
	}
	
	/**
	 * Arguments are swapped for TextView: type is the TypedValue unit and size is the amount, so
	 * (14, COMPLEX_UNIT_SP) means 14sp.
	 */
	public void setTextSize(int size,int type){
		mTitle.setTextSize(type, size);
	}
	
	public void setStateTextSize(int size){
		// Size is always taken in raw pixels, unlike the title, whose unit the caller chooses.
		mSwitchState.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	public void setArrowResources(int res){
		mArrow.setBackgroundResource(res);
		mArrow.setVisibility(View.VISIBLE);
	}
}

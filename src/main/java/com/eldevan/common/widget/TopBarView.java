/*
 * A custom title bar that inflates its own layout and sizes itself and its children from one
 * height computed by ViewManager. That height gives a square cancel area, a full-height option
 * area on the right, a title text and a select text. Taps on each image button and on the layout
 * around it go to the same registered callback, and the select text reports through the option
 * callback too. Public setters change text, sizes, images and visibility afterwards. They all rely
 * on fields that only the attribute constructor fills, and only outside edit mode.
 */
package com.eldevan.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.common.R;
import com.eldevan.common.ui.FontManagerImpl;

public class TopBarView  extends RelativeLayout {
	private OnOptionClickListener onOptionClickListener;
	private OnCancelClickListener onCancelClickListener;
	private OnOptionLongClickListener onOptionLongClickListener;
	private RelativeLayout.LayoutParams mOptionLayoutLp;
	private RelativeLayout.LayoutParams mCancelLayoutLp;
	private RelativeLayout.LayoutParams mCancelLp;
	private ImageView mCancelImgBtn;
	private RelativeLayout.LayoutParams mOptionLp;
	private ImageView mOptionImgBtn;
	private TextView mTitleText;
	private TextView mSelectInfotext;
	private LinearLayout mSelectLayout;
	private RelativeLayout mCancelLayout;
	private RelativeLayout mOptionLayout;
	private RelativeLayout mTitleLayout;
	/**
	 * Bar height in pixels, shared by the bar itself, the square cancel area, the option area
	 * width and the half-size buttons; it stays 0 until initView runs.
	 */
	private int height = 0;
	private FontManagerImpl mFontManager;

	public interface setOnCancelListener {
		public void CancelListener();
	}

	public TopBarView(Context context) {
		super(context);
		// In a layout editor preview nothing is inflated, so every view field stays null.
		if (isInEditMode()) {
			return;
		}
	}

	public TopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) {
			return;
		}
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Passing this as the root attaches the layout's children to the bar, which is what lets
		// initView find them with findViewById.
		inflater.inflate(R.layout.widget_topbarlayout, this);
		mFontManager = FontManagerImpl.getInstance(getContext());
		initView();
	}

	private void initView() {
		height = ViewManager.getTopBarHeight(getContext());
		// The bar gives itself LinearLayout params at full width and the shared height; both
		// setTitle overloads reapply the same params.
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height));
		// The option area is as wide as the bar is tall, spans the full height and is pinned to
		// the right edge.
		mOptionLayoutLp = new RelativeLayout.LayoutParams(
				height, LayoutParams.MATCH_PARENT);
		mOptionLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mCancelLayoutLp = new RelativeLayout.LayoutParams(
				height, height);
		mCancelLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		// Buttons are half the bar height; for a 203-pixel bar that is 101 pixels, with (203 -
		// 101) / 2 = 51 pixels of margin above and below the cancel button.
		final int buttonSize = height / 2 ;
		mCancelLp = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		mCancelLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mCancelLp.topMargin = (height - buttonSize) / 2;
		mCancelLp.bottomMargin = (height - buttonSize) / 2;

		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);

		mCancelLayout = (RelativeLayout) findViewById(R.id.cancelLayout);
		mCancelLayout.setLayoutParams(mCancelLayoutLp);
		mCancelLayout.setVisibility(VISIBLE);
		mCancelImgBtn = (ImageView) findViewById(R.id.cancel);
		mCancelImgBtn.setLayoutParams(mCancelLp);
		mOptionLp = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		mOptionLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mOptionLayout = (RelativeLayout) findViewById(R.id.optionLayout);
		// The option area starts invisible and only shows once setOptionLayoutVisible(true) is
		// called.
		mOptionLayout.setVisibility(View.INVISIBLE);
		mOptionImgBtn = (ImageView) findViewById(R.id.optionImgBtn);
		mOptionLayout.setLayoutParams(mOptionLayoutLp);
		mOptionImgBtn.setLayoutParams(mOptionLp);

		mSelectLayout = (LinearLayout) findViewById(R.id.SelectLayout);
		mSelectInfotext = (TextView) findViewById(R.id.option_text);
		mSelectInfotext.setVisibility(View.VISIBLE);
		mSelectInfotext.setBackgroundResource(R.drawable.cover_selector);

		// Button and surrounding layout share one callback, so a tap anywhere in the area counts;
		// with no listener set, the tap does nothing.
		mOptionImgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onOptionClickListener != null) {
					onOptionClickListener.onOptionClickListener();
				}
			}
		});
		mOptionImgBtn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				if (onOptionLongClickListener != null) {
					onOptionLongClickListener.onOptionLongClickListener();
				}
				// Returning false leaves the long press unconsumed, so the option click callback
				// can also fire when the finger lifts.
				return false;
			}
		});
		mOptionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onOptionClickListener != null) {
					onOptionClickListener.onOptionClickListener();
				}
			}
		});
		mOptionLayout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				if (onOptionLongClickListener != null) {
					onOptionLongClickListener.onOptionLongClickListener();
				}
				return false;
			}
		});
		mCancelImgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCancelClickListener != null) {
					onCancelClickListener.onCancelClickListener();
				}
			}
		});
		mCancelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCancelClickListener != null) {
					onCancelClickListener.onCancelClickListener();
				}
			}
		});
		// The select text has no callback of its own and reports through the option click
		// listener.
		mSelectInfotext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(onOptionClickListener !=null){
					onOptionClickListener.onOptionClickListener();
				}
			}
		});
        mTitleText=(TextView) findViewById(R.id.title);  
        // The title starts white; setTitleColor overrides it.
        mTitleText.setTextColor(Color.WHITE);    
        
    }


	public void updateBackgroundResource(int resid) {
		mTitleLayout.setBackgroundResource(resid);
	}

	public void setTitleBackgroundResource(int resource) {
		mTitleText.setBackgroundResource(resource);
	}
	
	public void setTitle(String title) {
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height));
		mTitleText.setText(title);
	}
	public void setTitle(int id) {
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height));
		mTitleText.setText(id);
	}
	
	public void setTitleColor(int color){
		this.mTitleText.setTextColor(color);
	}
	
	public void setTitleSize(int textsize){
		// The value is in scaled pixels; the select text gets 5 less, so 18 gives 13.
		this.mTitleText.setTextSize(textsize);
		mSelectInfotext.setTextSize(textsize - 5);
	}
	
	public void setTitleSize(){
		// Unlike the overload above, both sizes come from the font manager and are applied as raw
		// pixels.
		this.mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  mFontManager.getTitleSize());
		this.mSelectInfotext.setTextSize(TypedValue.COMPLEX_UNIT_PX,  mFontManager.getTitleButtonSize());
	}

	public void setSelectText(String info) {
		mSelectInfotext.setText(info);
	}

	public void setSelectColor(int color) {
		mSelectInfotext.setTextColor(color);
	}
	
	public TextView getTitleTextView(){
		return mTitleText;
	}
	public TextView getOptionTextView(){
		return mSelectInfotext;
	}
	
	public ImageView getCancelImgBtn(){
		return mCancelImgBtn;
	}
	
	public ImageView getOptionImgBtn(){
		return mOptionImgBtn;
	}

	public void setCanceLayoutVisible(boolean bCancelShow){
		// INVISIBLE rather than GONE keeps the area's space in the layout while hiding it.
		this.mCancelLayout.setVisibility(bCancelShow?VISIBLE:INVISIBLE);
	}
	
	public void setOptionLayoutVisible(boolean bshow){
		this.mOptionLayout.setVisibility(bshow?VISIBLE:INVISIBLE);
		if (bshow){
			// Showing the area reapplies the params built in initView to both the area and its
			// button.
			mOptionLayout.setLayoutParams(mOptionLayoutLp);
			mOptionImgBtn.setLayoutParams(mOptionLp);
		}
	}
	
	public void setSelectLayoutVisible(boolean bshow){
		this.mSelectLayout.setVisibility(bshow?VISIBLE:INVISIBLE);
	}
	
	public void setOptionTextViewVisible(boolean bshow){
		this.mSelectInfotext.setVisibility(bshow?VISIBLE:INVISIBLE);
	}
	
	public void setCancelLayoutBackgroundRes(int resource){
		mCancelLayout.setBackgroundResource(resource);
	}
	
	public void setOptionLayoutBackgroundRes(int resource){
		mOptionLayout.setBackgroundResource(resource);
	}
	
	public void setCancelImageRes(int resource){
		mCancelImgBtn.setImageResource(resource);
	}
	
	public void setOptionImageRes(int resource){
		mOptionImgBtn.setImageResource(resource);
	}
	
	/**
	 * Each listener setter replaces any earlier listener; passing null silences the matching taps.
	 */
	public void setOnCancelListener(OnCancelClickListener onCancelClickListener) {
		this.onCancelClickListener = onCancelClickListener;
	}

	public interface OnCancelClickListener{
		public void onCancelClickListener();
	}

	public void setOnOptionListener(OnOptionClickListener listener) {
		this.onOptionClickListener = listener;
	}

	public void setOnOptionLongListener(
			OnOptionLongClickListener onOptionLongClickListener) {
		this.onOptionLongClickListener = onOptionLongClickListener;
	}

	public interface OnOptionClickListener{
		public void onOptionClickListener();

	}
	public interface OnOptionLongClickListener {
		public void onOptionLongClickListener();
	}
}

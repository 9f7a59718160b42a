/*
 * Shows a full-width confirmation dialog anchored at the bottom of the screen, with a title, a
 * message, one confirm button and a cancel image. The constructor inflates the layout, sizes the
 * button and fonts, and wires both click handlers, so the view-styling setters work right after
 * construction. Title, content and button text are only stored by their setters and copied to the
 * views in display(), which must therefore be called after them. Clicking either control dismisses
 * the dialog first and then calls the matching listener, if one is set.
 */
package com.eldevan.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevan.common.R;
import com.eldevan.common.ui.FontManagerImpl;

public class CommonConfirmDialog extends Dialog {
	private Context mContext;
	private String mTitleTip;
	private String mContent;
	private String mBtnStr;
	private TextView mTvTitle;
	private ImageView mImgCancel;
	private TextView mTvContent;
	private Button mBtnConfirm;
	private FontManagerImpl mFontManager;
	private OnConfirmListener mConfirmListener;
	private OnCancelListener mCancelListener;

	/**
	 * Called after the confirm button has dismissed the dialog.
	 */
	public interface OnConfirmListener {
		public void onConfirm();
	}

	/**
	 * Called only when the cancel image is clicked; touching outside also dismisses the dialog but
	 * does not reach this listener.
	 */
	public interface OnCancelListener {
		public void onCancel();
	}

	public CommonConfirmDialog(Context context) {
		super(context, R.style.MyDialog);
		mContext = context;
		findViews();
		setListener();
	}

	public void setTitleTip(int resId) {
		mTitleTip = mContext.getResources().getString(resId);
	}

	public void setTitleTip(String tipStr) {
		this.mTitleTip = tipStr;
	}

	public void setContent(int resId) {
		mContent = mContext.getResources().getString(resId);
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public void setBtnStr(int resId) {
		mBtnStr = mContext.getResources().getString(resId);
	}

	public void setBtnStr(String btnStr) {
		this.mBtnStr = btnStr;
	}

	public void setTitleColor(int textColor){
		mTvTitle.setTextColor(textColor);
	}
	
	/**
	 * TextView.setTextSize(float) takes scaled pixels, whereas the sizes set in the constructor
	 * are raw pixels.
	 */
	public void setTitleSize(float size){
		mTvTitle.setTextSize(size);
	}
	
	public void setContentColor(int textColor){
		mTvContent.setTextColor(textColor);
	}
	
	public void setContentSize(float size){
		mTvContent.setTextSize(size);
	}
	
	public void setBtnColor (int textColor){
		mBtnConfirm.setTextColor(textColor);
	}
	
	public void setBtnSize (float size) {
		mBtnConfirm.setTextSize(size);
	}
	
	public void setButtonBackground(int resid) {
		mBtnConfirm.setBackgroundResource(resid);
	}
	
	public void setContentVisibility(int visibility) {
		mTvContent.setVisibility(visibility);
	}
	
	/**
	 * Runs from the constructor before setListener, which needs the views found here.
	 */
	private void findViews() {
		View myView = LayoutInflater.from(mContext).inflate(
				R.layout.common_confirm_dialog, null);
		setContentView(myView);
		setCanceledOnTouchOutside(true);

		mFontManager = FontManagerImpl.getInstance(getContext());
		mTvTitle = (TextView) myView
				.findViewById(R.id.confirmDlg_title);
		mImgCancel = (ImageView) myView.findViewById(R.id.imgView_cancel);
		mTvContent = (TextView) myView
				.findViewById(R.id.confirmDlg_content);
		mBtnConfirm = (Button) myView.findViewById(R.id.confirmDlg_btn);
		// Stores the height from ViewManager in its shared static field, then gives the confirm
		// button that height; the cast requires the button's parent in the layout to be a
		// LinearLayout.
		ViewManager.sMenuOptionActionH = ViewManager
				.getMenuOptionActionHeight(mContext);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBtnConfirm
				.getLayoutParams();
		lp.height = ViewManager.sMenuOptionActionH;
		mBtnConfirm.setLayoutParams(lp);
		setTextSize();
	}

	/**
	 * Sizes are raw pixels taken from the font manager, so they follow its font level at
	 * construction time.
	 */
	private void setTextSize() {
		mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				mFontManager.getDialogTitleSize());
		mTvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				mFontManager.getDialogGeneralSize());
		mBtnConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				mFontManager.getDialogGeneralSize());
	}

	private void setListener() {
		mImgCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mCancelListener != null) {
					mCancelListener.onCancel();
				}
			}
		});
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mConfirmListener != null) {
					mConfirmListener.onConfirm();
				}
			}
		});
	}

	public void display() {
		// A null field leaves the layout's default text in place.
		if (mTitleTip != null) {
			mTvTitle.setText(mTitleTip);
		}
		if (mContent != null) {
			mTvContent.setText(mContent);
		}
		if (mBtnStr != null) {
			mBtnConfirm.setText(mBtnStr);
		}
		// 设置对话框的窗口
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Makes the window as wide as the screen in pixels.
		lp.width = dm.widthPixels;
		// Anchors the window to the bottom of the screen.
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		show();
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		mConfirmListener = listener;
	}

	public void setOnCancelListener(OnCancelListener listener) {
		mCancelListener = listener;
	}
}

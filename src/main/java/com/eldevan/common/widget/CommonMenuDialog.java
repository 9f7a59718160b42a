/*
 * Shows a list dialog anchored at the bottom of the screen, with a title, an optional message and
 * a cancel button, built on an AlertDialog. The constructor shows the dialog at once, so callers
 * fill it through the setters while it is already visible. The context must be an Activity,
 * because the width lookup and the window and inflater getters cast it. Item rows come from
 * DialogListAdapter, created with the font manager's general dialog text size.
 */
package com.eldevan.common.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevan.common.R;
import com.eldevan.common.ui.FontManagerImpl;

import java.util.ArrayList;

public class CommonMenuDialog {

	private Context mContext;
	private AlertDialog mDialog;
	private TextView mMessage;
	private ListView mListView;
	private ImageButton mCancelButton;
	private TextView mTitle;
	private DialogListAdapter mAdapter;
	private FontManagerImpl mFontManager;

	public CommonMenuDialog(Context context) {
		mContext = context;
		mFontManager = FontManagerImpl.getInstance(mContext);
		mDialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before its content is set because AlertDialog installs its own
		// layout when first shown, which would replace content set earlier.
		mDialog.show();
		Window window = mDialog.getWindow();
		window.setContentView(R.layout.common_menu_dialog);
		mTitle = (TextView) window.findViewById(R.id.commondialog_title);
		mCancelButton = (ImageButton) window
				.findViewById(R.id.commondialog_cancel);
		mListView = (ListView) window.findViewById(R.id.commondialog_list);
		mMessage = (TextView) window.findViewById(R.id.commondialog_message);
		mAdapter = new DialogListAdapter(this,
				mFontManager.getDialogGeneralSize());
		setWindowForDialog(mContext, getWindow());
		setTextSize();
	}
	
	private void setTextSize() {
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				mFontManager.getDialogTitleSize());
		mMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontManager
				.getDialogGeneralSize());
	}

	/**
	 * Sets the dialog window's width to the Activity display's width in pixels and anchors it at
	 * the bottom.
	 */
	private void setWindowForDialog(Context context, Window window1) {
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
	}

	/**
	 * The list goes to the built-in adapter before that adapter is attached, so the rows draw with
	 * the new data.
	 */
	public void setArrayList(ArrayList<DialogItemData> aList) {
		mAdapter.setArrayList(aList);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Replaces the list's adapter; later setItemTextSize calls still change only the built-in
	 * adapter.
	 */
	public void setAdapter(DialogListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		mListView.setOnItemClickListener(onItemClickListener);
	}

	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	public void setTitleSize(int size) {
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setOnCancelClickListener(View.OnClickListener listener) {
		mCancelButton.setOnClickListener(listener);
	}

	public void setBackground(int resId) {
		mCancelButton.setBackgroundResource(resId);
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	/**
	 * The message view becomes visible only through these setters.
	 */
	public void setMessage(int message) {
		mMessage.setVisibility(View.VISIBLE);
		mMessage.setText(message);
	}

	public void setMessage(String message) {
		mMessage.setVisibility(View.VISIBLE);
		mMessage.setText(message);
	}

	public void setMessageSize(int size) {
		mMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setItemTextSize(int size) {
		mAdapter.setItemTextSize(size);
	}

	public LayoutInflater getLayoutInflater() {
		return ((Activity) mContext).getLayoutInflater();
	}

	/**
	 * Returns the host Activity's window, not the dialog's.
	 */
	public Window getWindow() {
		return ((Activity) mContext).getWindow();
	}

	public boolean isShowing() {
		if (mDialog == null) {
			return false;
		} else {
			return mDialog.isShowing();
		}
	}
}

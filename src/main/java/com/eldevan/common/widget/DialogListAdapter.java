/*
 * Fills each row of the dialog's list from one DialogItemData, inflating rows with the dialog's
 * own layout inflater and setting the icon, the text resource and a text size in raw pixels.
 * Replacing the list or the size redraws all rows through notifyDataSetChanged.
 */
package com.eldevan.common.widget;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevan.common.R;

import java.util.ArrayList;

/**
 * Rows of a CommonMenuDialog, each an icon and a text in pixels of the given size.
 */
public class DialogListAdapter extends BaseAdapter {
	private CommonMenuDialog mDialog;
	private ArrayList<DialogItemData> mList = new ArrayList<DialogItemData>();
	private int mTextSize;

	public DialogListAdapter(CommonMenuDialog dialog, int textSize) {
		mDialog = dialog;
		mTextSize = textSize;
	}

	public void setArrayList(ArrayList<DialogItemData> list) {
		// The caller's list is held, not copied, so later changes the caller makes to it show only
		// after the next notifyDataSetChanged.
		mList = list;
		notifyDataSetChanged();
	}

	public void setItemTextSize(int size) {
		mTextSize = size;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused as it is. Every field is set again below, so nothing from its
		// earlier position remains.
		if (view == null) {
			view = mDialog.getLayoutInflater().inflate(R.layout.common_menu_dialog_listitem,
					parent, false);
		}
		DialogItemData data = mList.get(position);
		((ImageView) view.findViewById(R.id.dailog_item_icon)).setImageResource(data.iconResId);
		TextView info = (TextView) view.findViewById(R.id.daolog_idtem_info);
		info.setText(data.textResId);
		// COMPLEX_UNIT_PX makes mTextSize a pixel count that density and font-scale settings do
		// not change.
		info.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		return view;
	}
}

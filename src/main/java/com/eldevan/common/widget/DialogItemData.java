package com.eldevan.common.widget;

/**
 * One row of a CommonMenuDialog: a text and an icon resource.
 */
public class DialogItemData {
	/**
	 * Both are resource ids, set on every row by DialogListAdapter.
	 */
	public int textResId;
	public int iconResId;

	public DialogItemData(int textResId, int iconResId) {
		this.textResId = textResId;
		this.iconResId = iconResId;
	}
}

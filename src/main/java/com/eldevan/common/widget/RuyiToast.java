/*
 * Shows a short toast with a custom layout, centered and offset 10 pixels down. The two overloads
 * take the message as text or as a string resource id and are otherwise the same.
 */
package com.eldevan.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevan.common.R;

public class RuyiToast {
	public static void show(Context context, String message) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View toastRoot = inflater.inflate(R.layout.common_toast, null);
		TextView messageView = (TextView) toastRoot.findViewById(R.id.message);
		messageView.setText(message);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 10);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}

	public static void show(Context context, int message) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View toastRoot = inflater.inflate(R.layout.common_toast, null);
		TextView messageView = (TextView) toastRoot.findViewById(R.id.message);
		// An int passed to TextView.setText is read as a string resource id.
		messageView.setText(message);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 10);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}
}

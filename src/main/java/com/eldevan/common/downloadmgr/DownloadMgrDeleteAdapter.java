/*
 * Shows downloaded files from a cursor as a checkable list and tracks which file paths are chosen
 * for deletion. bindView draws each row's check mark from the select-all flags and the per-path
 * map. A row click toggles the row, updates the path set and a running count, then posts a message
 * whose handler reports that count to the listener on the main looper. setAllSelected,
 * setNoAllSelected and refreshAfterDelete reset the state in bulk, redraw the list and report the
 * new count the same way.
 */
package com.eldevan.common.downloadmgr;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.eldevan.common.R;
import com.eldevan.common.downloadmgr.tool.StringUtil;
import com.eldevan.common.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Multi-select list for deleting downloads. Selection flags are keyed by file path, and the
 * selected files are kept as paths.
 */
public class DownloadMgrDeleteAdapter extends ResourceCursorAdapter{
	private final String TAG = "ApkMgrAdapter";
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private OnMyItemClickListener mListener;
	/**
	 * Running count reported to the listener; clicks and the bulk methods adjust it directly
	 * rather than reading it from mPathList.
	 */
	private int optionNum = 0;
	/**
	 * While true, every row that is bound is shown checked and recorded; unchecking any row clears
	 * it.
	 */
	private boolean mAllSelect = false;
	/**
	 * Paths of the selected rows. Select-all adds every row of the cursor, bound or not.
	 */
	private Set<String> mPathList = new HashSet<String>();
	/**
	 * Explicit per-path selection. Paths with no entry fall back to mAllState.
	 */
	private HashMap<String,Boolean> mState = new HashMap<String,Boolean>();
	/**
	 * Fallback for paths with no mState entry, so after select-all and one uncheck the other rows
	 * stay checked.
	 */
	private boolean mAllState = false;

	public DownloadMgrDeleteAdapter(Context context,
			OnMyItemClickListener listener) {
		super(context, R.layout.download_manage_delete_item, null, true);
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		ImageLoader.setAppContext(mContext);
		mListener = listener;
	}

	public void bindView(View view, Context context, Cursor cursor) {
		int id = cursor.getInt(cursor.getColumnIndex("_id"));//数据库ID
		final String name = cursor.getString(cursor.getColumnIndex("name"));//应用名称
		String packageName = cursor.getString(cursor.getColumnIndex("packagename"));//包名
		final String path = cursor.getString(cursor.getColumnIndex("path"));//下载应用路径
		int size = cursor.getInt(cursor.getColumnIndex("size"));//应用大小
		int state = cursor.getInt(cursor.getColumnIndex("state"));//下载状态
		String iconUrl = cursor.getString(cursor.getColumnIndex("icon"));//图标url
		Log.i(TAG, "_id="+id+" name="+name+" state="+state+" packageName="+packageName);
		final ViewHolder holder = (ViewHolder) view.getTag();
		if(holder == null){
			return;
		}
		//设置图标
		 if(iconUrl!=null && iconUrl.length()>0 && iconUrl.length()< 11){
				try {
					holder.icon.setImageResource(Integer.valueOf(iconUrl));
				} catch (NumberFormatException e) {
					holder.icon.setImageResource(R.drawable.icon_apk_72);
				}
		 }else{
			Drawable drawable = ImageLoader.loadDrawable(iconUrl,holder.icon, new ImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, ImageView imageView,String imageUrl) {
							if (imageDrawable!=null) {
								imageView.setImageDrawable(imageDrawable);
							}
						}
					});
			if (drawable!=null) {
				holder.icon.setImageDrawable(drawable);
			}else{
				 holder.icon.setImageResource(R.drawable.icon_apk_72);
			}
		}
		// Under select-all, binding a row also writes an explicit selection for it, so each row
		// shown while scrolling gets a true entry in mState.
		if(mAllSelect){
			holder.isSelect =true;
			holder.imgState.setImageResource(R.drawable.check_btn_true);
			mState.put(path, true);
			mPathList.add(path);
		}else{
			Boolean selected = mState.get(path);
			// An explicit entry wins, and rows without one follow mAllState. E.g. after select-all
			// and unchecking A, A holds false and shows unchecked, while B with no entry stays
			// checked.
			if((selected ==null && mAllState) || (selected!=null && selected)){
				holder.isSelect =true;
				holder.imgState.setImageResource(R.drawable.check_btn_true);
			}else {
				holder.isSelect =false;
				holder.imgState.setImageResource(R.drawable.check_btn_false);
			}
		}
		
		int index = name.indexOf(".apk");
		String new_name = name;
		if(index > 0){
			new_name = name.substring(0,index);
		}
		holder.name.setText(new_name);
		holder.apk_size.setText(StringUtil.convertFileSize(size));
		 
		 // The holder's isSelect decides which way the click toggles. The message goes through the
		 // handler, so the listener runs on the main looper after the click handler returns.
		 holder.apkLayout.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	 if (holder.isSelect) {
            		mAllSelect =false;
            		optionNum--;
            		Log.i(TAG, path);
            		mPathList.remove(path);
            		mState.put(path, false);
            		holder.isSelect=false;
     				holder.imgState.setImageResource(R.drawable.check_btn_false);
     				mHandler.sendEmptyMessage(MSG_CLICK);
            	 }else {
            		optionNum++;
 					mPathList.add(path);
 					mState.put(path, true);
 					holder.isSelect=true;
 					holder.imgState.setImageResource(R.drawable.check_btn_true);
 					mHandler.sendEmptyMessage(MSG_CLICK);
				}
             }
         });
	}

	/**
	 * Sent after any selection change; the handler does not inspect the message and always reports
	 * optionNum.
	 */
	private final int MSG_CLICK =1;
	private Handler mHandler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            if(mListener !=null){
            	mListener.onClickItem(optionNum);
            }	
		}
	};
	
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		 View convertView = mLayoutInflater.inflate(R.layout.download_manage_delete_item, parent, false);
		 ViewHolder vholder = new ViewHolder();
		 vholder.apkLayout = (LinearLayout) convertView.findViewById(R.id.apkLayout_apkManager);
		 vholder.name = (TextView)convertView.findViewById(R.id.apk_name);
		 vholder.apk_size = (TextView) convertView.findViewById(R.id.apk_size);
		 vholder.icon = (ImageView)convertView.findViewById(R.id.apk_icon);
		 vholder.imgState = (ImageView) convertView.findViewById(R.id.imgV_state);
		 convertView.setTag(vholder);
		 return convertView;
	}
	
	class ViewHolder {
        TextView name;
        TextView apk_size;
        ImageView icon;
        ImageView imgState;
        LinearLayout apkLayout;
        boolean isSelect = false;
    }
	
	/**
	 * Returns the adapter's own set, so later selection changes, and the clears in the reset
	 * methods, show through it.
	 */
	public Set<String> getFilePaths(){
		return mPathList;
	}
	
	/**
	 * Selects every row of the cursor, including rows not yet bound.
	 */
	public void setAllSelected(){
		mPathList.clear();
		mState.clear();
		Cursor cursor = getCursor();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				mPathList.add(cursor.getString(cursor.getColumnIndex("path")));
			} while (cursor.moveToNext());
		}
		// The count is the cursor's row count; if two rows share a path, the set holds that path
		// once while the count includes both.
		optionNum = getCount();
		mAllSelect = true;
		mAllState = true;
		notifyDataSetChanged();
		mHandler.sendEmptyMessage(MSG_CLICK);
	}
	
	public void setNoAllSelected(){
		mPathList.clear();
		mState.clear();
		optionNum = 0;
		mAllSelect = false;
		mAllState = false;
		notifyDataSetChanged();
		mHandler.sendEmptyMessage(MSG_CLICK);
	}
	
	/**删除后刷新界面*/
	public void refreshAfterDelete(){
		// Clears all selection the same way as setNoAllSelected and reports a count of zero.
		mPathList.clear();
		mState.clear();
		optionNum = 0;
		mAllSelect = false;
		mAllState = false;
		notifyDataSetChanged();
		mHandler.sendEmptyMessage(MSG_CLICK);
	}
	
	/**
	 * Receives the current selected count after each change.
	 */
	public interface OnMyItemClickListener { 
		 void onClickItem(int optionNum);
	}
}

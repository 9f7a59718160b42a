/*
 * Binds download records from a database cursor into a list that mixes two section header rows
 * with one row per app download. getItemViewType reads each row's clsorder column to tell header
 * rows from data rows. getView builds the headers itself and sends data rows through the cursor
 * adapter's newView and bindView. bindView combines the stored download state with a local file
 * check to choose the button text and colours, and whether progress or size is shown. The button's
 * click re-reads the record and hands it to downloadApk, which pauses, resumes, opens or installs.
 */
package com.eldevan.common.downloadmgr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.eldevan.common.R;
import com.eldevan.common.StorageUtils;
import com.eldevan.common.constants.URLConfig;
import com.eldevan.common.downloadmgr.db.DBHelper;
import com.eldevan.common.downloadmgr.tool.DownloadUtils;
import com.eldevan.common.downloadmgr.tool.StringUtil;
import com.eldevan.common.imageloader.ImageLoader;
import com.eldevan.common.network.HttpUtilities;
import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.eldevan.common.widget.RuyiToast;

import java.io.File;

@SuppressLint({ "NewApi", "InlinedApi", "ResourceAsColor" }) 
public class DownloadMgrAdapter extends ResourceCursorAdapter{
	
	private static final boolean DEBUG = URLConfig.sTest;
	private static final String TAG = "DownloadAdapter";
	// Column index of clsorder, looked up on first use and then reused, so every cursor given to
	// this adapter must keep the same column layout.
	private int orderIndex = -1;
	
	// View types returned by getItemViewType: the two section headers and an ordinary download
	// row.
	private final int TYPE_TITLE1 = 1;
	private final int TYPE_TITLE2 = 2;
	private final int TYPE_DATA = 3;
	// Counts shown in the section headers; a count of zero or less hides its header.
	private int mDownloadingNum = 0;
	private int mHasDownloadedNum = 0;
	
	private LayoutInflater mInflater;
	private Context mContext;
	
	// Shared layout params giving each data row the list item height taken from HeightManager.
	private AbsListView.LayoutParams mParams;
	
	//设置大小
	private FontManagerImpl mFontManager;
	
	public DownloadMgrAdapter(Context context) {
		// Starts with no cursor, so no rows exist until one is supplied; the final true turns on
		// the base adapter's auto-requery.
		super(context, R.layout.download_manage_item, null, true);
		mInflater = LayoutInflater.from(context);
		mContext = context;
		ImageLoader.setAppContext(mContext);
		mFontManager = FontManagerImpl.getInstance(mContext);
		//设置列表项的高度
		mParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, HeightManager.getInstance(mContext).getListItemHeight(true));
	}
	
	public Object getItem(int pos) {
		return super.getItem(pos);
	}
	
	/**更新标题和数目*/
	public void updateTitle(int downloadingNum ,int hasDownloadedNum){
		// Only stores the counts and does not notify the list, so the headers change only when
		// getView next runs.
		mDownloadingNum = downloadingNum;
		mHasDownloadedNum = hasDownloadedNum;
	}

	// getItem moves the cursor to pos. The clsorder value then maps the downloading label to
	// TYPE_TITLE1 and the downloaded label to TYPE_TITLE2, and any other value to TYPE_DATA.
	public int getItemViewType(int pos) {
		Cursor c = (Cursor) getItem(pos);
	    orderIndex = orderIndex ==-1 ? c.getColumnIndex("clsorder") : orderIndex;
		int clsorder = c.getInt(orderIndex);
		int itemType = TYPE_DATA;
		if(clsorder == DownloadModel.DOWNLOAD_STATE_UI_LABEL_DOWNLOADING){
			itemType = TYPE_TITLE1;
		}
		else if(clsorder == DownloadModel.DOWNLOAD_STATE_UI_LABEL_DOWNLOADED){
			itemType = TYPE_TITLE2;
		}
		else if (clsorder > 10){
			itemType = TYPE_DATA;
		}
		return itemType;
	}
	
	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		TextView tv = null;
		int type = this.getItemViewType(position);
		switch(type){
		case TYPE_TITLE1:
		case TYPE_TITLE2:
			// Header rows are built new on every call rather than recycled, and are shown as
			// disabled text.
			tv = new TextView(mContext);
			v = tv;
			tv.setPadding(8,10,8,8);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,mFontManager.getGeneralHintSize());  //设置大小
			tv.setTextColor(Color.rgb(102, 102, 102));
			tv.setEnabled(false);
			if (type == TYPE_TITLE1) {
				// With no active downloads the header is collapsed, both set GONE and given a
				// height of 1.
				if(mDownloadingNum <=0){
					tv.setHeight(1);
					tv.setVisibility(View.GONE);
				}else{	
					tv.setVisibility(View.VISIBLE);		
					String titleStr = mContext.getString(R.string.download_percent);					
					tv.setText(titleStr);
				}
			} else if (type == TYPE_TITLE2) {
				if (mHasDownloadedNum<=0) {
					tv.setHeight(1);
					tv.setVisibility(View.GONE);
				}else {
					tv.setVisibility(View.VISIBLE);
					// The downloaded header puts the count into the string's format placeholder,
					// e.g. a count of 3 fills the placeholder with 3.
					String titleStr = String.format(mContext.getString(R.string.completedownload),mHasDownloadedNum);
					tv.setText(titleStr);
				}
			} 
			break;
		case TYPE_DATA:
			// A recycled view may be a header TextView with no ViewHolder tag, so a fresh data row
			// is inflated in that case. super.getView then binds the cursor row into it.
			v = convertView;
			if(v==null || v.getTag()==null ){
				v = newView(mContext, null, parent);
			}
			v =  super.getView(position, v, parent);
			break;
		}		
		return v;
	  }

	public void bindView(View view, Context context, Cursor cursor) {
		// Rows from newView always carry a ViewHolder; a view without one is logged and left
		// unbound.
		final ViewHolder holder = (ViewHolder) view.getTag();
		if(holder == null){
			Log.e(TAG, "bindView: null.");
			return;
		}
		final int id = cursor.getInt(cursor.getColumnIndex("_id"));//数据库ID
		long date = cursor.getLong(cursor.getColumnIndex("date"));//下载日期
		String name = cursor.getString(cursor.getColumnIndex("name"));//应用名称
		final String packageName = cursor.getString(cursor.getColumnIndex("packagename"));//包名
		int progress = cursor.getInt(cursor.getColumnIndex("progress"));//下载进度
		String path = cursor.getString(cursor.getColumnIndex("path"));//下载应用路径
		final int size = cursor.getInt(cursor.getColumnIndex("size"));//应用大小
		final int state = cursor.getInt(cursor.getColumnIndex("state"));//下载状态
		String iconUrl = cursor.getString(cursor.getColumnIndex("icon"));//图标url
		if(DEBUG){
			Log.i(TAG, "db_state=[ _id="+id+" name="+name+" state="+state+" packageName="+packageName+" iconUrl="+iconUrl);
		}		
		
		//设置图标
		 if(iconUrl!=null && iconUrl.length()>0 && iconUrl.length()< 11){
				// A short icon value of 1 to 10 characters is read as a drawable resource id. A
				// value that does not parse as an integer falls back to the default APK icon.
				try {
					holder.apk_icon.setImageResource(Integer.valueOf(iconUrl));
				} catch (NumberFormatException e) {
					holder.apk_icon.setImageResource(R.drawable.icon_apk_72);
				}
		 }else{
			// Empty or longer values go to ImageLoader. A drawable it returns at once is shown;
			// otherwise the default icon stays until the callback sets a loaded image.
			Drawable drawable = ImageLoader.loadDrawable(iconUrl,holder.apk_icon, new ImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, ImageView imageView,String imageUrl) {
							if (imageDrawable!=null) {
								imageView.setImageDrawable(imageDrawable);
							}
						}
					});
			if (drawable!=null) {
				holder.apk_icon.setImageDrawable(drawable);
			} else {
				 holder.apk_icon.setImageResource(R.drawable.icon_apk_72);
			}
		}
		
        //应用名称
		int index = name.indexOf(".apk");
		// Cuts the name at ".apk" for display, e.g. "Maps.apk" shows as "Maps". When ".apk" is at
		// index 0 or absent, the name is kept whole.
		String new_name = name;
		if(index > 0){
			new_name = name.substring(0,index);
		}
		holder.apk_name.setText(new_name);
		
		//本地下载状态
		final int local_down_state = DownloadUtils.getApkState(context,packageName, name, size);
		
		//按钮背景，文字颜色，文字
		if (DEBUG) {
			Log.d(TAG, "DB state = "+state+ ", localfilestate= "+local_down_state);
		}
		// Re-enables the button on each bind, undoing the disable done when a pause is clicked, and
		// gives it the open/install style, which the downloading and paused rows below replace.
		holder.btn_download_state.setEnabled(true);		
		holder.btn_download_state.setBackgroundResource(R.drawable.list_btn_green);
		holder.btn_download_state.setPadding(5, 3, 5, 3);
		holder.btn_download_state.setTextColor(context.getResources().getColor(R.color.color_green));
		
		// The order of these branches sets the priority. The local check wins for open and update.
		// Install comes next, from either the local check or the stored state. Only then does the
		// stored downloading or paused state decide.
		if(local_down_state == DownloadModel.DOWNLOAD_STATE_COMPLETE_OPEN){
			holder.btn_download_state.setText(R.string.download_open);
			holder.layoutProgress.setVisibility(View.GONE);
			holder.apk_size.setVisibility(View.VISIBLE);
			holder.apk_size.setText(StringUtil.convertFileSize(size));
		}else if(local_down_state == DownloadModel.DOWNLOAD_STATE_COMPLETE_UPDATE){
			holder.btn_download_state.setText(R.string.download_update);
			holder.layoutProgress.setVisibility(View.GONE);
			holder.apk_size.setVisibility(View.VISIBLE);
			holder.apk_size.setText(StringUtil.convertFileSize(size));
		}else{
			if(local_down_state == DownloadModel.DOWNLOAD_STATE_COMPLETE_INSTALL|| state ==DownloadModel.DOWNLOAD_STATE_COMPLETE_INSTALL){
				holder.btn_download_state.setText(R.string.install);
				holder.layoutProgress.setVisibility(View.GONE);
				holder.apk_size.setVisibility(View.VISIBLE);
				holder.apk_size.setText(StringUtil.convertFileSize(size));
			}else{
				// Downloading and paused rows switch to the blue style and show progress in place
				// of the size, e.g. progress 42 shows "42%".
				holder.btn_download_state.setBackgroundResource(R.drawable.list_btn_blue);
				holder.btn_download_state.setPadding(5, 3, 5, 3);
				if(state == DownloadModel.DOWNLOAD_STATE_STARTING){
					holder.btn_download_state.setText(R.string.pause);//使用灰色文字
					holder.btn_download_state.setTextColor(context.getResources().getColor(R.color.tc_pause));
					holder.layoutProgress.setVisibility(View.VISIBLE);
					holder.progress_bar.setProgress(progress);
					holder.tvProgress.setText(+progress +"%");
					holder.apk_size.setVisibility(View.GONE);
				}else if(state == DownloadModel.DOWNLOAD_STATE_PAUSE){
					holder.btn_download_state.setText(R.string.resume);
					holder.btn_download_state.setTextColor(context.getResources().getColor(R.color.color_blue));
					holder.layoutProgress.setVisibility(View.VISIBLE);
					holder.progress_bar.setProgress(progress);
					holder.tvProgress.setText(+progress+"%");
					holder.apk_size.setVisibility(View.GONE);
				}else{
	                holder.btn_download_state.setText("未知");
	                holder.layoutProgress.setVisibility(View.GONE);
	                holder.apk_size.setVisibility(View.VISIBLE);
	            }
			}
		}
		
		// local_down_state is captured when the row is bound, but the record is read again from
		// the database on each click, so the stored state is current.
		holder.btn_download_state.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DownloadModel db_model = DBHelper.getModelById(mContext,id);
				downloadApk(mContext, local_down_state, db_model, holder);
			}
		});
	}

	// Inflates a data row, applies the shared row height and font sizes, and tags the row with its
	// ViewHolder. The cursor is not read here, which lets getView pass null.
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View convertView = mInflater.inflate(R.layout.download_manage_item, parent, false);
		ViewHolder vholder = new ViewHolder();
		 vholder.lLayout_downloadItem = (LinearLayout) convertView.findViewById(R.id.lLayout_downloadItem);
		 vholder.lLayout_downloadItem.setLayoutParams(mParams);
		 vholder.progress_bar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
		 vholder.apk_name = (TextView)convertView.findViewById(R.id.downloadItem_name);
		 vholder.apk_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontManager.getGeneralSize());
		 vholder.apk_size = (TextView) convertView.findViewById(R.id.downloadItem_size);
		 vholder.apk_icon = (ImageView)convertView.findViewById(R.id.downloadItem_icon);
		 vholder.layoutProgress = (LinearLayout) convertView.findViewById(R.id.lLayout_progress);
		 vholder.tvProgress = (TextView) convertView.findViewById(R.id.tv_progress);
		 vholder.tvProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontManager.getGeneralHintSize());
		 vholder.btn_download_state = (Button) convertView.findViewById(R.id.downloadItem_state);
		 vholder.btn_download_state.setTextSize(TypedValue.COMPLEX_UNIT_PX,mFontManager.getButtonGeneralSize());
		 convertView.setTag(vholder);
		 return convertView;
	}
	
	// Checks connectivity first, so without a network even open and install clicks only show a
	// toast. The stored pause and downloading states are handled before the local file state. The
	// button text changes right away, and a pause also disables the button until the row is next
	// bound.
	private void downloadApk(Context context,int local_down_state, DownloadModel db_model, ViewHolder holder){
		Log.i(TAG, "downloadApk :: id=" + db_model.id +" local_down_state="+local_down_state + " db_state="+db_model.down_state+" name="+db_model.name);
		int db_state = db_model.down_state;
		if(!HttpUtilities.isNetworkConnected(context)){
			RuyiToast.show(context, R.string.no_network);
			return;
		}
		
		if(db_state == DownloadModel.DOWNLOAD_STATE_PAUSE){
			DownloadController controller= DownloadController.getInstance(context);
			holder.btn_download_state.setText(R.string.pause);//使用灰色文字
			holder.btn_download_state.setTextColor(context.getResources().getColor(R.color.tc_pause));
			controller.resumeDownloadThread(db_model);
			Log.i("DownloadMgrAdapter", "resumeDownloadTask----");
		}else if(db_state == DownloadModel.DOWNLOAD_STATE_STARTING){
			DownloadController controller= DownloadController.getInstance(context);
			holder.btn_download_state.setText(R.string.resume);
			holder.btn_download_state.setTextColor(context.getResources().getColor(R.color.color_blue));
			holder.btn_download_state.setEnabled(false);
			controller.pauseDownloadThread(db_model.packageName);
			Log.i("DownloadMgrAdapter", "pauseDownloadTask+++++");
		}else if(local_down_state == DownloadModel.DOWNLOAD_STATE_COMPLETE_OPEN){
			// A package without a launch intent is ignored.
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(db_model.packageName);
			if(launchIntent!=null){
				context.startActivity(launchIntent);
			}
		}else if(local_down_state ==DownloadModel.DOWNLOAD_STATE_COMPLETE_INSTALL || db_state ==DownloadModel.DOWNLOAD_STATE_COMPLETE_INSTALL 
				|| local_down_state == DownloadModel.DOWNLOAD_STATE_COMPLETE_UPDATE){
			// Install and update both open the APK at the storage path built from the record's
			// name, with the package-archive MIME type.
			File apkfile = new File(StorageUtils.generateSavePath(context,db_model.name));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}
	
	// Row views found once in newView and kept as the row's tag, so bindView needs no repeated
	// lookups.
	class ViewHolder {
        ImageView apk_icon;
        TextView apk_name;
        TextView apk_size;
		Button btn_download_state;
		ProgressBar progress_bar;
		LinearLayout lLayout_downloadItem;
		LinearLayout layoutProgress;
		TextView tvProgress;
    }
}

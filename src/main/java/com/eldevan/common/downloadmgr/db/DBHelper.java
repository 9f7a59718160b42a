/*
 * Reads and writes download-task rows through the ContentResolver at
 * DownloadProvider.URI_FILE_DOWN, copying columns such as _id, state, progress, path, size,
 * packagename, url and icon to and from DownloadModel fields. Inserting returns the new row id
 * taken from the returned URI; updates and single deletes target one row by _id. Both the insert
 * and the update derive the clsorder column from the state value. The helper holds no state of its
 * own, and getModelById is static.
 */
package com.eldevan.common.downloadmgr.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import com.eldevan.common.downloadmgr.DownloadModel;

public class DBHelper {
    private final static String TAG = "DBHelper";

    public SparseArray<DownloadModel> getNeedDownloadData(Context ctx) {
        Log.d(TAG, "getData");
        
        SparseArray<DownloadModel> result = new SparseArray<DownloadModel>();
        // Only rows whose state is 1 or 2 are returned; every other state is left out.
        String selection = "state=2 or state=1";

        Cursor cursor = ctx.getContentResolver().query(DownloadProvider.URI_FILE_DOWN,
                null, selection, null, null);

        // A null cursor skips the loop, so a failed query yields an empty array rather than an
        // exception.
        while (cursor != null && cursor.moveToNext()) {
            DownloadModel model = new DownloadModel();
            model.progress = cursor.getLong(cursor
                    .getColumnIndex("progress"));
            model.date = cursor.getLong(cursor
                    .getColumnIndex("date"));
            model.filepath = cursor.getString(cursor
                    .getColumnIndex("path"));
            model.filesize = cursor.getInt(cursor
                    .getColumnIndex("size"));
            model.id = cursor
                    .getInt(cursor.getColumnIndex("_id"));
            model.name = cursor.getString(cursor
                    .getColumnIndex("name"));
            model.packageName = cursor.getString(cursor
                    .getColumnIndex("packagename"));
            model.url = cursor.getString(cursor
                    .getColumnIndex("url"));
            
            // Keyed by row _id, so callers look tasks up by id.
            result.put(model.id, model);
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Check the task whether is download
     * @param ctx
     * @param model
     * @return id of the existing task, or -1
     */
    public int isHasAddDownloadTask(Context ctx, DownloadModel model) {
        ContentResolver cr = ctx.getContentResolver();
        int id = -1;
        // Matches on package name alone; if several rows match, only the first one the cursor
        // returns is used.
        String selection = "packagename=?";
        Cursor cursor = cr.query(DownloadProvider.URI_FILE_DOWN, new String[] {
                "_id", "size" }, selection,
                new String[] { model.packageName }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
                // Overwrites the caller's model.filesize with the stored size as a side effect of
                // the lookup.
                model.filesize = cursor.getInt(1);
            }
            cursor.close();
        }
        return id;
    }
    
    /**
     * Add DownLoad task to DB
     */
    public int addDownloadTask(Context ctx, DownloadModel model) {
        Log.d(TAG, "initNewDownLoadData");
        ContentResolver cr = ctx.getContentResolver();
        // The model's down_state is stored in the state column.
        int dbState = model.down_state;
        
        // Update datebase
        ContentValues values = new ContentValues();
        values.put("date", model.date);
        values.put("state", dbState);
        values.put("progress", model.progress);
        values.put("name", model.name);
        values.put("packagename", model.packageName);
        values.put("path", model.filepath);
        values.put("serverid", model.serverid);
        values.put("url", model.url);
        values.put("size", model.filesize);
        values.put("icon", model.icon);

        // state > 10 --> pasued or waiting
        if (dbState > 10) {            
            values.put("clsorder", DownloadModel.DOWNLOAD_STATE_UI_LABEL_DOWNLOADED_ORDER);
        } else if(dbState > 0 && dbState < 10) {
            // state < 10 --> wait dowmload
            values.put("clsorder", DownloadModel.DOWNLOAD_STATE_UI_LABEL_DOWNLOADING_ORDER);
        }
        
        // insert returns null when the provider rejects the row, which is reported as -1.
        Uri uri = cr.insert(DownloadProvider.URI_FILE_DOWN, values);
        int id;
        if(uri == null) {
            id = -1;
        } else {
            String sId = uri.getLastPathSegment();
            // The new row id is the last segment of the returned URI, for example a URI ending in
            // "/5" gives 5; a non-numeric segment throws NumberFormatException.
            id = Integer.valueOf(sId);
            Log.d(TAG, "initNewDownLoadData end.id=" + id);
        }
        return id;
    }

    /**
     * Update DownLoad data to DB
     * 
     * @param id
     * @param progressRate -1: Dont update
     */
    public void updateDownLoadData(Context ctx, int id, int state, int progressRate, String path, long size) {
        ContentResolver cr = ctx.getContentResolver();
        String where = "_id = ?";
        String[] whereValue = new String[] { String.valueOf(id) };

        // Update datebase
        ContentValues values = new ContentValues();
        // State is always written; progress, size and path are written only when supplied.
        values.put("state", state);

        // Passing -1 keeps the stored progress unchanged.
        if(progressRate != -1){
            values.put("progress", progressRate);
        }
        
        // state > 10 --> pasued
        if (state > 10) {            
            values.put("clsorder", DownloadModel.DOWNLOAD_STATE_UI_LABEL_DOWNLOADED_ORDER);
        } else if(state > 0 && state < 10) {
            // state < 10 --> wait dowmload
            values.put("clsorder", DownloadModel.DOWNLOAD_STATE_UI_LABEL_DOWNLOADING_ORDER);
        }
        
        // A size of zero or less, or a null path, keeps the stored value.
        if(size > 0){
            values.put("size", size);
        }
        
        if(path != null){
            values.put("path", path);
        }
        
        cr.update(DownloadProvider.URI_FILE_DOWN, values, where, whereValue);
    }

    /**
     * Delete all download task NOTE:Just Delete download task, not delete the
     * apk file of downloaded
     */
    public void delAllDownLoadData(Context ctx) {
        // A null selection deletes every task row; files on disk are not touched.
        int result = ctx.getContentResolver().delete(DownloadProvider.URI_FILE_DOWN, null, null);
        Log.d(TAG, "delDownLoadData. result=" + result);
    }

    /**
     * Delete the task NOTE:Just Delete download task, not delete the apk file
     * of downloaded
     * 
     * @param id
     */
    public void delDownLoadData(Context ctx, int id) {
        String where = "_id = ? ";
        String[] whereArgs = new String[] { String.valueOf(id) };
        int result = ctx.getContentResolver().delete(DownloadProvider.URI_FILE_DOWN, where, whereArgs);
        Log.d(TAG, "delDownLoadData:result=" + result + ",id=" + id);
    }
    
    public static DownloadModel getModelById(Context context, int id){
        // The id is concatenated into the selection string, so no selection arguments are passed.
        Cursor cursor = context.getContentResolver().query(DownloadProvider.URI_FILE_DOWN, null, "_id=" + id, null, null);
        DownloadModel model = null;
        // Returns null when no row has this id or the query returns no cursor.
        if(cursor != null && cursor.moveToFirst()){
            model = new DownloadModel();
            model.id = id;
            model.icon = cursor.getString(cursor.getColumnIndex("icon"));
            model.url = cursor.getString(cursor.getColumnIndex("url"));
            model.filepath = cursor.getString(cursor.getColumnIndex("path"));
            model.name = cursor.getString(cursor.getColumnIndex("name"));
            model.packageName = cursor.getString(cursor.getColumnIndex("packagename"));
            // Size is read with getLong here, while getNeedDownloadData reads the same column with
            // getInt.
            model.filesize = cursor.getLong(cursor.getColumnIndex("size"));
            model.date = cursor.getLong(cursor.getColumnIndex("date"));
            // Unlike getNeedDownloadData, this fills down_state and icon but leaves progress
            // unset.
            model.down_state = cursor.getInt(cursor.getColumnIndex("state"));
            Log.i(TAG, "getModelById(" + id + ") = " + id);
        }
        if (cursor != null) {
            cursor.close();
        }
        return model;
    }
}

/*
 * Fetches images by url on a two-thread pool, decodes them into drawables and caches each one by
 * url in a static map that all callers share for the life of the process. loadDrawable answers
 * from the cache at once. On a miss it queues a download, and the ImageCallback later receives the
 * drawable on the main thread. setAppContext must run before the first download, because download
 * reads the stored application context.
 */
package com.eldevan.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.eldevan.common.downloadmgr.tool.HttpHead;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads icons from the network off the main thread and keeps them in memory by url.
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";
	private static Context sAppContext;
	/**
	 * Every read and write synchronizes on the map itself, because callers read it while pool
	 * threads write it.
	 */
	private static final Map<String, Drawable> sCache = new HashMap<String, Drawable>();
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}

	public static void setAppContext(Context context) {
		sAppContext = context.getApplicationContext();
	}

	/**
	 * Returns the cached drawable, or null while it loads; the callback gets it on the main
	 * thread.
	 */
	public static Drawable loadDrawable(final String imageUrl, final ImageView imageView,
			final ImageCallback callback) {
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		synchronized (sCache) {
			if (sCache.containsKey(imageUrl)) {
				return sCache.get(imageUrl);
			}
		}
		// Two calls for the same uncached url each queue a download. The second put replaces the
		// first drawable, and both callbacks run.
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = download(imageUrl);
				// A failed request or an undecodable body is neither cached nor passed to the
				// callback, so a later call with the same url tries again.
				if (drawable == null) {
					return;
				}
				synchronized (sCache) {
					sCache.put(imageUrl, drawable);
				}
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable, imageView, imageUrl);
					}
				});
			}
		});
		return null;
	}

	private static Drawable download(String imageUrl) {
		try {
			InputStream in = new HttpHead().getDownloadResponce(sAppContext, imageUrl, 0)
					.getEntity().getContent();
			// decodeStream returns null when the bytes are not an image it can decode.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap == null ? null : new BitmapDrawable(sAppContext.getResources(), bitmap);
		} catch (Exception e) {
			Log.e(TAG, "load " + imageUrl + " e=" + e);
			return null;
		}
	}
}

/*
 * Caches item images as JPEG files under the app's cache directory, in a folder per widget id and
 * sub-key, each file named by the hash code of its image URL. storeBitmap writes a file, getBitmap
 * rebuilds the same path to read it back, and clearCache empties a widget's folder. All three must
 * build the path the same way, because a file is found only by rebuilding its name.
 */
package com.jaldavel.newsgooglereader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public enum FileManager {
	INSTANCE;

	public void init(String fullKey, String subKey, Context context) {
		File f = new File(context.getCacheDir(), "widgetcache/" + fullKey + "/" + subKey + "/");
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	public void storeBitmap(int appWidgetId, String subKey, Bitmap bitmap, String url, Context context) {
		if (subKey != null) {
			String baseDir = "widgetcache/" + Integer.toString(appWidgetId) + "/" + subKey;
			File baseDirFile = new File(context.getCacheDir(), baseDir);
			// The name is the decimal hash code of the URL and may be negative, such as "-12345".
			// Two URLs with the same hash share one file, so the later write replaces the earlier
			// one.
			File cacheFile = new File(baseDirFile, url.hashCode() + "");
			File parentFile = cacheFile.getParentFile();
			if (parentFile != null)
				parentFile.mkdirs();
			try {
				cacheFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(cacheFile);
				// JPEG at quality 100 drops any alpha channel.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				// The failure is only logged, so the caller cannot tell that nothing was cached.
				Log.e("error", "Error when saving image to cache. ", e);
			}
		}
	}

	public Bitmap getBitmap(int appWidgetId, String subKey, String url, Context context) {
		// The folder is created even when nothing is looked up, such as when the URL is null.
		init(Integer.toString(appWidgetId), subKey, context);
		Bitmap bitmap = null;
		if (url != null && subKey != null) {
			String baseDir = "widgetcache/" + Integer.toString(appWidgetId) + "/" + subKey + "/";
			File baseDirFile = new File(context.getCacheDir(), baseDir);
			String imagePath = baseDirFile.getPath() + "/" + (url.hashCode() + "");
			// decodeFile gives null when the file is missing or cannot be decoded, and that null
			// is returned as a cache miss.
			bitmap = BitmapFactory.decodeFile(imagePath);
		}
		return bitmap;
	}

	/**
	 * Deletes the widget's cached images, in every topic folder. Exceptions are printed and
	 * swallowed.
	 */
	private void delete(File file) {
		// Children go first, because File.delete does not remove a directory that still has
		// entries.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public void clearCache(int appWidgetId, Context context) {
		try {
			String baseDir = "widgetcache/" + Integer.toString(appWidgetId) + "/";
			File baseDirFile = new File(context.getCacheDir(), baseDir);
			// Only the contents go. The widget's own folder is kept.
			if (baseDirFile.exists()) {
				File[] files = baseDirFile.listFiles();
				for (int i = 0; i < files.length; i++) {
					delete(files[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

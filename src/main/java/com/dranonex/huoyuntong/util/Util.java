/*
 * Image helpers: a Universal Image Loader display configuration, turning a gallery Uri into a file
 * path, and shrinking an image file into a JPEG in the app cache directory. scal first decodes
 * only the bounds to pick a power-of-two sample size, then decodes at that size and compresses.
 * Any failure along the way returns the original file instead.
 */
package com.dranonex.huoyuntong.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Util {
	private static final int MAX_SIDE = 1280;// 压缩后最长边

	/**
	 * 网络图片的显示配置
	 */
	public static DisplayImageOptions setOptions() {
		// A new options object per call, using default_pic while loading, for an empty Uri and on
		// failure, with memory and disk caching on.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_pic)
				.showImageForEmptyUri(R.drawable.default_pic)
				.showImageOnFail(R.drawable.default_pic)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/**
	 * 图库返回的 Uri 转成文件路径
	 */
	public static String getPath(Context context, Uri uri) {
		// file Uris already carry the path; any other scheme is looked up through the MediaStore
		// DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks the
				// column; an empty cursor or a null cursor leaves path null.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 压缩图片，返回缓存目录里的 jpg 文件（压缩失败时返回原文件）
	 */
	public static File scal(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decode: fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until the longer side divided by it is at most MAX_SIDE; 4000 by 3000
		// goes 4000, 2000, 1000, so sample is 4 and the result is about 1000 by 750. An unreadable
		// file reports -1 and keeps sample 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A null bitmap means the file could not be decoded, so the original path comes back
		// unchanged.
		if (bitmap == null) {
			return new File(path);
		}
		FileOutputStream out = null;
		try {
			// createTempFile picks a unique name in the cache directory, so calls never overwrite
			// each other's output.
			File file = File.createTempFile("scal", ".jpg",
					MyApplication.getInstance().getCacheDir());
			out = new FileOutputStream(file);
			// JPEG at quality 80; the boolean result of compress is not checked.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return new File(path);
		} finally {
			// Runs on both paths, after compressing or on failure, freeing the pixels since the
			// bitmap is not used again.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

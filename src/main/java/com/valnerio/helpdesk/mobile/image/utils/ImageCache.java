/*
 * Keeps decoded bitmaps in memory and maps image URLs to files on disk. Memory keys are whatever
 * strings callers pass, while disk names are the MD5 of the URL, so the two stores are looked up
 * independently. Each instance has its own disk directory, but all share the one static memory
 * map.
 */
package com.valnerio.helpdesk.mobile.image.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 类名: ImageCache
 * @description: 图片缓存：内存中按占用字节数淘汰的 LRU 缓存，加上磁盘目录中的原始文件。
 *               内存缓存整个进程共用一份（各页面的 ImageFetcher 看到同样的图片），大小由第一次设置的参数决定
 */
public class ImageCache {

	private static LruCache<String, Bitmap> sMemoryCache;

	private final File mDiskCacheDir;

	/**
	 * 缓存参数
	 */
	public static class ImageCacheParams {

		private final File mDiskCacheDir;

		/**
		 * Default memory budget is 5 * 1024 * 1024 = 5,242,880 bytes unless setMemCacheSizePercent
		 * changes it.
		 */
		private int mMemCacheSize = 5 * 1024 * 1024;

		/**
		 * @param context
		 * @param diskCacheDirectory 磁盘缓存目录的绝对路径，例如 EweiHelpConstants.EWEI_PICTURE_PATH
		 */
		public ImageCacheParams(Context context, String diskCacheDirectory) {
			mDiskCacheDir = new File(diskCacheDirectory);
		}

		/**
		 * 内存缓存占应用可用内存的比例，例如 0.25f 为四分之一
		 * 
		 * @param percent 比例，0 到 1 之间
		 */
		public void setMemCacheSizePercent(float percent) {
			// The float product is rounded to an int byte count: with a 64 MiB heap limit, 0.25f
			// gives 16,777,216 bytes.
			mMemCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
		}
	}

	public ImageCache(ImageCacheParams params) {
		mDiskCacheDir = params.mDiskCacheDir;
		// Locking on the class makes the null check and creation one step, so caches built on two
		// threads cannot each create a map.
		synchronized (ImageCache.class) {
			if (sMemoryCache == null) {
				sMemoryCache = new LruCache<String, Bitmap>(params.mMemCacheSize) {
					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						// Weighs entries in bytes to match the byte limit: a 100x100 ARGB_8888
						// bitmap has 400 bytes per row, so it counts 40,000.
						return bitmap.getRowBytes() * bitmap.getHeight();
					}
				};
			}
		}
	}

	/**
	 * 内存中的图片，没有时为 null
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		return sMemoryCache.get(key);
	}

	public void addBitmapToMemCache(String key, Bitmap bitmap) {
		sMemoryCache.put(key, bitmap);
	}

	/**
	 * 地址对应的磁盘缓存文件（地址的 MD5 为文件名）。目录不存在时创建
	 */
	public File getDiskCacheFile(String url) {
		if (!mDiskCacheDir.exists()) {
			// The result of mkdirs is not checked; if the directory cannot be made, writing to the
			// returned file fails later.
			mDiskCacheDir.mkdirs();
		}
		return new File(mDiskCacheDir, hashKeyForDisk(url));
	}

	private static String hashKeyForDisk(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(key.getBytes("UTF-8"));
			// Signum 1 keeps the number non-negative, and %032x pads leading zeros, so each name
			// is exactly 32 hex digits.
			return String.format("%032x", new BigInteger(1, hash));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// The fallback name is the decimal String hashCode, which can be negative and is far
			// more likely to repeat across URLs than MD5.
			return String.valueOf(key.hashCode());
		}
	}
}

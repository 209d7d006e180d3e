/*
 * Extends the resizing loader so that http and https addresses are downloaded once into a disk
 * cache file, then decoded at the requested size; any other data goes to the parent's local-file
 * decoding. A download streams into a temporary .part file named for the current thread, and only
 * a complete body is renamed over the cache file. A file already present is used without any
 * network request.
 */
package com.valnerio.helpdesk.mobile.image.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 类名: ImageFetcher
 * @description: 加载网络图片：http/https 地址先下载到磁盘缓存（已下载的直接使用），再按目标尺寸解码显示；
 *               其他数据按本地文件路径处理
 */
public class ImageFetcher extends ImageResizer {

	private static final String TAG = "ImageFetcher";

	private static final int TIMEOUT = 15 * 1000;

	/**
	 * @param context
	 * @param imageSize 目标宽高（像素）
	 */
	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	@Override
	protected Bitmap processBitmap(String data, int width, int height) {
		if (!URLUtil.isNetworkUrl(data)) {
			return super.processBitmap(data, width, height);
		}
		// Without an ImageCache, the file goes in the app cache directory, named by the decimal
		// hashCode of the URL.
		File file = mImageCache != null ? mImageCache.getDiskCacheFile(data)
				: new File(mContext.getCacheDir(), String.valueOf(data.hashCode()));
		// An existing file counts as complete, because only finished downloads are renamed into
		// place; a failed download returns null, so loadImage leaves the loading image.
		if (!file.exists() && !downloadUrlToFile(data, file)) {
			return null;
		}
		// Passes a null cache so the bitmap is not also stored under the file path; loadImage
		// stores it under the URL key.
		return decodeSampledBitmapFromFile(file.getAbsolutePath(), width, height, null);
	}

	/**
	 * 下载到文件。先写到临时文件，完整后再改名，所以缓存中不会留下不完整的文件
	 * 
	 * @return 下载成功时为 true
	 */
	private boolean downloadUrlToFile(String urlString, File file) {
		// The thread id in the name keeps two threads fetching the same URL from writing into the
		// same temporary file.
		File partFile = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urlString).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Any status other than 200 counts as failure, and no file is created.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.i(TAG, "download " + urlString + " : HTTP " + connection.getResponseCode());
				return false;
			}
			InputStream in = new BufferedInputStream(connection.getInputStream());
			OutputStream out = new FileOutputStream(partFile);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
			return partFile.renameTo(file);
		} catch (IOException e) {
			Log.i(TAG, "download " + urlString + " : " + e.getLocalizedMessage());
			// Removes the partial body so a later attempt starts with no leftover part file; the
			// finally block still closes the connection.
			partFile.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}

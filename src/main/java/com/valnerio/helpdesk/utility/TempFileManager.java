/*
 * Writes a bitmap into the app cache directory as a JPEG and returns its path, so the image can be
 * handed on as a file.
 */
package com.valnerio.helpdesk.utility;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 类名: TempFileManager
 * @description: 上传前的临时文件（应用缓存目录）
 */
public class TempFileManager {

	/**
	 * 把图片以 JPEG 存为缓存目录下的 name.jpg
	 * @return 文件路径，图片为空或写入失败时返回 null
	 */
	public static String saveImageFile(Context context, String name, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// A file with the same name is overwritten, so reusing a name replaces the earlier image.
		File file = new File(context.getCacheDir(), name + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 90 of 100; a false return from compress yields null.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				return null;
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		}
	}
}

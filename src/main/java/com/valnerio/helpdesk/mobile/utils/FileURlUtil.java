package com.valnerio.helpdesk.mobile.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.URLConnection;
import java.util.Locale;

/**
 * 类名: FileURlUtil
 * @description: 本地文件的名称、大小和类型
 */
public class FileURlUtil {

	/** 大小单位：字节 */
	private static final int SIZETYPE_B = 1;
	/** 大小单位：KB */
	private static final int SIZETYPE_KB = 2;
	/** 大小单位：MB */
	private static final int SIZETYPE_MB = 3;
	/** 大小单位：GB */
	private static final int SIZETYPE_GB = 4;

	/**
	 * 路径中的文件名，例如 /sdcard/eweihelp/picture/1.jpg 得到 1.jpg
	 */
	public static String getFileName(String path) {
		return new File(path).getName();
	}

	/**
	 * 文件或目录（含其中所有文件）的大小
	 * 
	 * @param path 路径
	 * @param sizeType 单位：1 字节，2 KB，3 MB，4 GB
	 * @return 按单位换算后的大小；路径不存在时为 0
	 */
	public static double getFileOrFilesSize(String path, int sizeType) {
		long size = getSize(new File(path));
		switch (sizeType) {
		case SIZETYPE_KB:
			return size / 1024d;
		case SIZETYPE_MB:
			return size / (1024d * 1024d);
		case SIZETYPE_GB:
			return size / (1024d * 1024d * 1024d);
		default:
			return size;
		}
	}

	private static long getSize(File file) {
		if (file.isDirectory()) {
			long size = 0;
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					size += getSize(child);
				}
			}
			return size;
		}
		return file.length();
	}

	/**
	 * 按扩展名得到文件的 MIME 类型，例如 .jpg 为 image/jpeg，.amr 为 audio/amr
	 * 
	 * @param path 路径
	 * @return MIME 类型；不认识的扩展名为 null
	 */
	public static String getMimeType(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return null;
		}
		String extension = name.substring(dot + 1).toLowerCase(Locale.US);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if (mimeType == null) {
			mimeType = URLConnection.guessContentTypeFromName(name);
		}
		return mimeType;
	}
}

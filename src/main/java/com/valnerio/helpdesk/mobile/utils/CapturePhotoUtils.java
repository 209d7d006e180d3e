package com.valnerio.helpdesk.mobile.utils;

import android.graphics.Bitmap;

import com.valnerio.helpdesk.mobile.image.utils.ImageResizer;

/**
 * 类名: CapturePhotoUtils
 * @description: 拍照或选择的图片的缩略图解码
 */
public class CapturePhotoUtils {

	/**
	 * 按目标尺寸缩小采样解码图片文件，省内存
	 * 
	 * @param path 图片文件路径
	 * @param reqWidth 目标宽度
	 * @param reqHeight 目标高度
	 * @return 图片；文件不是图片时为 null
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		return ImageResizer.decodeSampledBitmapFromFile(path, reqWidth, reqHeight, null);
	}
}

/*
 * Stateless helpers that each wrap an Android system service or file API, so they can be called in
 * any order. Version data comes from a single lookup of the app's own package in getPackageInfo.
 * getVersion and getVersionCode use that lookup, and the User-Agent text uses it through
 * getVersion. A failed lookup gives "" or 0 instead of throwing.
 */
package com.valnerio.helpdesk.mobile.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * 类名: CommonUtils
 * @description: 常用工具：版本信息、网络和SD卡状态、文件路径、图片尺寸、扬声器
 */
public class CommonUtils {

	/**
	 * 当前应用的版本名，例如 "1.0"
	 */
	public static String getVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		// A null PackageInfo means the lookup failed; returning "" keeps the User-Agent string
		// from containing the text "null".
		return info == null ? "" : info.versionName;
	}

	/**
	 * 当前应用的版本号（与更新接口返回的 versionCode 比较）
	 */
	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 requests only the basic PackageInfo, without extra sections such as
			// activities or permissions.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 请求头 User-Agent 的内容：应用包名、版本和系统信息，例如
	 * "com.valnerio.helpdesk/1.0 (Android 14; Pixel 8)"
	 */
	public static String getAndroidSystemInfo(Context context) {
		return context.getPackageName() + "/" + getVersion(context) + " (Android " + Build.VERSION.RELEASE + "; "
				+ Build.MODEL + ")";
	}

	/**
	 * 是否有可用的网络连接
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager and the absence of an active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * SD卡是否已挂载可用
	 */
	public static boolean checkSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡下的目录，不存在时创建，例如 ("eweihelp", "version") 得到 /sdcard/eweihelp/version
	 * 
	 * @param dirs 依次的目录名
	 * @return 目录的绝对路径
	 */
	@SuppressWarnings("deprecation")
	public static String getSDcardPath(String... dirs) {
		// With no arguments the loop adds nothing, and the storage root itself is returned.
		File dir = Environment.getExternalStorageDirectory();
		for (String name : dirs) {
			dir = new File(dir, name);
		}
		if (!dir.exists()) {
			// mkdirs creates every missing parent directory in one call.
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 安装下载的APK。文件先设为所有人可读，系统安装程序才能读取它
	 * 
	 * @param context
	 * @param file APK文件
	 */
	public static void noSdcardInstallApk(Context context, File file) {
		// The second argument, false, applies the read permission to all users, not only the
		// owner.
		file.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// This flag is needed when context is not an Activity, because starting an activity from
		// any other kind of context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 像素转换成 dp：px / (dpi / 160)
	 * 
	 * @param resources
	 * @param px 像素
	 * @return dp
	 */
	public static float convertPixelsToDp(Resources resources, float px) {
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Example: 300 px at densityDpi 480 gives 300 / 3 = 100 dp. The 160f keeps the division in
		// floating point, so 240 dpi divides by 1.5 rather than 1.
		return px / (metrics.densityDpi / 160f);
	}

	/**
	 * 读取图片文件的尺寸，不解码像素
	 * 
	 * @param path 图片文件路径
	 * @return {宽, 高}；不是图片时为 {-1, -1}
	 */
	public static int[] getImageHeightAndWidth(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
		// outHeight, so no pixel memory is allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The array holds the width first, then the height.
		return new int[] { options.outWidth, options.outHeight };
	}

	/**
	 * 取得文件的真实路径：content:// 地址从媒体库查出文件路径，file:// 地址去掉前缀，其他按路径原样返回
	 * 
	 * @param uriString 地址或路径
	 * @param context
	 * @return 文件路径；媒体库里查不到时为 null
	 */
	public static String getPahtForContentURI(String uriString, Context context) {
		Uri uri = Uri.parse(uriString);
		// A plain path such as /sdcard/a.jpg has no scheme, so neither branch matches and it is
		// returned unchanged.
		if ("content".equals(uri.getScheme())) {
			String path = null;
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null) {
				// Only the first row is read; an empty result leaves path null.
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				}
				cursor.close();
			}
			return path;
		} else if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return uriString;
	}

	/**
	 * 打开或关闭扬声器（免提）
	 */
	public static void setSpeakerphoneOn(boolean on, Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The audio mode switches to communication before the speaker is toggled, and it stays in
		// that mode after the call whether on is true or false.
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audioManager.setSpeakerphoneOn(on);
	}
}

/*
 * Collects static helpers: URL template filling, loose value comparison, view-title mapping
 * through ValueTransform, downsampled bitmap loading, video thumbnails, network and screen
 * queries, and regular-expression checks for phone and number strings. Each method stands alone,
 * and no state is kept between calls.
 */
package com.valnerio.helpdesk.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.valnerio.helpdesk.mobile.entity.ViewTicket;
import com.valnerio.helpdesk.mobile.utils.CommonUtils;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类名: Utils
 * @description: 其他版本的通用工具：地址拼接、比较、图片缩放、网络、号码校验
 */
public class Utils {

	private static final Pattern PLACEHOLDER = Pattern.compile("\\{[^}]*\\}");

	/**
	 * 用 value 替换地址模板里的占位符，如 "/api/attachment/{contentUrl}"
	 */
	public static String replaceURL(String template, Object value) {
		// Every {...} placeholder gets the same value, and quoteReplacement keeps $ and \ literal;
		// e.g. "/a/{x}/{y}" with 5 gives "/a/5/5".
		return PLACEHOLDER.matcher(template).replaceAll(Matcher.quoteReplacement(String.valueOf(value)));
	}

	/**
	 * 按文本比较两个值（id 可能一边是数字一边是字符串），两者都为 null 时相等
	 */
	public static boolean equals(Object a, Object b) {
		if (a == null || b == null) {
			return a == b;
		}
		// Because the text is compared, 1.0 and "1" are not equal.
		return String.valueOf(a).equals(String.valueOf(b));
	}

	public static String chgServiceDeskName(String key) {
		return ValueTransform.chgServiceDeskName(key);
	}

	/**
	 * 视图标题：title 保留原来的键，显示用的文字放进 titleName
	 */
	public static void chgTicketViewTitle(List<ViewTicket> ticketViews) {
		for (ViewTicket tv : ticketViews) {
			// ValueTransform rewrites title in place, so the key is saved first and restored after
			// the translated text is copied to titleName.
			String key = tv.title;
			ValueTransform.chgTicketViewTitle(Collections.singletonList(tv));
			tv.titleName = tv.title;
			tv.title = key;
		}
	}

	public static Bitmap getSmallBitmap(String filePath) {
		return getSmallBitmap(filePath, 480, 800);
	}

	/**
	 * 按目标宽高取采样率读取本地图片，读不到时返回 null
	 */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		// Doubles the sample while the next halving still meets both targets; e.g. 2000x3000 for
		// 480x800: 1000x1500 passes, 500x750 fails the height, so the sample is 2.
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 视频缩略图，kind 为 MediaStore 的 MINI_KIND / MICRO_KIND
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if (bitmap == null) {
			return null;
		}
		// Center-crops to width x height, and OPTIONS_RECYCLE_INPUT recycles the full frame, so
		// only the returned bitmap is usable.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	public static boolean haveNet(Context context) {
		return CommonUtils.isNetworkAvailable(context);
	}

	/**
	 * 定位是否有效：在经纬度范围内，且不是定位失败时的 0 或 Double.MIN_VALUE
	 */
	public static boolean isLocation(double latitude, double longitude) {
		// Example: (0, 0) fails while (0, 10) passes; the bounds reject values beyond ±90 and
		// ±180.
		return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180
				&& latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE
				&& !(latitude == 0 && longitude == 0);
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 手机号：1 开头的 11 位数字
	 */
	public static boolean isMobileNO(String text) {
		// Matches the whole string: 11 digits, a first digit of 1 and a second digit from 3 to 9,
		// so a string starting "12" fails.
		return text != null && text.matches("1[3-9]\\d{9}");
	}

	/**
	 * 固定电话：可带区号（0 开头 3-4 位，可有 "-"），号码 7-8 位
	 */
	public static boolean isTelephone(String text) {
		// E.g. "010-12345678" and "12345678" pass, and "010-123456" fails.
		return text != null && text.matches("(0\\d{2,3}-?)?\\d{7,8}");
	}

	public static boolean isNumeric(String text) {
		// An empty string fails because + needs at least one digit; signs and decimals fail too.
		return text != null && text.matches("\\d+");
	}
}

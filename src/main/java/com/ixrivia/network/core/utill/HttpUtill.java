/*
 * Helpers for HTTP requests: one tells whether an address already carries an http or https scheme
 * and a host, so no host prefix is added, and one closes an input stream and only logs a failure
 * to close it.
 */
package com.ixrivia.network.core.utill;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * Http请求工具类
 */
public class HttpUtill {
	private static final String LOG_TAG = "HttpUtill";

	/** 带协议头的完整地址，例如 http://host/path 或 https://host:8443/path */
	private static final Pattern ABSOLUTE_ADDRESS = Pattern.compile("^(?i)https?://[^/\\s]+.*$");

	/**
	 * 判断地址是否为完整的请求地址
	 * @param url 请求地址
	 * @return 完整地址返回true（不再拼接主机前缀），相对地址或null返回false
	 */
	public static boolean determineWhetherLegitimateAddress(String url) {
		return url != null && ABSOLUTE_ADDRESS.matcher(url.trim()).matches();
	}

	/**
	 * 关闭输入流，关闭时的异常只记录日志
	 * @param inputStream 输入流，可为null
	 */
	public static void silentCloseInputStream(InputStream inputStream) {
		if (inputStream == null)
			return;
		try {
			inputStream.close();
		} catch (IOException e) {
			Log.w(LOG_TAG, "Cannot close input stream", e);
		}
	}
}

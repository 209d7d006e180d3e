/*
 * Holds the shared HTTP header names, timeout, buffer, retry and connection defaults, and two
 * public static settings (response charset and resolution policy) that any caller can change at
 * runtime. taskRandomLabeling derives a request tag from the randomMin and randomMax bounds.
 */
package com.ixrivia.network.core;

import java.util.Random;

public class NetWorkHttpConstant {
	public static final String HTTP_HEADER_CONTENT_RANGE = "Content-Range";
	public static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HTTP_HEADER_CONTENT_DISPOSITION = "Content-Disposition";
	public static final String HTTP_HEADER_CONTENT_ENCODING = "Content-Encoding";
	public static final String HTTP_ENCODING_GZIP = "gzip";
	public static final String DEFAULT_CHARSET = "UTF-8";
	/**
	 * Expressed in milliseconds: 10 * 1000 gives 10 seconds.
	 */
	public static final int HTTP_DEFAULT_SOCKET_TIMEOUT = 10 * 1000;// 网络通信超时
	public static final int HTTP_DEFAULT_SOCKET_BUFFER_SIZE = 8192;
	public static final int HTTP_DEFAULT_MAX_RETRIES = 5;// 失败后最大的重试次数
	public static final int HTTP_DEFAULT_RETRY_SLEEP_TIME_MILLIS = 1500;// 设置默认重新连接时间
	public static final int HTTP_DEFAULT_MAX_CONNECTIONS = 10;// 默认的最大连接数
	public static final String HTTP_HEADER_ACCEPT_ENCODING = "Accept-Encoding";

	/**
	 * 请求标记随机数的取值范围
	 */
	private static int randomMin = 10;
	private static int randomMax = 20;
	public static String responseCharset = DEFAULT_CHARSET;

	public static enum ResolutionPolicy {
		DEFAULTRESOLUTION, FILEPARSING, JSONPARSING
	};

	/**
	 * 请求任务的受理方式
	 */
	public static ResolutionPolicy resolutionPolicy = ResolutionPolicy.DEFAULTRESOLUTION;

	/**
	 * 请求给与标记
	 * 
	 * @return
	 */
	public static int taskRandomLabeling() {
		Random rand = new Random();
		// nextInt(20) yields 0..19, and % 11 folds this to 0..10, so the result is always 10..20.
		// For example, 15 % 11 = 4, giving 14.
		return rand.nextInt(randomMax) % (randomMax - randomMin + 1) + randomMin;
	}

}

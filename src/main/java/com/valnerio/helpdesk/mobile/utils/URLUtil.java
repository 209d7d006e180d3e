package com.valnerio.helpdesk.mobile.utils;

import android.net.Uri;

/**
 * 类名: URLUtil
 * @description: 从请求地址中取出主机名和顶级域名
 */
public class URLUtil {

	private static URLUtil sURLUtil = null;

	public static URLUtil getInstance() {
		if (sURLUtil == null) {
			sURLUtil = new URLUtil();
		}
		return sURLUtil;
	}

	private URLUtil() {
	}

	/**
	 * 取出地址的主机名（有端口时带上端口），例如 http://acme.helpdesk.example/api 得到
	 * acme.helpdesk.example，http://127.0.0.1:8080 得到 127.0.0.1:8080。
	 * 得到的值加上 "http://" 又是同一个地址，所以可以存起来下次还原（Independent_domain）
	 * 
	 * @param url 带协议的地址
	 * @return 主机名；地址里没有主机时为 ""
	 */
	public String getTopUrlName(String url) {
		String authority = Uri.parse(url.trim()).getEncodedAuthority();
		return authority == null ? "" : authority;
	}

	/**
	 * 取出地址的顶级域名（主机名的最后两段，不带端口），例如 http://acme.helpdesk.example 和
	 * http://acme.test.helpdesk.example 都得到 helpdesk.example。聊天服务器地址是前缀加上这个值
	 * 
	 * @param url 带协议的地址
	 * @return 顶级域名；主机名不到两段时为整个主机名，没有主机时为 ""
	 */
	public String getTopUrl(String url) {
		String host = Uri.parse(url.trim()).getHost();
		if (host == null) {
			return "";
		}
		String[] labels = host.split("\\.");
		if (labels.length <= 2) {
			return host;
		}
		return labels[labels.length - 2] + "." + labels[labels.length - 1];
	}
}

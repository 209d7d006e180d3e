package com.valnerio.helpdesk.mobile.application;

/**
 * 类名: EweiHelpHttpAddress
 * @description: 服务器地址。{userDomain} 由公司子域名替换（ValidateUtility.replaceUrlExpression），
 *               聊天地址的前缀后面接上 URLUtil.getTopUrl(请求地址)
 */
public class EweiHelpHttpAddress {

	/**
	 * 公司地址，例如 acme 得到 http://acme.helpdesk.example
	 */
	public static final String EWEI_HELP_HOST = "http://{userDomain}.helpdesk.example";

	/**
	 * 测试环境的公司地址，例如 acme 得到 http://acme.test.helpdesk.example
	 */
	public static final String EWEI_HELP_HOST_TEST = "http://{userDomain}.test.helpdesk.example";

	/**
	 * 聊天服务器前缀，接上顶级域名 helpdesk.example 得到 chat.helpdesk.example
	 */
	public static final String EWEI_HELP_CHAT_HOST = "chat.";

	/**
	 * 测试环境的聊天服务器前缀，得到 chat.test.helpdesk.example
	 */
	public static final String EWEI_HELP_CHAT_HOST_TEST = "chat.test.";

	/**
	 * true 时使用测试环境的地址（设置服务器页面里的手势切换）
	 */
	public static boolean isTestHost = false;
}

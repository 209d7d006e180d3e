/*
 * Stand-in for com.sina.weibo.sdk.exception.WeiboException (Weibo Android SDK 2.x, not served).
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}

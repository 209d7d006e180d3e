package com.ixrivia.network.core.callback;

/**
 * Http请求消息回调
 *
 */
public interface NetHttpRequestMessageCallBack {
	/**
	 * 请求开始Call
	 */
	void sendStartMessage();
	
	/**
	 * 请求完成Call
	 */
	void sendFinishMessage();
	
	/**
	 * 请求取消Call
	 */
	void sendCancelMessage();
	
	/**
	 * 请求失败Call
	 * @param e Exception信息
	 */
	void sendFailureMessage(Exception e);
	
	/**
	 * 重试连接
	 * @param retryNo	重试次数当前返回
	 */
	void sendRetryMessage(int retryNo);
}

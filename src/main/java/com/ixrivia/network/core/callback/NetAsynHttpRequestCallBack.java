package com.ixrivia.network.core.callback;

import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;

import org.apache.http.Header;

public interface NetAsynHttpRequestCallBack {
	/**
	 * Called only for responses with status below 300, before the body is parsed. The returned
	 * parameters pick the parse strategy; returning null makes the success data null.
	 */
	NetWorkAnalyticalParameters getAnalyticalParameters(String url);
	/**
	 * 网络http请求成功回调
	 * @param statusCode 	HTTP响应状态码
	 * @param analyticalParameters 	http响应解析参数
	 * @param headers 		HTTP消息头
	 * @param responseData	响应数据	（有可能此响应数据为空）
	 */
	void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object responseData);
	/**
	 * 网络http请求失败
	 * @param statusCode 	HTTP响应状态码	（有可能此code返回0，代表服务器未直接响应，有可能是在请求的link的上级节点中就已经被拦截）
	 * @param headers		HTTP消息头			（有可能此消息头无信息）
	 * @param responseBody	失败信息
	 * @param error			异常信息
	 */
	void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
	
}

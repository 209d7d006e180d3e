package com.ixrivia.network.core;

import android.content.Context;

import com.google.common.base.Strings;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.callback.NetHttpRequestMessageCallBack;
import com.ixrivia.network.core.http.entity.NetWorkRequestHandle;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;
import com.ixrivia.network.core.http.request.manager.NetAsynHttpRequest;
import com.ixrivia.network.core.utill.HttpUtill;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * The Apache HttpClient classes used here are deprecated on Android.
 */
@SuppressWarnings("deprecation")
public class NetWorkSendRequest {

	/**
	 * Read only by head, get and the params overload of delete. Post and put build their URI
	 * without this encoding.
	 */
	private boolean isUrlEncodingEnabled = true;
	private NetWorkHttpClient mHttpClient;
	private NetHttpRequestMessageCallBack mMessageCallBack;

	public NetWorkSendRequest(NetWorkHttpClient mHttpClient) {
		this.mHttpClient = mHttpClient;
	}

	public boolean isUrlEncodingEnabled() {
		return isUrlEncodingEnabled;
	}

	public void setURLEncodingEnabled(boolean isUrlEncodingEnabled) {
		this.isUrlEncodingEnabled = isUrlEncodingEnabled;
	}

	public void setmMessageCallBack(NetHttpRequestMessageCallBack mMessageCallBack) {
		this.mMessageCallBack = mMessageCallBack;
	}

	/**
	 * 请求的URL地址更改
	 * 
	 * @param host
	 */
	public void changeNetWorkHttpClintHost(String host) {
		// Relative URLs built after this call get the new host as prefix. Requests already built
		// keep the URI they were given.
		mHttpClient.setmNetWorkHttpClientHost(host);
	}

	/**
	 * 删除所有的请求头文件，与addHeader相对应
	 */
	public void removeAllHeaders() {
		mHttpClient.removeAllHeaders();
	}

	/**
	 * 添加请求头文件
	 * 
	 * @param header
	 * @param value
	 */
	public void addHeader(String header, String value) {
		mHttpClient.addHeader(header, value);
	}

	/**
	 * 删除请求头
	 * 
	 * @param header
	 */
	public void removeHeader(String header) {
		mHttpClient.removeHeader(header);
	}

	/**
	 * 组合获得网站的Url
	 * 
	 * @param shouldEncodeUrl
	 *            是否将URL中的空格编码
	 * @param url
	 *            请求的URL地址
	 * @param params
	 *            请求的参数信息
	 * @return
	 */
	private String getUrlWithQueryString(boolean shouldEncodeUrl,
			final String url, final NetWorkRequestParams params) {
		// A null url short-circuits to null, and no host prefix is applied in that case.
		if (url == null)
			return null;
		String oFinallyUrl = url;
		// Only spaces are encoded, so "/a b" becomes "/a%20b". Other reserved characters pass
		// through unchanged.
		if (shouldEncodeUrl)
			oFinallyUrl = url.replace(" ", "%20");
		if (params != null) {
			String oParams = params.getParamString();
			oParams = oParams.trim();
			// An empty or lone "?" parameter string adds nothing, so no dangling separator
			// appears.
			if (!oParams.equals("") && !oParams.equals("?")) {
				// Joins with & when the URL already has a query. For example, "/list?p=1" plus
				// "n=5" gives "/list?p=1&n=5".
				oFinallyUrl += oFinallyUrl.contains("?") ? "&" : "?";
				oFinallyUrl += oParams;
			}
		}
		// The host is prepended after the query is built, so the prefix check sees the full
		// relative URL.
		return getUrlWithPostQueryString(oFinallyUrl);
	}

	/**
	 * 将请求地址于提交地址整合
	 * 
	 * @param url
	 * @return
	 */
	private String getUrlWithPostQueryString(final String url) {
		if (!HttpUtill.determineWhetherLegitimateAddress(url)
				&& !Strings.isNullOrEmpty(mHttpClient.getmNetWorkHttpClientHost()))
			return mHttpClient.getmNetWorkHttpClientHost() + url;
		return url;
	}

	/**
	 * 将参数打包生成可用可发的命令
	 * 
	 * @param params
	 *            参数
	 * @return
	 */
	private HttpEntity paramsToEntity(NetWorkRequestParams params) {
		HttpEntity oEntity = null;
		try {
			// Null params and an IOException while building the entity both yield null, and the
			// request then goes out without a body.
			if (params != null)
				oEntity = params.getEntity();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return oEntity;
	}

	/**
	 * 请求发送实体请求
	 * 
	 * @param requestBase
	 * @param entity
	 * @return
	 */
	private HttpEntityEnclosingRequestBase addEntityToRequestBase(
			HttpEntityEnclosingRequestBase requestBase, HttpEntity entity) {
		// A null entity leaves the request without a body.
		if (entity != null)
			requestBase.setEntity(entity);
		return requestBase;
	}

	/**
	 * 创建一个新的响应网络异步
	 * 
	 * @param url
	 *            请求的URL地址
	 * @param client
	 *            客户端请求
	 * @param httpContext
	 *            Http请求携带的上下文参数
	 * @param uriRequest
	 *            uri请求
	 * @param contentType
	 *            发送内容类型
	 * @param requestCallBack
	 *            异步请求资源
	 * @param context
	 *            上下文参数
	 * @return
	 */
	protected NetAsynHttpRequest newAsyncHttpRequest(String url,
			DefaultHttpClient client, HttpContext httpContext,
			HttpUriRequest uriRequest, String contentType,
			NetAsynHttpRequestCallBack requestCallBack, Context context) {
		// contentType and context are not passed on. The method is protected, so a subclass can
		// return a different request object.
		return new NetAsynHttpRequest(client, httpContext, url, uriRequest,
				requestCallBack);
	}

	/**
	 * 发送请求响应的网络请求异步线程
	 * 
	 * @param url
	 *            请求的URL地址
	 * @param client
	 *            客户端请求
	 * @param httpContext
	 *            Http请求携带的上下文参数
	 * @param uriRequest
	 *            uri请求
	 * @param contentType
	 *            发送内容类型
	 * @param requestCallBack
	 *            异步请求资源
	 * @param context
	 *            上下文参数
	 * @return
	 */
	protected NetWorkRequestHandle sendRequest(String url,
			DefaultHttpClient client, HttpContext httpContext,
			HttpUriRequest uriRequest, String contentType,
			NetAsynHttpRequestCallBack requestCallBack, Context context) {
		// Both checks run before any header is set or anything is queued, so a rejected call
		// leaves nothing in the thread manager. The url argument is the caller's raw string, while
		// uriRequest already carries the composed URL.
		if (uriRequest == null) // 如果请求类为空，抛出请求类空的异常
			throw new IllegalArgumentException("HttpUriRequest must not be null");
		if (requestCallBack == null) // 如果请求回调类为空，抛出回调类空的异常
			throw new IllegalArgumentException("requestCallBack must not be null");
		// setHeader replaces any Content-Type already on the request. This includes one from a
		// headers array, because callers apply that array before calling here.
		if (contentType != null) // 如果发送内容的时候不为空，给请求加一个发送内容
			uriRequest.setHeader("Content-Type", contentType);
		// 创建一个新的网络异步请求
		NetAsynHttpRequest netAsynHttpRequest = newAsyncHttpRequest(url,
				client, httpContext, uriRequest, contentType, requestCallBack,
				context);
		// The message callback is attached before the request is handed to the thread manager.
		if (mMessageCallBack != null)
			netAsynHttpRequest.setmRequestMessageCallBack(mMessageCallBack);
		// 创建一个新的请求句柄
		NetWorkRequestHandle requestHandle = new NetWorkRequestHandle(netAsynHttpRequest);
		// 请求句柄传入异步线程保存
		mHttpClient.getmTheadManager().AddRequestForManager(netAsynHttpRequest,
				context, requestHandle);
		return requestHandle;
	}

	/**
	 * 提交网络请求的消息头请求
	 * 
	 * @param url
	 *            请求发送的URL
	 * @param requestCallBack
	 *            请求会掉的资源
	 * @return
	 */
	public NetWorkRequestHandle head(String url,
			NetAsynHttpRequestCallBack requestCallBack) {
		return head(null, url, null, requestCallBack);
	}

	/**
	 * 提交网络请求的消息头请求
	 * 
	 * @param url
	 *            请求发送的URL
	 * @param params
	 *            提交请求携带的参数
	 * @param requestCallBack
	 *            请求会掉的资源
	 * @return
	 */
	public NetWorkRequestHandle head(String url, NetWorkRequestParams params,
			NetAsynHttpRequestCallBack requestCallBack) {
		return head(null, url, params, requestCallBack);
	}

	/**
	 * 提交网络请求的消息头请求
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            请求发送的URL
	 * @param requestCallBack
	 *            请求会掉的资源
	 * @return
	 */
	public NetWorkRequestHandle head(Context context, String url,
			NetAsynHttpRequestCallBack requestCallBack) {
		return head(context, url, null, requestCallBack);
	}

	/**
	 * 提交网络请求的消息头请求
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            请求发送的URL
	 * @param params
	 *            提交请求携带的参数
	 * @param requestCallBack
	 *            请求会掉的资源
	 * @return
	 */
	public NetWorkRequestHandle head(Context context, String url,
			NetWorkRequestParams params, NetAsynHttpRequestCallBack requestCallBack) {
		// HEAD and GET carry params in the query string and pass no content type, so no
		// Content-Type header is added.
		return sendRequest(url, mHttpClient.getmHttpClient(),
				mHttpClient.getmHttpContext(), new HttpHead(
						getUrlWithQueryString(isUrlEncodingEnabled, url, params)),
				null, requestCallBack, context);
	}

	/**
	 * 发送请求为头部请求
	 * 
	 * @param context
	 * @param url
	 * @param headers
	 * @param params
	 * @param requestCallBack
	 * @return
	 */
	public NetWorkRequestHandle head(Context context, String url,
			Header[] headers, NetWorkRequestParams params,
			NetAsynHttpRequestCallBack requestCallBack) {
		HttpUriRequest request = new HttpHead(getUrlWithQueryString(
				isUrlEncodingEnabled, url, params));
		// setHeaders replaces every header on the request, not only those named in the array.
		if (headers != null)
			request.setHeaders(headers);
		return sendRequest(url, mHttpClient.getmHttpClient(),
				mHttpClient.getmHttpContext(), request, null, requestCallBack,
				context);
	}

	/**
	 * 请求为请求数据
	 * 
	 * @param url
	 * @param requestCallBack
	 * @return
	 */
	public NetWorkRequestHandle get(String url,
			NetAsynHttpRequestCallBack requestCallBack) {
		return get(null, url, null, requestCallBack);
	}

	/**
	 * 请求为请求数据
	 * 
	 * @param url
	 * @param params
	 * @param requestCallBack
	 * @return
	 */
	public NetWorkRequestHandle get(String url, NetWorkRequestParams params,
			NetAsynHttpRequestCallBack requestCallBack) {
		return get(null, url, params, requestCallBack);
	}

	/**
	 * 请求为请求数据
	 * 
	 * @param context
	 * @param url
	 * @param requestCallBack
	 * @return
	 */
	public NetWorkRequestHandle get(Context context, String url,
			NetAsynHttpRequestCallBack requestCallBack) {
		return get(context, url, null, requestCallBack);
	}

	/**
	 * 请求为请求数据
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param requestCallBack
	 * @return
	 */
	public NetWorkRequestHandle get(Context context, String url,
			NetWorkRequestParams params, NetAsynHttpRequestCallBack requestCallBack) {
		return sendRequest(url, mHttpClient.getmHttpClient(),
				mHttpClient.getmHttpContext(), new HttpGet(
						getUrlWithQueryString(isUrlEncodingEnabled, url, params)),
				null, requestCallBack, context);
	}

	/**
	 * 发送请求为get请求数据
	 * 
	 * @param context
	 * @param url
	 * @param headers
	 * @param params
	 * @param requestCallBack
	 * @return
	 */
	public NetWorkRequestHandle get(Context context, String url,
			Header[] headers, NetWorkRequestParams params,
			NetAsynHttpRequestCallBack requestCallBack) {
		HttpUriRequest request = new HttpGet(getUrlWithQueryString(
				isUrlEncodingEnabled, url, params));
		if (headers != null)
			request.setHeaders(headers);
		return sendRequest(url, mHttpClient.getmHttpClient(),
				mHttpClient.getmHttpContext(), request, null, requestCallBack,
				context);
	}

	/**
	 * 发送请求为Post请求数据
	 * 
	 * @param url
	 * @param requestCallBack
	 * @return
	 */
	public NetWorkRequestHandle post(String url,
			NetAsynHttpRequestCallBack requestCallBack) {
		return post(null, url, null, requestCallBack);
	}

	/**
	 * 发送请求为Post请求数据
	 * 
	 * @param url
	 * @param params
	 * @param requestCallBack
	 * @return
	 */
	public NetWorkRequestHandle post(String url, NetWorkRequestParams params,
			NetAsynHttpRequestCallBack requestCallBack) {
		return post(null, url, params, requestCallBack);
	}

	/**
	 * 发送请求为Post请求数据
	 * 
	 * @param contex
	 * @param url
	 * @param params
	 * @param requestCallBack
	 * @return
	 */
	public NetWorkRequestHandle post(Context contex, String url,
			NetWorkRequestParams params, NetAsynHttpRequestCallBack requestCallBack) {
		// Params go in the body, not the URL. Null params or a failed entity build sends a POST
		// with no body.
		return post(contex, url, paramsToEntity(params), null, requestCallBack);
	}

	/**
	 * 发送请求为Post请求数据
	 * 
	 * @param contex
	 * @param url
	 * @param entity
	 * @param contentType
	 * @param requestCallBack
	 * @return
	 */
	public NetWorkRequestHandle post(Context contex, String url,
			HttpEntity entity, String contentType,
			NetAsynHttpRequestCallBack requestCallBack) {
		// URI.create throws IllegalArgumentException on an unencoded space, and no space encoding
		// is done on this path. normalize() removes "." segments and resolves "..".
		return sendRequest(
				url,
				mHttpClient.getmHttpClient(),
				mHttpClient.getmHttpContext(),
				addEntityToRequestBase(
						new HttpPost(URI.create(getUrlWithPostQueryString(url))
								.normalize()), entity), contentType,
				requestCallBack, contex);
	}

	/**
	 * 发送请求为Post请求数据
	 * 
	 * @param context
	 * @param url
	 * @param headers
	 * @param params
	 * @param contentType
	 * @param requestCallBack
	 * @return
	 */
	public NetWorkRequestHandle post(Context context, String url,
			Header[] headers, NetWorkRequestParams params, String contentType,
			NetAsynHttpRequestCallBack requestCallBack) {
		HttpEntityEnclosingRequestBase request = new HttpPost(
				URI.create(getUrlWithPostQueryString(url)).normalize());
		// setHeaders below replaces all headers, and contentType is applied afterwards in
		// sendRequest, so it overrides any Content-Type from the array.
		if (params != null)
			request.setEntity(paramsToEntity(params));
		if (headers != null)
			request.setHeaders(headers);
		return sendRequest(url, mHttpClient.getmHttpClient(),
				mHttpClient.getmHttpContext(), request, contentType,
				requestCallBack, context);
	}

	/**
	 * 发送请求为Post请求数据
	 * 
	 * @param context
	 * @param url
	 * @param headers
	 * @param entity
	 * @param contentType
	 * @param requestCallBack
	 * @return
	 */
	public NetWorkRequestHandle post(Context context, String url,
			Header[] headers, HttpEntity entity, String contentType,
			NetAsynHttpRequestCallBack requestCallBack) {
		HttpEntityEnclosingRequestBase request = addEntityToRequestBase(
				new HttpPost(
						URI.create(getUrlWithPostQueryString(url)).normalize()),
				entity);
		if (headers != null)
			request.setHeaders(headers);
		return sendRequest(url, mHttpClient.getmHttpClient(),
				mHttpClient.getmHttpContext(), request, contentType,
				requestCallBack, context);
	}

	/**
	 * 发送请求为Put请求数据
	 * 
	 * @param url
	 * @param requestCallBack
	 * @return
	 */
	public NetWorkRequestHandle put(String url,
			NetAsynHttpRequestCallBack requestCallBack) {
		return put(null, url, null, requestCallBack);
	}

	/**
	 * 发送请求为Put请求数据
	 * 
	 * @param url
	 * @param params
	 * @param requestCallBack
	 * @return
	 */
	public NetWorkRequestHandle put(String url, NetWorkRequestParams params,
			NetAsynHttpRequestCallBack requestCallBack) {
		return put(null, url, params, requestCallBack);
	}

	/**
	 * 发送请求为Put请求数据
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param requestCallBack
	 * @return
	 */
	public NetWorkRequestHandle put(Context context, String url,
			NetWorkRequestParams params, NetAsynHttpRequestCallBack requestCallBack) {
		// As with post, params become the body, and a null entity sends a PUT with no body.
		return put(context, url, paramsToEntity(params), null, requestCallBack);
	}

	/**
	 * 发送请求为Put请求数据
	 * 
	 * @param context
	 * @param url
	 * @param entity
	 * @param contentType
	 * @param requestCallBack
	 * @return
	 */
	public NetWorkRequestHandle put(Context context, String url,
			HttpEntity entity, String contentType,
			NetAsynHttpRequestCallBack requestCallBack) {
		// Same URI rules as post: the host prefix is applied, but spaces are not encoded before
		// URI.create.
		return sendRequest(url, mHttpClient.getmHttpClient(),
				mHttpClient.getmHttpContext(), addEntityToRequestBase(
						new HttpPut(URI
								.create(getUrlWithPostQueryString(url))
								.normalize()), entity), contentType,
				requestCallBack, context);
	}

	/**
	 * 发送请求为Put请求数据
	 * 
	 * @param context
	 * @param url
	 * @param headers
	 * @param entity
	 * @param contentType
	 * @param requestCallBack
	 * @return
	 */
	public NetWorkRequestHandle put(Context context, String url,
			Header[] headers, HttpEntity entity, String contentType,
			NetAsynHttpRequestCallBack requestCallBack) {
		// The entity is attached first. setHeaders then replaces all headers, and contentType is
		// applied last in sendRequest.
		HttpEntityEnclosingRequestBase request = addEntityToRequestBase(
				new HttpPut(
						URI.create(getUrlWithPostQueryString(url)).normalize()),
				entity);
		if (headers != null)
			request.setHeaders(headers);
		return sendRequest(url, mHttpClient.getmHttpClient(),
				mHttpClient.getmHttpContext(), request, contentType,
				requestCallBack, context);
	}

	/**
	 * 发送请求为删除资源请求
	 * 
	 * @param url
	 * @param requestCallBack
	 * @return
	 */
	public NetWorkRequestHandle delete(String url,
			NetAsynHttpRequestCallBack requestCallBack) {
		return delete(null, url, requestCallBack);
	}

	/**
	 * 发送请求为删除资源请求
	 * 
	 * @param context
	 * @param url
	 * @param requestCallBack
	 * @return
	 */
	public NetWorkRequestHandle delete(Context context, String url,
			NetAsynHttpRequestCallBack requestCallBack) {
		// url is used exactly as given, with neither the host prefix nor space encoding applied.
		HttpDelete delete = new HttpDelete(URI.create(url).normalize());
		return sendRequest(url, mHttpClient.getmHttpClient(),
				mHttpClient.getmHttpContext(), delete, null, requestCallBack,
				context);
	}

	/**
	 * 发送请求为删除资源请求
	 * 
	 * @param context
	 * @param url
	 * @param headers
	 * @param requestCallBack
	 * @return
	 */
	public NetWorkRequestHandle delete(Context context, String url,
			Header[] headers, NetAsynHttpRequestCallBack requestCallBack) {
		// As above, the url is used as given, without the host prefix or space encoding.
		final HttpDelete delete = new HttpDelete(URI.create(url).normalize());
		if (headers != null)
			delete.setHeaders(headers);
		return sendRequest(url, mHttpClient.getmHttpClient(),
				mHttpClient.getmHttpContext(), delete, null, requestCallBack,
				context);
	}

	/**
	 * 发送请求为删除资源请求
	 * 
	 * @param context
	 * @param url
	 * @param headers
	 * @param params
	 * @param requestCallBack
	 * @return
	 */
	public NetWorkRequestHandle delete(Context context, String url,
			Header[] headers, NetWorkRequestParams params,
			NetAsynHttpRequestCallBack requestCallBack) {
		// This overload applies the host prefix, space encoding and query-string params, unlike
		// the other two delete overloads.
		final HttpDelete delete = new HttpDelete(getUrlWithQueryString(
				isUrlEncodingEnabled, url, params));
		if (headers != null)
			delete.setHeaders(headers);
		return sendRequest(url, mHttpClient.getmHttpClient(),
				mHttpClient.getmHttpContext(), delete, null, requestCallBack,
				context);
	}

}

package com.ixrivia.network.core.http.request.manager;

import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.callback.NetHttpRequestMessageCallBack;
import com.ixrivia.network.core.http.response.NETWorkHttpResponseHandler;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 异步网络请求：在线程池的子线程中执行一个http请求，把响应交给 NETWorkHttpResponseHandler
 * 解析后回调到主线程；连接失败等未得到响应的情况以状态码0回调失败。
 */
public class NetAsynHttpRequest implements Runnable {
	private final DefaultHttpClient mHttpClient;
	private final HttpContext mHttpContext;
	private final String mUrl;
	private final HttpUriRequest mUriRequest;
	private final NetAsynHttpRequestCallBack mRequestCallBack;
	/** 请求开始、完成、取消、失败的消息回调（可选），在子线程中执行 */
	private NetHttpRequestMessageCallBack mRequestMessageCallBack;
	private volatile boolean isCancelled;
	private volatile boolean isFinished;
	private boolean isCancelNotified;

	/**
	 * @param client 客户端
	 * @param context 共用的请求上下文
	 * @param url 调用者给出的请求地址（回调解析参数时使用）
	 * @param uriRequest 已拼好完整地址的请求
	 * @param requestCallBack 请求回调
	 */
	public NetAsynHttpRequest(DefaultHttpClient client, HttpContext context, String url,
			HttpUriRequest uriRequest, NetAsynHttpRequestCallBack requestCallBack) {
		this.mHttpClient = client;
		this.mHttpContext = context;
		this.mUrl = url;
		this.mUriRequest = uriRequest;
		this.mRequestCallBack = requestCallBack;
	}

	public void setmRequestMessageCallBack(NetHttpRequestMessageCallBack requestMessageCallBack) {
		this.mRequestMessageCallBack = requestMessageCallBack;
	}

	@Override
	public void run() {
		if (isCancelled())
			return;
		if (mRequestMessageCallBack != null)
			mRequestMessageCallBack.sendStartMessage();
		try {
			// A child context per request: the shared one keeps what all requests share (the
			// cookie store), while each execution writes its own route and connection here.
			HttpResponse response = mHttpClient.execute(mUriRequest, new BasicHttpContext(mHttpContext));
			if (!isCancelled())
				new NETWorkHttpResponseHandler(mUrl, response, mRequestCallBack).sendHttpResponseHandler();
			else if (response.getEntity() != null)
				response.getEntity().consumeContent();
		} catch (IOException | RuntimeException e) {
			// A runtime failure (for example a relative URL with no host) is reported as well, since
			// the thread pool would otherwise swallow it and the caller would wait forever.
			if (!isCancelled()) {
				if (mRequestMessageCallBack != null)
					mRequestMessageCallBack.sendFailureMessage(e);
				// Status 0: the server gave no response.
				new NETWorkHttpResponseHandler(mUrl, null, mRequestCallBack).sendFailureMessage(0, null, null, e);
			}
		} finally {
			isFinished = true;
		}
		if (!isCancelled() && mRequestMessageCallBack != null)
			mRequestMessageCallBack.sendFinishMessage();
	}

	/**
	 * 取消请求
	 * @param mayInterruptIfRunning 为true时中断正在进行的连接
	 * @return 已完成的请求返回false，否则返回true
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		if (isFinished)
			return false;
		isCancelled = true;
		if (mayInterruptIfRunning)
			mUriRequest.abort();
		synchronized (this) {
			if (mRequestMessageCallBack != null && !isCancelNotified) {
				isCancelNotified = true;
				mRequestMessageCallBack.sendCancelMessage();
			}
		}
		return true;
	}

	public boolean isDone() {
		return isCancelled() || isFinished;
	}

	public boolean isCancelled() {
		return isCancelled;
	}
}

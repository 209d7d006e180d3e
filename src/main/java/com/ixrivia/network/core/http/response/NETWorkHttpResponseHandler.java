/*
 * Turns one HttpResponse into a success or failure call on a NetAsynHttpRequestCallBack.
 * sendHttpResponseHandler reads the status line, picks failure or success, and for success lets
 * resolutionPolicy read the body in the way the callback's parameters ask. Each result is packed
 * into an Object array inside a Message. sendMessage either handles that message at once on the
 * current thread (synchronous mode) or posts it to a Handler on the main looper. handleMessage
 * then unpacks the array and calls the callback.
 */
package com.ixrivia.network.core.http.response;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.common.base.Optional;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

public class NETWorkHttpResponseHandler {
	private static final String LOG_TAG = "NETWorkHttpResponseHandler";

	protected static final int SUCCESS_MESSAGE = 0; //请求成功
	protected static final int FAILURE_MESSAGE = 1; //请求失败

	private HttpResponse mResponse;
	private NetAsynHttpRequestCallBack mRequestCallBack;
	private NetWorkAnalyticalParameters mAnalyticalParameters;
	private String mUrl;

	Looper mainLooper = Looper.getMainLooper();

	// avoid passing the message between threads when its not needed
	private boolean useSynchronousMode;

	/**
	 * Messages posted here run on the main thread, so callback methods run there in asynchronous
	 * mode whichever thread built the response.
	 */
	Handler handler = new Handler(mainLooper) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NETWorkHttpResponseHandler.this.handleMessage(msg); //在主线程中分发消息，回调客户端
		}
	};
	
	public NETWorkHttpResponseHandler(String url , HttpResponse response, NetAsynHttpRequestCallBack callBack) {
		this.mUrl = url;
		this.mResponse = response;
		this.mRequestCallBack = callBack;
		// Asynchronous mode is the default; setUseSynchronousMode still switches to synchronous
		// when no main looper is found.
		setUseSynchronousMode(false);
	}

	public boolean getUseSynchronousMode() {
		return useSynchronousMode;
	}

	/*
	 * 默认情况下,异步模式下使用时，响应handler方法会调用UI线程上设置消息循环。 在同步模式下，响应的所有回调方法将使用调用callee的线程执行
	 */
	public void setUseSynchronousMode(boolean sync) {
		// A looper must be prepared before setting asynchronous mode.
		if (!sync && Looper.getMainLooper() == null) {
			sync = true;
			Log.w(LOG_TAG,"Current thread has not called Looper.prepare(). Forcing synchronous mode.");
		}

		useSynchronousMode = sync;
	}

	public void setCharset(final String charset) {
		// The charset is kept in a static field of NetWorkHttpConstant, so setting it affects
		// every handler instance, not only this one.
		NetWorkHttpConstant.responseCharset = charset;
	}

	public String getCharset() {
		return (NetWorkHttpConstant.responseCharset == null) ? "UTF-8" : NetWorkHttpConstant.responseCharset;
	}
	
	public void sendHttpResponseHandler(){
		
		// The thread is checked before and after wrapping the response; if it is interrupted at
		// either check, no callback is sent at all.
		if (!Thread.currentThread().isInterrupted()) {
			StatusLine status = mResponse.getStatusLine();  //获得http状态行
			INETWorkHttpResponseHandlerData responseHandlerData = new NETWorkHttpResponseHandlerData(mUrl , mResponse);
			if (!Thread.currentThread().isInterrupted()) { //1.300代表请求重定向 2.300重定向给出的URI(响应头中Location字段)无效
				// Every code from 300 up fails; for example a 404 sends failure with code 404, all
				// headers, the body bytes and an HttpResponseException carrying the reason phrase.
				if (status.getStatusCode() >= 300){
					sendFailureMessage(status.getStatusCode(), mResponse.getAllHeaders(), responseHandlerData.getByteHttpResponseHandlerData(), new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
				}else{
					if (mRequestCallBack != null) {
						// This must run before resolutionPolicy below, which reads
						// mAnalyticalParameters; with no callback the field stays null and the
						// parsed data is null.
						mAnalyticalParameters = mRequestCallBack.getAnalyticalParameters(mUrl);
					}
					sendSuccessMessage(status.getStatusCode(), mAnalyticalParameters, mResponse.getAllHeaders(), resolutionPolicy(responseHandlerData));
				}
				
			}
		}
		
	}
	
	/**
	 * 按解析策略解析http响应数据
	 * @param mRequestHandlerData 响应数据处理对象
	 * @return 解析后的数据，无回调或无解析参数时为null
	 */
	public Object resolutionPolicy(INETWorkHttpResponseHandlerData mRequestHandlerData) {
		Object analysisData = null;
		// Both a callback and parsing parameters are needed; otherwise null is returned without
		// reading the body.
		if(Optional.fromNullable(mRequestCallBack).isPresent() && Optional.fromNullable(mAnalyticalParameters).isPresent()) { //判断解析策略是否存在，是否存在客户端回调对象
			switch (this.mAnalyticalParameters.getResolutionPolicy()) {
			case DEFAULTRESOLUTION:
				analysisData = mRequestHandlerData.getTextHttpResponseHandlerData();
				break;
			case JSONPARSING:
				analysisData = mRequestHandlerData.getBaseJsonHttpResponseHandlerData();
				break;
			case FILEPARSING:
				// File given, no callback: save into that file. File and callback: save with
				// progress reports. No file: only the Context is passed, and any callback is
				// ignored.
				if(Optional.fromNullable(mAnalyticalParameters.getFile()).isPresent() &&
						!Optional.fromNullable(mAnalyticalParameters.getCallBack()).isPresent()) {
					analysisData = mRequestHandlerData.getFileHttpResponseHandlerData(mAnalyticalParameters.getContext(), mAnalyticalParameters.getFile());
				}else if(Optional.fromNullable(mAnalyticalParameters.getFile()).isPresent() &&
						Optional.fromNullable(mAnalyticalParameters.getCallBack()).isPresent()) {
					analysisData = mRequestHandlerData.getFileHttpResponseHandlerData(mAnalyticalParameters.getContext(), mAnalyticalParameters.getFile(), mAnalyticalParameters.getCallBack());
				}else{
					analysisData = mRequestHandlerData.getFileHttpResponseHandlerData(mAnalyticalParameters.getContext());
				}
				break;
			default:
				break;
			}
		}
		
		return analysisData;
	}
	
	protected void handleMessage(Message msg) {
		Object[] response;
		switch (msg.what) {
			case SUCCESS_MESSAGE:
				response = (Object[]) msg.obj;
				// Array order is status code, parameters, headers, data, matching
				// sendSuccessMessage; a short array or missing callback is only logged.
				if (response != null && mRequestCallBack != null && response.length >= 4) {
					mRequestCallBack.sendSuccessMessage((Integer)response[0], (NetWorkAnalyticalParameters)response[1], (Header[])response[2], response[3]);
				} else {
					Log.e(LOG_TAG, "SUCCESS_MESSAGE didn't got enough params");
				}
				break;
			case FAILURE_MESSAGE:
				response = (Object[]) msg.obj;
				if (response != null && mRequestCallBack != null && response.length >= 4) {
					// Array order here is status code, headers, body bytes, error, matching
					// sendFailureMessage.
					mRequestCallBack.sendFailureMessage((Integer)response[0], (Header[])response[1], (byte[])response[2], (Throwable)response[3]);
				} else {
					Log.e(LOG_TAG, "FAILURE_MESSAGE didn't got enough params");
				}
				break;
		}
	}
	
	protected Message obtainMessage(int responseMessageId, Object responseMessageData) {
		Message msg = null;
		// Without a handler the message gets no target; sendMessage then handles it directly, so
		// it is never posted.
		if(handler == null) {
			msg = Message.obtain();
			if(msg != null) {
				msg.what = responseMessageId; 
				msg.obj = responseMessageData; 
			}
		} else {
			msg = Message.obtain(handler, responseMessageId, responseMessageData);
		}
		return msg;
	}

	public final void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object responseData) {
		// The status code is boxed so it fits the Object array read back by handleMessage.
		sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] { Integer.valueOf(statusCode), analyticalParameters, headers, responseData }));
	}

	public final void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { Integer.valueOf(statusCode), headers, responseBody, error }));
	}
	
	protected void sendMessage(Message msg) {
		// If the current thread is interrupted in asynchronous mode, the message is dropped and
		// the callback is never called.
		if (getUseSynchronousMode() || handler == null) {
			handleMessage(msg);
		} else if (!Thread.currentThread().isInterrupted()) {
			handler.sendMessage(msg);
		}
	}

}

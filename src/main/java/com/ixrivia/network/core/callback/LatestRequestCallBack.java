package com.ixrivia.network.core.callback;

import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;

import org.apache.http.Header;

/**
 * Hands on to a callback only the answer to the newest request sent through it. Requests run on
 * a thread pool, so answers can arrive out of order; a late answer to an earlier request, for
 * example for older search text, is dropped.
 */
public class LatestRequestCallBack {
	private final NetAsynHttpRequestCallBack mCallBack;
	private int mRequestSeq;

	public LatestRequestCallBack(NetAsynHttpRequestCallBack callBack) {
		this.mCallBack = callBack;
	}

	/**
	 * The callback to pass with a new request. From then on, the callbacks of earlier requests
	 * hand nothing on.
	 */
	public NetAsynHttpRequestCallBack next() {
		final int seq = ++mRequestSeq;
		return new NetAsynHttpRequestCallBack() {
			@Override
			public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
				return mCallBack.getAnalyticalParameters(url);
			}

			@Override
			public void sendSuccessMessage(int statusCode,
					NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object responseData) {
				if (seq == mRequestSeq) {
					mCallBack.sendSuccessMessage(statusCode, analyticalParameters, headers, responseData);
				}
			}

			@Override
			public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (seq == mRequestSeq) {
					mCallBack.sendFailureMessage(statusCode, headers, responseBody, error);
				}
			}
		};
	}
}

/*
 * Declares accessors for one response: its URL, its body as bytes, as text, as a general Object,
 * or as a File built with a Context, optionally into a given File and with a download progress
 * callback.
 */
package com.ixrivia.network.core.http.response;

import android.content.Context;

import com.ixrivia.network.core.callback.NETWorkDownloadFileMessageCallBack;

import java.io.File;

/**
 *此接口用来解析http回调处理信息，例如text、json等 
 */
public interface INETWorkHttpResponseHandlerData {
	String getHttpRequestUrl();

	byte[] getByteHttpResponseHandlerData();

	String getTextHttpResponseHandlerData();

	Object getBaseJsonHttpResponseHandlerData();
	
	File getFileHttpResponseHandlerData(Context context);

	File getFileHttpResponseHandlerData(Context context, File file);

	File getFileHttpResponseHandlerData(Context context, File file, NETWorkDownloadFileMessageCallBack callBack);

}

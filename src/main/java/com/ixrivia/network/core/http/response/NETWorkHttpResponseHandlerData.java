/*
 * Wraps one HTTP response with its request URL and reads the body as bytes, text, JSON or a file.
 * The bytes are read once and cached, and the text and JSON forms are built from that cache, so
 * they can be asked for repeatedly. The file forms read the entity stream directly and bypass the
 * cache. Every failure is logged and returned as null rather than thrown.
 */
package com.ixrivia.network.core.http.response;

import android.content.Context;
import android.util.Log;

import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NETWorkDownloadFileMessageCallBack;
import com.ixrivia.network.core.http.response.data.analysis.BaseJsonHttpResponseHandler;
import com.ixrivia.network.core.utill.HttpUtill;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * http响应数据：按字节、文本、JSON或文件读出响应体。响应体只能读一次，字节形式读出后缓存，
 * 文本与JSON都由缓存的字节得来；文件形式直接把响应流写入文件。
 */
public class NETWorkHttpResponseHandlerData implements INETWorkHttpResponseHandlerData {
	private static final String LOG_TAG = "NETWorkHttpResponseHandlerData";

	private final String mUrl;
	private final HttpResponse mResponse;
	/** 已读出的响应体 */
	private byte[] mResponseBytes;

	public NETWorkHttpResponseHandlerData(String url, HttpResponse response) {
		this.mUrl = url;
		this.mResponse = response;
	}

	@Override
	public String getHttpRequestUrl() {
		return mUrl;
	}

	/**
	 * @return 响应体字节，无响应体或读取失败时为null
	 */
	@Override
	public byte[] getByteHttpResponseHandlerData() {
		HttpEntity entity = mResponse.getEntity();
		// Only a successful read fills the cache; after a failed read it stays null and a later
		// call tries the entity again.
		if (mResponseBytes == null && entity != null) {
			try {
				mResponseBytes = EntityUtils.toByteArray(entity);
			} catch (IOException e) {
				Log.e(LOG_TAG, "read response body failed: " + mUrl, e);
			}
		}
		return mResponseBytes;
	}

	/**
	 * @return 按 NetWorkHttpConstant.responseCharset（默认UTF-8）解码的响应文本
	 */
	@Override
	public String getTextHttpResponseHandlerData() {
		byte[] bytes = getByteHttpResponseHandlerData();
		if (bytes == null)
			return null;
		// A null responseCharset falls back to DEFAULT_CHARSET; the field is read on each call, so
		// a change applies to later reads.
		String charset = NetWorkHttpConstant.responseCharset == null ? NetWorkHttpConstant.DEFAULT_CHARSET
				: NetWorkHttpConstant.responseCharset;
		try {
			return new String(bytes, charset);
		} catch (UnsupportedEncodingException e) {
			Log.e(LOG_TAG, "unsupported charset " + charset, e);
			return null;
		}
	}

	/**
	 * @return JSONObject或JSONArray；不是JSON的文本原样返回；JSON格式错误时为null
	 */
	@Override
	public Object getBaseJsonHttpResponseHandlerData() {
		try {
			// Only JSONException is caught here; the parser decides whether the text becomes an
			// object, an array or stays plain text.
			return new BaseJsonHttpResponseHandler(getTextHttpResponseHandlerData()).getParseJsonData();
		} catch (JSONException e) {
			Log.e(LOG_TAG, "parse json response failed: " + mUrl, e);
			return null;
		}
	}

	/**
	 * 保存到缓存目录下的临时文件
	 */
	@Override
	public File getFileHttpResponseHandlerData(Context context) {
		try {
			// Each call creates a new file with prefix temp_ and suffix _handled in the app cache
			// directory; nothing here deletes it.
			return getFileHttpResponseHandlerData(context,
					File.createTempFile("temp_", "_handled", context.getCacheDir()), null);
		} catch (IOException e) {
			Log.e(LOG_TAG, "cannot create temp file", e);
			return null;
		}
	}

	@Override
	public File getFileHttpResponseHandlerData(Context context, File file) {
		return getFileHttpResponseHandlerData(context, file, null);
	}

	/**
	 * 把响应体写入文件，每写一块回调一次下载进度（总大小未知时为-1）
	 * @return 写好的文件，无响应体或写入失败时为null
	 */
	@Override
	public File getFileHttpResponseHandlerData(Context context, File file,
			NETWorkDownloadFileMessageCallBack callBack) {
		HttpEntity entity = mResponse.getEntity();
		if (entity == null)
			return null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			// The length is -1 when unknown, and that value reaches the callback as the total.
			int total = (int) entity.getContentLength();
			inputStream = entity.getContent();
			outputStream = new FileOutputStream(file);
			byte[] buffer = new byte[NetWorkHttpConstant.HTTP_DEFAULT_SOCKET_BUFFER_SIZE];
			int current = 0;
			int length;
			// read may return fewer bytes than the buffer holds, so progress comes once per read,
			// not once per full buffer.
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
				current += length;
				if (callBack != null)
					callBack.sendProgressMessage(current, total);
			}
			outputStream.flush();
			return file;
		} catch (IOException e) {
			Log.e(LOG_TAG, "save response to " + file + " failed", e);
			return null;
		} finally {
			// Both streams are closed on success and on failure; after a failed write the partly
			// written file stays on disk.
			HttpUtill.silentCloseInputStream(inputStream);
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					Log.w(LOG_TAG, "cannot close " + file, e);
				}
			}
		}
	}
}

/*
 * Collects request parameters in insertion order, text values in one map and files in another, and
 * turns them into a query string or a request body. Without files, getEntity returns a URL-encoded
 * form entity from the text values; with any file, it builds a multipart body in which each text
 * value is a text part and each file a binary part named after the file. When an upload callback
 * is set, either kind of body is wrapped so that each write to the connection reports the running
 * byte count. The JSON flag only changes the content type of text parts, and only in the multipart
 * case.
 */
package com.ixrivia.network.core.http.entity;

import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NETWorkUploadFileMessageCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数：普通键值对按表单（application/x-www-form-urlencoded）发送，GET/HEAD/DELETE
 * 时拼在地址后面；含文件时整体按 multipart/form-data 发送，可监听上传进度。
 * 
 * 简单调用方法实例:
 * <pre>
 * 
 *      NetWorkRequestParams params = new NetWorkRequestParams("_page", 1, "_count", "20");
 *      params.put("comment", json); // 已是JSON文本的值
 *      params.setUseExistingJsonStreamer(true);
 * 
 * </pre>
 */
public class NetWorkRequestParams {

	/** 普通参数（按放入顺序） */
	private final Map<String, String> mUrlParams = new LinkedHashMap<String, String>();
	/** 文件参数（按放入顺序） */
	private final Map<String, File> mFileParams = new LinkedHashMap<String, File>();
	/** 参数值已是JSON文本 */
	private boolean mUseExistingJsonStreamer;
	/** 文件上传进度回调（可选） */
	private NETWorkUploadFileMessageCallBack mUploadFileProgressCallBack;

	public NetWorkRequestParams() {
	}

	/**
	 * 按 键,值,键,值... 的顺序构造参数，值按 String.valueOf 转为文本
	 * @param keysAndValues 键值对，个数必须为偶数
	 */
	public NetWorkRequestParams(Object... keysAndValues) {
		// An odd count would leave a key without a value, so the call is rejected before anything
		// is stored; for example ("_page", 1, "_count") throws.
		if (keysAndValues.length % 2 != 0)
			throw new IllegalArgumentException("Supplied arguments must be even");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			// Values go through put(String, Object), so a null value is skipped; a null key is
			// turned into the text "null" by String.valueOf.
			put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
		}
	}

	/**
	 * 添加文本参数，键或值为null时忽略
	 * @param key 参数名
	 * @param value 参数值
	 */
	public void put(String key, String value) {
		// Putting an existing key replaces its value but keeps its first position in the order.
		if (key != null && value != null)
			mUrlParams.put(key, value);
	}

	/**
	 * 添加参数（Integer、Boolean等），按 String.valueOf 转为文本，值为null时忽略
	 * @param key 参数名
	 * @param value 参数值
	 */
	public void put(String key, Object value) {
		// For example put("_page", 1) stores "1".
		if (value != null)
			put(key, String.valueOf(value));
	}

	/**
	 * 添加上传文件，含文件的参数按 multipart/form-data 发送
	 * @param key 参数名
	 * @param file 文件
	 * @throws FileNotFoundException 文件为null或不存在
	 */
	public void put(String key, File file) throws FileNotFoundException {
		// The file is checked before the key, so a missing file throws even with a null key, while
		// an existing file with a null key is not stored.
		if (file == null || !file.exists())
			throw new FileNotFoundException();
		if (key != null)
			mFileParams.put(key, file);
	}

	/**
	 * 参数值已是序列化好的JSON文本（例如 comment、Ticket、requestBody）。这些值按原样
	 * 作为同名表单字段发送，服务端按表单参数读出后再自行解析JSON。
	 * @param useExistingJsonStreamer 参数值是否已是JSON文本
	 */
	public void setUseExistingJsonStreamer(boolean useExistingJsonStreamer) {
		this.mUseExistingJsonStreamer = useExistingJsonStreamer;
	}

	/**
	 * 设置文件上传进度回调，回调在发送请求的子线程中执行
	 * @param callBack 上传进度回调
	 */
	public void setUploadFileProgressCallBack(NETWorkUploadFileMessageCallBack callBack) {
		this.mUploadFileProgressCallBack = callBack;
	}

	/**
	 * 获得URL编码后的参数串（不含文件参数），例如 _page=1&_count=20
	 * @return 参数串
	 */
	public String getParamString() {
		// Only the text map is encoded, so files never appear here; an empty map gives an empty
		// string.
		return URLEncodedUtils.format(getParamsList(), NetWorkHttpConstant.DEFAULT_CHARSET);
	}

	/**
	 * 获得请求实体：无文件时为表单实体，有文件时为 multipart 实体；设置了进度回调时
	 * 写出过程中会回调已发送的字节数
	 * @return 请求实体
	 * @throws IOException IO异常
	 */
	public HttpEntity getEntity() throws IOException {
		HttpEntity entity;
		// A single file switches the whole body to multipart.
		if (mFileParams.isEmpty()) {
			// Already-JSON values and plain values alike are sent unchanged as form fields.
			entity = new UrlEncodedFormEntity(getParamsList(), NetWorkHttpConstant.DEFAULT_CHARSET);
		} else {
			Charset charset = Charset.forName(NetWorkHttpConstant.DEFAULT_CHARSET);
			MultipartEntityBuilder builder = MultipartEntityBuilder.create()
					.setMode(HttpMultipartMode.RFC6532).setCharset(charset);
			// With the JSON flag each text part is labelled application/json, otherwise text/plain
			// in the default charset.
			ContentType textType = mUseExistingJsonStreamer ? ContentType.APPLICATION_JSON
					: ContentType.create("text/plain", charset);
			for (Map.Entry<String, String> param : mUrlParams.entrySet()) {
				builder.addTextBody(param.getKey(), param.getValue(), textType);
			}
			for (Map.Entry<String, File> param : mFileParams.entrySet()) {
				File file = param.getValue();
				// File parts go out as application/octet-stream with the file's own name as the
				// filename.
				builder.addPart(param.getKey(), new FileBody(file, ContentType.DEFAULT_BINARY, file.getName()));
			}
			entity = builder.build();
		}
		// Both form and multipart bodies are wrapped, so progress is reported even when no file is
		// sent.
		if (mUploadFileProgressCallBack != null)
			entity = new NetWorkProgressEntity(entity, mUploadFileProgressCallBack);
		return entity;
	}

	private List<NameValuePair> getParamsList() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> param : mUrlParams.entrySet()) {
			list.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}
		return list;
	}

	/**
	 * 写出时统计已发送字节数并回调上传进度
	 */
	private static class NetWorkProgressEntity extends HttpEntityWrapper {
		private final NETWorkUploadFileMessageCallBack mCallBack;

		NetWorkProgressEntity(HttpEntity wrapped, NETWorkUploadFileMessageCallBack callBack) {
			super(wrapped);
			this.mCallBack = callBack;
		}

		@Override
		public void writeTo(final OutputStream outStream) throws IOException {
			// This is -1 when the wrapped entity cannot tell its length, and that -1 is passed on
			// as the total.
			final int total = (int) getContentLength();
			// Wrapping the output stream rather than reading the entity counts the bytes actually
			// handed to the connection.
			super.writeTo(new FilterOutputStream(outStream) {
				private int written;

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					// FilterOutputStream's own block write sends byte by byte through write(int);
					// overriding it writes the block at once and reports once per block.
					out.write(b, off, len);
					written += len;
					// Runs on the sending thread; written is cumulative, so blocks of 4096 and
					// 1000 bytes report 4096 and then 5096.
					mCallBack.sendProgressMessage(written, total);
				}

				@Override
				public void write(int b) throws IOException {
					out.write(b);
					written++;
					mCallBack.sendProgressMessage(written, total);
				}
			});
		}
	}
}

/*
 * Builds one Apache HttpClient on a thread-safe connection pool and keeps what a request sender
 * needs with it: the client, a shared HttpContext, the host prefix and an ordered map of default
 * headers. Each outgoing request passes through the request interceptor, which adds gzip
 * Accept-Encoding and the default headers unless the request already carries a header of that
 * name. Each response passes through the response interceptor, which swaps a gzip-encoded entity
 * for an inflating one. The interceptors read the header map at send time, so header changes apply
 * to requests sent afterwards, and redirects stay off until setEnableRedirects(true).
 */
package com.ixrivia.network.core;

import com.ixrivia.network.core.http.entity.NetWorkInflatingEntity;
import com.ixrivia.network.core.thread.manager.NetWorkTheadSaeClientConnManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 网络请求客户端：持有线程安全连接池上的 DefaultHttpClient、请求上下文、请求主机前缀、
 * 每个请求都带上的默认请求头以及请求线程管理。整个应用共用一个实例，由 NetWorkSendRequest 发送请求。
 * 
 * 简单调用方法实例:
 * <pre>
 * 
 *      NetWorkHttpClient client = new NetWorkHttpClient();
 *      client.setmNetWorkHttpClientHost("http://acme.example.com");
 *      client.addHeader("_token", token);
 *      new NetWorkSendRequest(client).get("/api/user/1.json", callBack);
 * 
 * </pre>
 */
@SuppressWarnings("deprecation")
public class NetWorkHttpClient {
	/** 请求主机前缀，相对地址会拼在它后面 */
	private String mNetWorkHttpClientHost;
	/** 默认请求头，每个请求都会带上 */
	private final Map<String, String> mClientHeaderMap = Collections
			.synchronizedMap(new LinkedHashMap<String, String>());
	/** 是否跟随重定向 */
	private boolean mEnableRedirects;
	private final DefaultHttpClient mHttpClient;
	private final HttpContext mHttpContext;
	/**
	 * Owns the thread-safe connection manager the client is built on; getmTheadManager hands out
	 * this same instance.
	 */
	private final NetWorkTheadSaeClientConnManager mTheadManager;

	public NetWorkHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		// Per-route and total limits use the same constant, so requests to a single host may take
		// every pooled connection.
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(
				NetWorkHttpConstant.HTTP_DEFAULT_MAX_CONNECTIONS));
		ConnManagerParams.setMaxTotalConnections(httpParams, NetWorkHttpConstant.HTTP_DEFAULT_MAX_CONNECTIONS);
		HttpConnectionParams.setSoTimeout(httpParams, NetWorkHttpConstant.HTTP_DEFAULT_SOCKET_TIMEOUT);
		// The socket-timeout constant is reused as the connect timeout, so connecting and waiting
		// for data share one limit.
		HttpConnectionParams.setConnectionTimeout(httpParams, NetWorkHttpConstant.HTTP_DEFAULT_SOCKET_TIMEOUT);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpConnectionParams.setSocketBufferSize(httpParams, NetWorkHttpConstant.HTTP_DEFAULT_SOCKET_BUFFER_SIZE);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		// The old (SocketFactory, port) form: on Android the platform's legacy SSLSocketFactory
		// is only a LayeredSocketFactory, which this constructor adapts.
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		mTheadManager = new NetWorkTheadSaeClientConnManager(httpParams, schemeRegistry);
		mHttpClient = new DefaultHttpClient(mTheadManager.getThreadSafeClientConnManager(), httpParams);
		// Retries up to HTTP_DEFAULT_MAX_RETRIES times; false means a request whose body was
		// already fully sent is not retried.
		mHttpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(
				NetWorkHttpConstant.HTTP_DEFAULT_MAX_RETRIES, false));
		mHttpClient.addRequestInterceptor(new HttpRequestInterceptor() {
			@Override
			public void process(HttpRequest request, HttpContext context) {
				// Gzip is asked for only when the caller did not set Accept-Encoding on the
				// request.
				if (!request.containsHeader(NetWorkHttpConstant.HTTP_HEADER_ACCEPT_ENCODING))
					request.addHeader(NetWorkHttpConstant.HTTP_HEADER_ACCEPT_ENCODING,
							NetWorkHttpConstant.HTTP_ENCODING_GZIP);
				// Headers given with the request itself win over the client's defaults.
				synchronized (mClientHeaderMap) {
					// Iterating a synchronizedMap is not synchronized by itself; holding the map's
					// lock stops addHeader or removeHeader on another thread from changing it
					// mid-loop.
					for (Map.Entry<String, String> header : mClientHeaderMap.entrySet()) {
						if (!request.containsHeader(header.getKey()))
							request.addHeader(header.getKey(), header.getValue());
					}
				}
			}
		});
		mHttpClient.addResponseInterceptor(new HttpResponseInterceptor() {
			@Override
			public void process(HttpResponse response, HttpContext context) {
				HttpEntity entity = response.getEntity();
				// No entity, or an entity without Content-Encoding, leaves the response untouched.
				Header encoding = entity == null ? null : entity.getContentEncoding();
				if (encoding == null)
					return;
				// Content-Encoding may list several codings; the gzip match ignores case, and the
				// break makes sure the entity is wrapped only once.
				for (HeaderElement element : encoding.getElements()) {
					if (element.getName().equalsIgnoreCase(NetWorkHttpConstant.HTTP_ENCODING_GZIP)) {
						response.setEntity(new NetWorkInflatingEntity(entity));
						break;
					}
				}
			}
		});
		// One context shared by all requests; NetAsynHttpRequest wraps it as the parent of a fresh
		// context per execution.
		mHttpContext = new BasicHttpContext();
		// Runs after the client exists because it writes into the client's params; the starting
		// state is not to follow redirects.
		setEnableRedirects(false);
	}

	public String getmNetWorkHttpClientHost() {
		return mNetWorkHttpClientHost;
	}

	/**
	 * 设置请求主机前缀，例如 http://acme.example.com
	 * @param host 主机前缀
	 */
	public void setmNetWorkHttpClientHost(String host) {
		this.mNetWorkHttpClientHost = host;
	}

	/**
	 * 添加默认请求头，同名时替换
	 * @param header 请求头名
	 * @param value 请求头值
	 */
	public void addHeader(String header, String value) {
		// The LinkedHashMap keeps insertion order, and putting an existing name replaces the value
		// but keeps its first position, so headers go out in first-added order.
		mClientHeaderMap.put(header, value);
	}

	/**
	 * 删除默认请求头
	 * @param header 请求头名
	 */
	public void removeHeader(String header) {
		mClientHeaderMap.remove(header);
	}

	/**
	 * 删除所有默认请求头
	 */
	public void removeAllHeaders() {
		mClientHeaderMap.clear();
	}

	/**
	 * 设置是否跟随重定向（未跟随的3xx响应按失败回调）
	 * @param enableRedirects 是否跟随重定向
	 */
	public void setEnableRedirects(boolean enableRedirects) {
		this.mEnableRedirects = enableRedirects;
		// Stored in the client's own params, which the client consults when executing a request.
		mHttpClient.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, mEnableRedirects);
	}

	public DefaultHttpClient getmHttpClient() {
		return mHttpClient;
	}

	public HttpContext getmHttpContext() {
		return mHttpContext;
	}

	public NetWorkTheadSaeClientConnManager getmTheadManager() {
		return mTheadManager;
	}
}

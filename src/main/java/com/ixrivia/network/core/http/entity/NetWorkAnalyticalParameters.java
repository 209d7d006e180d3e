package com.ixrivia.network.core.http.entity;

import android.content.Context;

import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NETWorkDownloadFileMessageCallBack;

import java.io.File;

/**
 * Per-request parse settings read by the response handler. The constructor sets only policy,
 * context and url. The file and callBack fields stay null until set, and which of them are present
 * selects the FILEPARSING variant.
 */
public class NetWorkAnalyticalParameters {
	
	/** 解析策略 */
	private NetWorkHttpConstant.ResolutionPolicy resolutionPolicy;
	/** 上下文句柄 */
	private Context context;
	/** 文件句柄，用来保存文件（可选） */
	private File file;
	/** 文件进度监听回调（可选） */
	private NETWorkDownloadFileMessageCallBack callBack;
	
	/** 解析的链接 */
	private String url;
	
	/**
	 * There is no setter for url, so it stays fixed for the life of the instance.
	 */
	public NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy resolutionPolicy, Context context, String url) {
		super();
		this.resolutionPolicy = resolutionPolicy;
		this.context = context;
		this.url = url;
	}

	/**
	 * @return the resolutionPolicy
	 */
	public NetWorkHttpConstant.ResolutionPolicy getResolutionPolicy() {
		return resolutionPolicy;
	}

	/**
	 * @param resolutionPolicy the resolutionPolicy to set
	 */
	public void setResolutionPolicy(NetWorkHttpConstant.ResolutionPolicy resolutionPolicy) {
		this.resolutionPolicy = resolutionPolicy;
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * @param context the context to set
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * @return the file
	 */
	public File getFile() {
		return file;
	}

	/**
	 * @param file the file to set
	 */
	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * @return the callBack
	 */
	public NETWorkDownloadFileMessageCallBack getCallBack() {
		return callBack;
	}

	/**
	 * @param callBack the callBack to set
	 */
	public void setCallBack(NETWorkDownloadFileMessageCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	
}

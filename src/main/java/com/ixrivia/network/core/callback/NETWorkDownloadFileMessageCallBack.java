package com.ixrivia.network.core.callback;

/**
 * Download progress listener. Both sizes are int, so neither can exceed Integer.MAX_VALUE.
 */
public interface NETWorkDownloadFileMessageCallBack {
	/**
	 * 文件下载进度回调
	 * @param currentFileSize	已下载的文件大小
	 * @param totalFileSize		总共文件大小
	 */
	void sendProgressMessage(int currentFileSize, int totalFileSize);

}

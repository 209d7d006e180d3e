package com.ixrivia.network.core.callback;

/**
 * Upload progress listener. It has the same int size limit as the download listener.
 */
public interface NETWorkUploadFileMessageCallBack {
	/**
	 * 文件上传进度回调
	 * @param currentFileSize	已上传的文件大小
	 * @param totalFileSize		总共文件大小
	 */
	void sendProgressMessage(int currentFileSize, int totalFileSize);

}

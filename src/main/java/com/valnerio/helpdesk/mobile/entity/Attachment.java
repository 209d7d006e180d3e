package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: Attachment 
 * @description: 附件
 */
public class Attachment implements Serializable {
	private static final long	serialVersionUID	= 1232147064678614375L;

	public Integer id;		//id

	public String fileName;		//文件名

	public String contentType;		//文件类型

	public String contentUrl;		//文件地址

	public Integer size;		//文件大小

	public Integer width;		//图片宽

	public Integer height;		//图片高

	public String localUrl;		//本地路径

	public int belongId;		//所属（本地）

	public boolean upload;		//是否已上传（本地）

	public Attachment() {
	}

	public Attachment(String fileName, String contentType, String contentUrl, Integer size) {
		this.fileName = fileName;
		this.contentType = contentType;
		this.contentUrl = contentUrl;
		this.size = size;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public int getBelongId() {
		return belongId;
	}

	public void setBelongId(int belongId) {
		this.belongId = belongId;
	}

	public boolean isUpload() {
		return upload;
	}

	public void setUpload(boolean upload) {
		this.upload = upload;
	}
}

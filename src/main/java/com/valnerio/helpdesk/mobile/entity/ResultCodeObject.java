package com.valnerio.helpdesk.mobile.entity;

/**
 * 类名: ResultCodeObject 
 * @description: 服务器返回的结果对象（status 为 "0" 表示成功，result 为结果）
 */
public class ResultCodeObject<T> {
	public String status;		//状态码

	public T result;		//结果

	public String getStatus() {
		return status;
	}

	public T getResult() {
		return result;
	}
}

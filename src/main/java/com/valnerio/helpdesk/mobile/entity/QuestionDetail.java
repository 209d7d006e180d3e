/*
 * Serializable question summary holding an id, title, summary text and link, all strings.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: QuestionDetail 
 * @description: 问题详情
 */
public class QuestionDetail implements Serializable {

	private static final long	serialVersionUID	= 3989319918497517269L;
	public String id;
	public String title;
	public String summary;
	public String link;
}

/*
 * Holds one text string, set through the constructor.
 */
package com.valnerio.helpdesk.mobile.entity;

public class FaceText {

	public String text;
	
	public FaceText(String text) {
		super();
		this.text = text;
	}
	
}

/*
 * Collects the phone push settings for a user: the OS name, whether notifications, sound and
 * vibration are on, the chosen sound, and a quiet period given as start and end time strings. The
 * fields are private with setters only, so their values are read only by code that reads fields
 * directly, such as a serializer.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: UserMobileNotifyConfig 
 * @description: 手机推送设置
 */
public class UserMobileNotifyConfig implements Serializable {
	private static final long	serialVersionUID	= 3646669612518286204L;

	private String os;		//系统（android）

	private boolean notifyOn;		//是否接收通知

	private String quietFrom;		//免打扰开始时间

	private String quietTo;		//免打扰结束时间

	private boolean soundOn;		//是否有声音

	private String sound;		//提示音

	private boolean vibrateOn;		//是否振动

	public void setOs(String os) {
		this.os = os;
	}

	public void setNotifyOn(boolean notifyOn) {
		this.notifyOn = notifyOn;
	}

	public void setQuietFrom(String quietFrom) {
		this.quietFrom = quietFrom;
	}

	public void setQuietTo(String quietTo) {
		this.quietTo = quietTo;
	}

	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public void setVibrateOn(boolean vibrateOn) {
		this.vibrateOn = vibrateOn;
	}
}

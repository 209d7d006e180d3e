/*
 * Holds a user as sent by the server and as a row in a local ORMLite table keyed by id. Photo and
 * userGroup are each saved as a serialized column, so Attachment and UserGroup must stay
 * Serializable. Question also saves a whole User as bytes for its author, separate from this
 * table.
 */
package com.valnerio.helpdesk.mobile.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 类名: User 
 * @description: 用户信息表
 */
@DatabaseTable
public class User implements Serializable {
	private static final long	serialVersionUID	= 2028566040069823067L;

	@DatabaseField(id = true)
	public Integer id;		//id

	@DatabaseField
	public String name;		//名称

	@DatabaseField
	public String nickname;		//昵称

	@DatabaseField
	public String email;		//邮箱

	@DatabaseField
	public String mobilePhone;		//手机

	@DatabaseField
	public String signature;		//签名

	@DatabaseField
	public String type;		//用户类型（engineer）

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public Attachment photo;		//头像

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public UserGroup userGroup;		//用户组

	/**
	 * No DatabaseField, so a User read back from the local table has this null even when the
	 * server sent it.
	 */
	public String lastLoginAt;		//上次登录时间

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Attachment getPhoto() {
		return photo;
	}

	public void setPhoto(Attachment photo) {
		this.photo = photo;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}
}

/*
 * Describes a service catalog entry together with the path chosen below it, up to four more
 * levels. Each lower level is another ServiceCatalog held in its own named field, not in a list,
 * so a path of depth three fills childKindData and itemData and leaves childItemFour and
 * childItemFive null. Each nested object has the same five fields, but the levels are read from
 * the top object's fields.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: ServiceCatalog 
 * @description: 服务目录（最多五级）
 */
public class ServiceCatalog implements Serializable {
	private static final long	serialVersionUID	= -1796600062114363339L;

	public Integer id;		//id

	public String name;		//名称

	public ServiceCatalog childKindData;		//第二级

	public ServiceCatalog itemData;		//第三级

	public ServiceCatalog childItemFour;		//第四级

	public ServiceCatalog childItemFive;		//第五级

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ServiceCatalog getChildKindData() {
		return childKindData;
	}

	public void setChildKindData(ServiceCatalog childKindData) {
		this.childKindData = childKindData;
	}

	public ServiceCatalog getItemData() {
		return itemData;
	}

	public void setItemData(ServiceCatalog itemData) {
		this.itemData = itemData;
	}

	public ServiceCatalog getChildItemFour() {
		return childItemFour;
	}

	public void setChildItemFour(ServiceCatalog childItemFour) {
		this.childItemFour = childItemFour;
	}

	public ServiceCatalog getChildItemFive() {
		return childItemFive;
	}

	public void setChildItemFive(ServiceCatalog childItemFive) {
		this.childItemFive = childItemFive;
	}
}

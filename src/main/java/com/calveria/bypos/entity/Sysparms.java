/*
 * Serializable key/value configuration entry scoped to a store, with a type code that separates
 * system settings from scale settings, as listed on the field.
 */
package com.calveria.bypos.entity;

import java.io.Serializable;

public class Sysparms implements Serializable{

	public int storeid;
	public String keyid;
	public String keyvalue;
	/**
	 * 配置类型：1、系统配置 2、电子秤配置
	 */
	public String type;

	public Sysparms() {
	}

	/**
	 * Sets the store, key and value only; type stays null, so callers that need it must call
	 * setType afterwards.
	 */
	public Sysparms(int storeid, String keyid, String keyvalue) {
		super();
		this.storeid = storeid;
		this.keyid = keyid;
		this.keyvalue = keyvalue;
	}

	public int getStoreid() {
		return storeid;
	}

	public void setStoreid(int storeid) {
		this.storeid = storeid;
	}

	public String getKeyid() {
		return keyid;
	}

	public void setKeyid(String keyid) {
		this.keyid = keyid;
	}

	public String getKeyvalue() {
		return keyvalue;
	}

	public void setKeyvalue(String keyvalue) {
		this.keyvalue = keyvalue;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}

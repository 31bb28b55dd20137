/*
 * Public-field record of a saved login, holding store, user id, account, code, password and login
 * type, with getters for three of them.
 */
package com.calveria.bypos.entity;

/**
 * 离线登录帐号 (table userinfo). type: "1" 快捷登录(手机号), "2" 帐号登录.
 */
public class User {
	public int id;
	public int storeid;
	public String userid;
	public String account;
	public String usercode;
	public String userpwd;
	public String type;

	public int getStoreid() {
		return storeid;
	}

	public String getUserid() {
		return userid;
	}

	public String getUserpwd() {
		return userpwd;
	}
}

package com.calveria.bypos.entity;

import java.io.Serializable;

/**
 * <p/>
 *
 * @description 版本信息的bean
 */

public class VersionBean implements Serializable{
	
	// tbname:clienttype, type:1, fixLen:0, defaultValue:, isNull:N, isPK:Y, title:操作系统类型：0、H5编码；1、Android 安卓；2、IOS；3、
	
	// tbname:dowaddress, type:2, fixLen:500, defaultValue:, isNull:Y, isPK:N, title:下载地址
	
	// tbname:forcerenew, type:1, fixLen:0, defaultValue:0, isNull:N, isPK:N, title:是否强制更新
	
	// tbname:remark, type:2, fixLen:500, defaultValue:, isNull:Y, isPK:N, title:版本描述
	
	// tbname:versioncode, type:1, fixLen:0, defaultValue:, isNull:N, isPK:Y, title:版本号
	
	// tbname:versionname, type:2, fixLen:50, defaultValue:, isNull:N, isPK:Y, title:版本名

	public int clienttype;
	/**
	 * Spelled dowaddress to match the column name listed above.
	 */
	public String dowaddress;
	public int forcerenew;
	public String remark;
	/**
	 * Boxed, so it can be null before it is filled even though the column is not nullable.
	 */
	public Integer versioncode;
	public String versionname;
	
	public int getClienttype() {
		return clienttype;
	}

	public void setClienttype(int clienttype) {
		this.clienttype = clienttype;
	}

	public String getDowaddress() {
		return dowaddress;
	}

	public void setDowaddress(String dowaddress) {
		this.dowaddress = dowaddress;
	}

	public int getForcerenew() {
		return forcerenew;
	}

	public void setForcerenew(int forcerenew) {
		this.forcerenew = forcerenew;
	}

	public String getRemark() {  
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(Integer versioncode) {
		this.versioncode = versioncode;
	}

	public String getVersionname() {
		return versionname;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}
}

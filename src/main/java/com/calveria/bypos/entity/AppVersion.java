/*
 * Serializable record of one app release: version code and name, description, OS-type and
 * forced-upgrade codes, and download location. Every field is a nullable wrapper or a String, read
 * and written through plain accessors.
 */
package com.calveria.bypos.entity;

import java.io.Serializable;

public class AppVersion implements Serializable{
	
	/**
	 * Fixed at 1 so serialized instances stay readable after compatible edits; changing it makes
	 * earlier serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 版本号
	 */
	public Integer versioncode;
	/**
	 * 版本名
	 */
	public String versionname;
	/**
	 * 版本描述
	 */
	public String descript;
	/**
	 * 操作系统类型：0、Windows；1、安卓；2、IOS 
	 */
	public Integer ostype;
	/**
	 * 是否强制升级：0、不强制；1、强制
	 */
	public Integer forcerenew;
	/**
	 * 下载地址
	 */
	public String downloadaddress;
	
	/**
	 * The Integer wrappers stay null until set, so code comparing version codes must check before
	 * unboxing.
	 */
	public Integer getVersioncode() {
		return versioncode;
	}
	public void setVersioncode(Integer versioncode) {
		this.versioncode = versioncode;
	}
	public Integer getForcerenew() {
		return forcerenew;
	}
	public void setForcerenew(Integer forcerenew) {
		this.forcerenew = forcerenew;
	}
	public String getVersionname() {
		return versionname;
	}
	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}
	public String getDescript() {
		return descript;
	}
	public void setDescript(String descript) {
		this.descript = descript;
	}
	public Integer getOstype() {
		return ostype;
	}
	public void setOstype(Integer ostype) {
		this.ostype = ostype;
	}
	public String getDownloadaddress() {
		return downloadaddress;
	}
	public void setDownloadaddress(String downloadaddress) {
		this.downloadaddress = downloadaddress;
	}	   	
}

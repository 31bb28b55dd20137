/*
 * Mutable holder for one store's electronic-scale barcode settings. Every setting, including the
 * store id, is a String whose meaning is given by the field comments, and the setters store values
 * without validation.
 */
package com.calveria.bypos.entity;

/**
*电子秤设置
*/

 
public class ElescaleSet{

	/**
	 * Held as a String here, while Goods and Sysparms store the store id as int, so callers
	 * convert when matching them.
	 */
	public String storeid;
	
	/** 商品编码0:电子秤条码	1:物美码*/
	public String outtype;
	  
	/** 自动产生条码 0 否  1：是*/
	public String code;
  	   
    /** 条码精确位数 0 否  1：是*/
	public String codeaccuracy;
	
	/** 商品重量长度 0 否  1：是*/
	public String wightlength;
	
	/** 重量为整数位 0 否  1：是*/
	public String wightaccuracy;

	public String getWightlength() {
		return wightlength;
	}
 
	public String getCodeaccuracy() {
		return codeaccuracy;
	}

	public void setCodeaccuracy(String codeaccuracy) {
		this.codeaccuracy = codeaccuracy;
	}

	public String getWightaccuracy() {
		return wightaccuracy;
	}

	public void setWightaccuracy(String wightaccuracy) {
		this.wightaccuracy = wightaccuracy;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getOuttype() {
    	return this.outtype;
   }

	public void setOuttype(String outtype) {
    	this.outtype=outtype;
   }
	
	public String getStoreid() {
    	return this.storeid;
   }

	public void setStoreid(String storeid) {
    	this.storeid=storeid;
   }

	public void setWightlength(String wightlength) {
		this.wightlength = wightlength;
	}
	
}

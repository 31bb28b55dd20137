/*
 * Serializable store-level sale settings: barcode and scale flags, whether prices may change at
 * sale time, a maximum amount, a rounding-mode code, and receipt texts for the title, the shop
 * name and eight footer lines. Flags are "0"/"1" Strings. The maximum is a BigDecimal and the
 * rounding mode an Integer, so both can be null until set. The class only stores these values and
 * applies none of them itself.
 */
package com.calveria.bypos.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class SaleSet implements Serializable{
	
		/**
		 * Explicit and public: serialized SaleSet data stays readable while this value and the
		 * field types stay compatible, and changing it makes older streams fail with
		 * InvalidClassException.
		 */
		public static final long serialVersionUID = 1392978194119048355L;
		/**
	     * 用户代码：userCode 
	     */
		public int userid;
		
		/**
	     * 公司编码
	     */
		public int storeid;
		/**
	     * 自动生成条码 0否  1 是：needcode
	     */
	    public String needcode;
	    
	    /**
	     * 重量条码  0否  1 是：needbarcode
	     */
	    public String needbarcode;
	    
	    /**
	     * 重量精确位数 0否  1 是：needelescal 
	     */
	    public String needelescal;
	    
	    /**
	     * 销售给价格是否可更改金额0不可修改 1可修改 changeprice	  
	     */
	    public String changeprice;
	    
	    /**
	     * 最大金额：maxprice 
	     */
	    public BigDecimal maxprice;
	    
	    /**
	     * 尾数处理方式  1 四舍五入2 去除尾数 3 向上取整：mantissamethod 
	     */
	    public Integer mantissamethod;
	    
	    /**
	     * 是否显示店名：needshopname
	     */
	    public String needshopname;
	    
	    /**
	     * 是否显示合计优惠：printtotalprefe 
	     */
	    public String printtotalprefe;
	    
	    /**
	     * 打印票据标题：notetitle 
	     */
	    public String notetitle;
	    
	    /**
	     * 打印票据店名：noteshop  
	     */
	    public String noteshop;
	    
	    /**
	     * 打印票据尾注1 ：noteend1	  
	     */
	    public String noteend1;
	    
	    /**
	     * 打印票据尾注2：noteend2	 
	     */
	    public String noteend2;
	    
	    /**
	     * 打印票据尾注3：noteend3	  
	     */
	    public String noteend3;   
	    /**
	     * ：noteend4	  
	     */
	    public String noteend4;  
	    
	    /**
	     * ：noteend5	  
	     */
	    public String noteend5; 
	    
	    /**
	     * ：noteend6:	  
	     */
	    public String noteend6;
	    
	    /**
	     * 打印票据尾注7：noteend7	   
	     */
	    public String noteend7;
	    
	    /**
	     * 打印票据尾注8：noteend8：	   
	     */
	    public String noteend8;
	    
	    /**
	     * The timestamps and internalid are raw Strings, stored and returned without parsing.
	     */
	    public String createtime;
	    
	    public String updatetime;
	    
	    public String internalid;
	    
	    
	    
	    
	    
	    
		/**
		 * userid and storeid are primitives and read 0 until set, unlike the nullable wrapper and
		 * String fields.
		 */
		public int getUserid() {
			return userid;
		}

		public int getStoreid() {
			return storeid;
		}

		public void setStoreid(int storeid) {
			this.storeid = storeid;
		}

		public void setUserid(int userid) {
			this.userid = userid;
		}

		public String getNeedelescal() {
			return needelescal;
		}

		public void setNeedelescal(String needelescal) {
			this.needelescal = needelescal;
		}

		public String getNeedbarcode() {
			return needbarcode;
		}

		public void setNeedbarcode(String needbarcode) {
			this.needbarcode = needbarcode;
		}

		public String getNeedcode() {
			return needcode;
		}

		public void setNeedcode(String needcode) {
			this.needcode = needcode;
		}
		
		/**
		 * Returns the store-wide "0"/"1" text; Goods.isCanSaleOff reads its own changeprice field
		 * and also accepts "on", and no code here links the two.
		 */
		public String getChangeprice() {
			return changeprice;
		}

		public void setChangeprice(String changeprice) {
			this.changeprice = changeprice;
		}
		/**
		 * May return null when no maximum was set; BigDecimal keeps the decimal scale, so 99.90
		 * and 99.9 differ under equals but are equal under compareTo.
		 */
		public BigDecimal getMaxprice() {
			return maxprice;
		}

		public void setMaxprice(BigDecimal maxprice) {
			this.maxprice = maxprice;
		}
		
		/**
		 * Returns the Integer code 1, 2 or 3 listed on the field, or null; unboxing a null result
		 * into int throws NullPointerException.
		 */
		public Integer getMantissamethod() {
			return mantissamethod;
		}

		public void setMantissamethod(Integer mantissamethod) {
			this.mantissamethod = mantissamethod;
		}
		
		/**
		 * needshopname and printtotalprefe are free text, and no fixed values are checked here.
		 */
		public String getNeedshopname() {
			return needshopname;
		}

		public void setNeedshopname(String needshopname) {
			this.needshopname = needshopname;
		}
		public String getPrinttotalprefe() {
			return printtotalprefe;
		}

		public void setPrinttotalprefe(String printtotalprefe) {
			this.printtotalprefe = printtotalprefe;
		}
		/**
		 * The print texts from notetitle through noteend8 pass through unchanged, and any line
		 * never set stays null.
		 */
		public String getNotetitle() {
			return notetitle;
		}

		public void setNotetitle(String notetitle) {
			this.notetitle = notetitle;
		}
		public String getNoteshop() {
			return noteshop;
		}

		public void setNoteshop(String noteshop) {
			this.noteshop = noteshop;
		}
		public String getNoteend1() {
			return noteend1;
		}

		public void setNoteend1(String noteend1) {
			this.noteend1 = noteend1;
		}
		public String getNoteend2() {
			return noteend2;
		}

		public void setNoteend2(String noteend2) {
			this.noteend2 = noteend2;
		}
		public String getNoteend3() {
			return noteend3;
		}

		public void setNoteend3(String noteend3) {
			this.noteend3 = noteend3;
		}
		public String getNoteend4() {
			return noteend4;
		}

		public void setNoteend4(String noteend4) {
			this.noteend4 = noteend4;
		}
		public String getNoteend5() {
			return noteend5;
		}

		public void setNoteend5(String noteend5) {
			this.noteend5 = noteend5;
		}
		public String getNoteend6() {
			return noteend6;
		}

		public void setNoteend6(String noteend6) {
			this.noteend6 = noteend6;
		}
		public String getNoteend7() {
			return noteend7;
		}

		public void setNoteend7(String noteend7) {
			this.noteend7 = noteend7;
		}
		public String getNoteend8() {
			return noteend8;
		}

		public void setNoteend8(String noteend8) {
			this.noteend8 = noteend8;
		}
		public String getCreatetime() {
			return createtime;
		}

		public void setCreatetime(String createtime) {
			this.createtime = createtime;
		}
		public String getUpdatetime() {
			return updatetime;
		}

		public void setUpdatetime(String updatetime) {
			this.updatetime = updatetime;
		}
		public String getInternalid() {
			return internalid;
		}

		public void setInternalid(String internalid) {
			this.internalid = internalid;
		}

}

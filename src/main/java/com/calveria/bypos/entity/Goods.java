/*
 * Serializable product record used by sale lines: identity, codes, unit, category, several price
 * tiers, pack data, stock and status, mostly reachable both as public fields and accessors. Three
 * helpers derive values: a per-unit suffix for the price, whether the price may be changed, and a
 * name-plus-price string. setSellprice also overwrites sourceSellprice, so the recorded original
 * follows every price set through the setter. Direct field writes, as in BillOrder's copy, leave
 * the two fields independent.
 */
package com.calveria.bypos.entity;

import com.calveria.bypos.util.StringUtils;

import java.io.Serializable;

/**
 * 功能：商品表数据类
 * 
 */
public class Goods implements Serializable{
	/**
	 * Not copied by BillOrder's constructor, so a line item's Goods starts with billno null.
	 */
	public String billno;  //账单号：快捷支付临时产品
	
	public int id;

	/**
	 * 活动id
	 */
	public int promoid;
	
	/**
	 * Appends the unit only when valuationtype is not "0": unitname "kg" with valuationtype "1"
	 * gives "/kg", a null valuationtype also gives "/kg", and a blank unitname gives "" whatever
	 * the type.
	 */
	public String getValuationDes(){
		if(StringUtils.isBlank(this.unitname))
			return "";
		else if("0".equals(this.valuationtype))
			return "";
		else
			return "/"+this.unitname;
	}
	
	/**
	 * Accepts either "1" or "on"; null, "0" and any other text give false, and a null field is
	 * safe because the literal is the receiver of equals.
	 */
	public boolean isCanSaleOff(){
		if("1".equals(this.changeprice) || "on".equals(this.changeprice))
			return true;
		else
			return false;
	}
	
	/**
	 * Plain concatenation using Java's double formatting: name "Tea" with sellprice 3.0 gives
	 * "Tea3.0", and a null name gives "null3.0".
	 */
	public String toPtrString(){
		return name+sellprice;
	}
	
	public String getChangeprice() {
		return changeprice;
	}

	public void setChangeprice(String changeprice) {
		this.changeprice = changeprice;
	}
	
	public int getId() {
		return id;
	}
	
	public int getPromoid() {
		return promoid;
	}

	public void setPromoid(int promoid) {
		this.promoid = promoid;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Copied field by field into a BillOrder's Goods; none of these affect reCalcuate, which reads
	 * only sellprice.
	 */
	public String packcode;
	public double packsellprice;
	public double packvipprice;
	public double packminprice;
	public int    specification;

	public String getPackcode() {
		return packcode;
	}
	public void setPackcode(String packcode) {
		this.packcode = packcode;
	}
	public double getPacksellprice() {
		return packsellprice;
	}
	public void setPacksellprice(double packsellprice) {
		this.packsellprice = packsellprice;
	}
	public double getPackvipprice() {
		return packvipprice;
	}
	public void setPackvipprice(double packvipprice) {
		this.packvipprice = packvipprice;
	}
	public double getPackminprice() {
		return packminprice;
	}
	public void setPackminprice(double packminprice) {
		this.packminprice = packminprice;
	}
	public int getSpecification() {
		return specification;
	}
	public void setSpecification(int specification) {
		this.specification = specification;
	}

	public String name; // 商品名称

	public int storeid; // 公司 代码 ，一个公司如果有多家门店在同一个系统里面使用，这里为门店的
	// ID，如果一家公司一个ID的话，那么这里就是公司的代码

	/**
	 * 条码
	 */

	public String code;

	/**
	 * 助记码
	 */

	public String helpcode;

	/**
	 * 简称
	 */

	public String shortname;

	/**
	 * 单位名称 id
	 */

	public int unitid;

	/**
	 * 单位名称
	 */

	public String unitname;

	/**
	 * 系列
	 */

	public int typeid;

	/**
	 * 品牌
	 */

	public int brandid;

	/**
	 * 采购价
	 */

	public double importprice;

	/**
	 * 售价
	 */

	public double sellprice;

	/** 原售价 */
	public double sourceSellprice;
	
	/**
	 * 会员价
	 */

	public double memberprice;

	/**
	 * 建议最低价
	 */

	public double minprice;

	/**
	 * 商品状态 1 正常 2 停售 3 沽清 4 存档 Character 1 NOT NULL 0
	 */

	public int status;

	/**
	 * 供应商 代码
	 */

	public int venderid;

	/**
	 * 计价方式 0:计数 1：称重
	 */

	public String valuationtype;

	/**
	 * 销售方式：：0 零售 1 批发 2 零售+批发 Character 1
	 */

	public String selltype;

	/**
	 * 库存
	 */

	public int inventory;
	
	public double memberprice2;  //  高级会员价

	public String changeprice;

	public double getMemberprice2() {
		return memberprice2;
	}

	public void setMemberprice2(double memberprice2) {
		this.memberprice2 = memberprice2;
	}

	public int getStoreid() {
		return storeid;
	}

	public void setStoreid(int storeid) {
		this.storeid = storeid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getHelpcode() {
		return helpcode;
	}

	public void setHelpcode(String helpcode) {
		this.helpcode = helpcode;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public int getUnitid() {
		return unitid;
	}

	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}

	public String getUnitname() {
		return unitname;
	}

	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public int getBrandid() {
		return brandid;
	}

	public void setBrandid(int brandid) {
		this.brandid = brandid;
	}

	public double getImportprice() {
		return importprice;
	}

	public void setImportprice(double importprice) {
		this.importprice = importprice;
	}

	public double getSellprice() {
		return sellprice;
	}

	/**
	 * Keeps sourceSellprice in step with every price set here, so a price override made through
	 * this setter also replaces the recorded original; assigning the sellprice field directly
	 * leaves sourceSellprice untouched.
	 */
	public void setSellprice(double sellprice) {
		this.sellprice = sellprice;
		this.sourceSellprice = sellprice;
	}

	/**
	 * Boxes the primitive field, so the result is never null; the matching setter unboxes, and
	 * passing null throws NullPointerException.
	 */
	public Double getMemberprice() {
		return memberprice;
	}

	public void setMemberprice(Double memberprice) {
		this.memberprice = memberprice;
	}

	/**
	 * Uses the same boxing as the member price: setMinprice(null) throws NullPointerException.
	 */
	public Double getMinprice() {
		return minprice;
	}

	public void setMinprice(Double minprice) {
		this.minprice = minprice;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getVenderid() {
		return venderid;
	}

	public void setVenderid(int venderid) {
		this.venderid = venderid;
	}

	public String getValuationtype() {
		return valuationtype;
	}

	public void setValuationtype(String valuationtype) {
		this.valuationtype = valuationtype;
	}

	public String getSelltype() {
		return selltype;
	}

	public void setSelltype(String selltype) {
		this.selltype = selltype;
	}

	public int getInventory() {
		return inventory;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}

}

/*
 * Models one sale line: a Goods snapshot, a quantity, a subtotal and a selection flag. The Goods
 * constructor fills a fresh Goods, sets num to 1 and sets totalprice to the sell price. reCalcuate
 * later rebuilds totalprice as num times the copy's sellprice, so change num or goods.sellprice
 * first and call it afterwards.
 */
package com.calveria.bypos.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class BillOrder implements Serializable{
	// 明细
	public String billno;  // 流水号
	public Goods goods; // 商品
	public double num;  //数量
	public double totalprice; // 小计金额
	public boolean isSelect; //是否被选中

	public BillOrder(){}
	
	/**
	 * Multiplies through BigDecimal.valueOf, which takes each double's shortest decimal form, so
	 * num 3 and sellprice 0.1 give 0.3 rather than 0.30000000000000004; goods must be non-null,
	 * which the no-arg constructor does not ensure.
	 */
	public void reCalcuate(){
		this.totalprice = BigDecimal.valueOf(this.num).multiply(BigDecimal.valueOf(this.goods.sellprice)).doubleValue();
	}
	/**
	 * Copies each listed field into a fresh Goods so later edits to the line item's price do not
	 * touch the caller's Goods; billno and promoid are not copied.
	 */
	public BillOrder(Goods _goods){
		// Created before the null check, so a null argument still yields an empty Goods with num
		// and totalprice left at 0.
		goods = new Goods();
		if (_goods != null) {
			this.billno = billno;
			goods.id = _goods.id;
			goods.name=_goods.name;
			goods.storeid=_goods.storeid;
			goods.code=_goods.code;
			goods.helpcode=_goods.helpcode;
			goods.shortname=_goods.shortname;
			goods.unitid=_goods.unitid;
			goods.unitname=_goods.unitname;
			goods.typeid=_goods.typeid;
			goods.brandid=_goods.brandid;
			goods.importprice=_goods.importprice;
			goods.sellprice=_goods.sellprice;
			goods.sourceSellprice=_goods.sourceSellprice;
			goods.memberprice=_goods.memberprice;
			goods.memberprice2=_goods.memberprice2;
			goods.minprice=_goods.minprice;
			goods.status=_goods.status;
			goods.venderid=_goods.venderid;
			goods.valuationtype=_goods.valuationtype;
			goods.selltype=_goods.selltype;
			goods.inventory=_goods.inventory;
			goods.packcode=_goods.packcode;
			goods.packsellprice=_goods.packsellprice;
			goods.packvipprice=_goods.packvipprice;
			goods.packminprice=_goods.packminprice;
			goods.specification=_goods.specification;
			goods.changeprice=_goods.changeprice;
			this.totalprice = _goods.sellprice;
			this.num = 1d;
		}

	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	} 

}

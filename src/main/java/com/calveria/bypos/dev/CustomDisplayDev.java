/*
 * Routes customer-display output to the display class matching LakalaApplication.getMachType().
 * Types 1 and 2 get labelled text lines, and types 3 and 4 get bare amounts. Type 0 uses the
 * rictos display only when PrintDev reports a display port other than "无设备". Any other type shows
 * nothing. The instance keeps the context that images need, while the totals and change methods
 * are static and need none.
 */
package com.calveria.bypos.dev;

import android.content.Context;
import android.graphics.Bitmap;

import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.dev.kspos_40.KSPOS_CustomDisplay;
import com.calveria.bypos.dev.posin.CustomDisplay;
import com.calveria.bypos.entity.BillOrder;
import com.calveria.bypos.entity.Goods;

import java.text.DecimalFormat;

public class CustomDisplayDev {
	Context ctx;
	public CustomDisplayDev(Context context){
		this.ctx = context;
	}
	
	public void show(BillOrder billOrder) {
		switch (LakalaApplication.getMachType()) {
		case 1:
			CustomDisplay.show(billOrder);
			break;
		case 2:
			com.calveria.bypos.dev.gprinter.CustomDisplay.show(billOrder);
			break;
		case 3:
			com.calveria.bypos.dev.rictos.CustomDisplay.show(billOrder);
			break;
		case 4:
			KSPOS_CustomDisplay.show(billOrder);
			break;
		case 0:
			if(!PrintDev.getDisplayPort().equals("无设备")){
				com.calveria.bypos.dev.rictos.CustomDisplay.show(billOrder);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The quantity line is fixed at 1; types 3, 4 and 0 show only the sell price.
	 */
	public void show(Goods goods) {
		switch (LakalaApplication.getMachType()) {
		case 1:
			String[] lines = new String[4];
			lines[0] = goods.name;
			lines[1] = goods.code;
			lines[2] = "价格:" + goods.sellprice;
			lines[3] = "数量:1";
			CustomDisplay.show(lines);
			break;
		case 2:
			String[] lines2 = new String[4];
			lines2[0] = goods.name;
			lines2[1] = goods.code;
			lines2[2] = "价格:" + goods.sellprice;
			lines2[3] = "数量:1";
			com.calveria.bypos.dev.gprinter.CustomDisplay.show(lines2);
			break;
		case 3:
			com.calveria.bypos.dev.rictos.CustomDisplay.show(goods.sellprice);
			break;
		case 4:
			KSPOS_CustomDisplay.show(goods.sellprice);
			break;
		case 0:
			if(!PrintDev.getDisplayPort().equals("无设备")){
				com.calveria.bypos.dev.rictos.CustomDisplay.show(goods.sellprice);
			}
			break;
		default:
			break;
		}
	}
	
	public static void showall(double allamt){
		// Formats to two fixed decimals, so 12.5 becomes "12.50"; only the text lines of types 1
		// and 2 use this string, while types 3 and 0 receive the raw double.
		DecimalFormat df = new DecimalFormat("0.00");
		String _data = df.format(allamt); 
		switch (LakalaApplication.getMachType()) {
		case 1:
			String[] lines = new String[1];
			lines[0] = "合计:" + _data;
			CustomDisplay.show(lines);
			break;
		case 2:
			String[] lines2 = new String[1];
			lines2[0] = "合计:" + _data;
			com.calveria.bypos.dev.gprinter.CustomDisplay.show(lines2);
			break;
		case 3:
			com.calveria.bypos.dev.rictos.CustomDisplay.show(allamt);
			break;
		case 4:
			KSPOS_CustomDisplay.showTotalPrice(allamt);
			break;
		case 0:
			if(!PrintDev.getDisplayPort().equals("无设备")){
				com.calveria.bypos.dev.rictos.CustomDisplay.show(allamt);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Types 1 and 2 show the paid amount and the change on two lines, types 3 and 0 show only the
	 * change, and type 4 sends both values in two separate calls.
	 */
	public static void showzl(double payamt,double zlamt){
		DecimalFormat df = new DecimalFormat("0.00");
		switch (LakalaApplication.getMachType()) {
		case 1:
			String[] lines = new String[2];
			lines[0] = "付款:" + df.format(payamt);
			lines[1] = "找零:" + df.format(zlamt);
			CustomDisplay.show(lines);
			break;
		case 2:
			String[] lines2 = new String[2];
			lines2[0] = "付款:" + df.format(payamt);
			lines2[1] = "找零:" + df.format(zlamt);
			com.calveria.bypos.dev.gprinter.CustomDisplay.show(lines2);
			break;
		case 3:
			com.calveria.bypos.dev.rictos.CustomDisplay.show(zlamt);
			break;
		case 4:
			KSPOS_CustomDisplay.showgetMoney(payamt);
			KSPOS_CustomDisplay.showReturnMoney(zlamt);
			break;
		case 0:
			if(!PrintDev.getDisplayPort().equals("无设备")){
				com.calveria.bypos.dev.rictos.CustomDisplay.show(zlamt);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only types 1 and 2 can show a bitmap; every other type ignores it.
	 */
	public void displayImage(Bitmap bm) {
		switch (LakalaApplication.getMachType()) {
		case 1:
			CustomDisplay.displayImage(ctx, bm);
			break;
		case 2:
			com.calveria.bypos.dev.gprinter.CustomDisplay.displayImage(ctx, bm);
			break;
		default:
			break;
		}
	}

}

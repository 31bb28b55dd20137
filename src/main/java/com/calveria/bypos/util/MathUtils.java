package com.calveria.bypos.util;

import com.calveria.bypos.LakalaApplication;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 格式化工具，各种格式化方法
 */
public class MathUtils {
	/**
	 * DecimalFormat对象,保留一位小数,不足补零
	 */
	public static DecimalFormat df_1bit = new DecimalFormat("######0.0");
	/**
	 * DecimalFormat对象,保留两位小数,不足补零
	 */
	public static DecimalFormat df_2bit = new DecimalFormat("######0.00");
	/**
	 * DecimalFormat对象,保留零位小数,不足补零
	 */
	public static DecimalFormat df_0bit = new DecimalFormat("######0");

	/**
	 * 按指定格式格式化数字
	 * @param df
	 * @param val
	 * @return 返回格式化后字符串
	 */
	public static String getFormat(double val, DecimalFormat df){
		return df.format(val);
	}

	
	/**
	 * 根据系统配置获取format
	 * @param val
	 * @return
	 */
	public static String getFormat(double val) {
		// The number of decimals comes from the application-wide default format, not from the
		// caller.
		DecimalFormat df = LakalaApplication.getDefaultDecimalFormat();// DecimalFormat对象,默认小数个数
		return df.format(val);
	}

	/**
	 * 根据系统配置获取format
	 * @param val
	 * @return
	 */
	public static String getFormat(BigDecimal val) {
		DecimalFormat df = LakalaApplication.getDefaultDecimalFormat();// DecimalFormat对象,默认小数个数
		return df.format(val);
	}
	/**
	 * 按指定格式格式化数字
	 * @param val
	 * @param df
	 * @return 返回格式化后字符串
	 */
	public static String getFormat(BigDecimal val,DecimalFormat df){
		return df.format(val);
	}
	/**
	 * 将数字保留2位小数
	 * @param val
	 * @return 返回格式化后字符串
	 */
	public static String getFormat2(BigDecimal val){
		return df_2bit.format(val);
	}
	
	/**
	 * 将数字保留2位小数
	 * @param val
	 * @return 返回格式化后字符串
	 */
	public static String getFormat2(double val){
		return df_2bit.format(val);
	}
	
	
	//科学计数法转普通格式显示
	public static String getFormatPlainString(BigDecimal val){
		// Removes trailing zeros and avoids exponent notation, so 1.500 prints as "1.5" and 1E+3
		// as "1000".
		return val.stripTrailingZeros().toPlainString();
	}
	//科学计数法转普通格式显示
	public static String getFormatPlainString(double val){
		// valueOf uses the shortest decimal text of the double, so 0.1 stays "0.1" rather than its
		// binary expansion.
		return BigDecimal.valueOf(val).stripTrailingZeros().toPlainString();
	}
}

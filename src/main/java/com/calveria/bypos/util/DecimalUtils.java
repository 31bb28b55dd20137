/*
 * Takes a whole-number percentage of a price with BigDecimal and rounds it to two places through
 * the inherited round.
 */
package com.calveria.bypos.util;

import java.math.BigDecimal;

public class DecimalUtils extends PreciseCompute {

    /**
     * Example: price 12.5 and persent 80 give 12.5 × 80 / 100 = 10.0; dividing by 100 always
     * terminates, so divide needs no rounding mode.
     */
    public static double getPercent(double price,int persent) {

          // 定义转化后的值 定义两个双精度对象
        BigDecimal value_zk = new BigDecimal(price);
         //因为折扣是整数，所以之后除以100
        BigDecimal value_zke = new BigDecimal(persent);


          // 使用BigDecimal的方法进行乘法运算 需要注意每有一次运算，就生成了一个新的BigDecimal新对象
        BigDecimal zongj = value_zk.multiply(value_zke).divide(new BigDecimal(100));

          // 返回这个对象的double类型
        return round(zongj.doubleValue(),2);

       }
    public static int getNumberPow(int val,int mi){
        return (int)Math.pow(val,mi);
    }

}

/*
 * Decimal-exact rounding, subtraction and amount parsing for money values, all done through
 * BigDecimal.
 */
package com.calveria.bypos.util;

import java.math.BigDecimal;

/**
 * 精确的金额运算（BigDecimal，四舍五入）
 */
public class PreciseCompute {

    /**
     * 四舍五入保留 scale 位小数，如 round(10.625, 2) = 10.63
     */
    public static double round(double value, int scale) {
        // Double.toString gives the shortest decimal text, so 1.005 rounds to 1.01. new
        // BigDecimal(1.005) would see 1.00499... and give 1.00.
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 精确减法 v1 - v2，如 sub(100.0, 30.1) = 69.9
     */
    public static double sub(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    /**
     * 数值或带千分位逗号的数字串转成两位小数的 BigDecimal，如 "1,234.565" 得 1234.57；null或空串得0.00
     */
    public static BigDecimal formatComma2BigDecimal(Object obj) {
        String value = obj == null ? "" : obj.toString().replace(",", "").trim();
        if (value.length() == 0) {
            return BigDecimal.ZERO.setScale(2);
        }
        // Text that is still not a number once commas are removed, such as "12a", throws
        // NumberFormatException.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP);
    }
}

package com.calveria.bypos.util;

import java.math.BigDecimal;

public class GetNorNum {

    /**
     * 获取该金额的正常金额,四舍五入
     * @param amount
     * @param bit
     * @return
     */
    public static double getNormalAmount(double amount, int bit){
        // Rounds half up at the given scale, so 2.345 with bit 2 becomes 2.35.
        return BigDecimal.valueOf(amount).setScale(bit, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    /**
     * 获取该金额的正常金额，向上取整
     * @param amount
     * @param bit
     * @return
     */
    public static double getNormalAmountCeiling(double amount,int bit){
    	// Rounds toward positive infinity, so 2.341 becomes 2.35 and -2.349 becomes -2.34.
    	return BigDecimal.valueOf(amount).setScale(bit,BigDecimal.ROUND_CEILING).doubleValue();
    }
    
    /**
     * 获取该金额的正常金额，向下取整
     * @param amount
     * @param bit
     * @return
     */
    public static double getNormalAmountDown(double amount,int bit){
    	// Drops the extra digits toward zero, so both 2.349 and -2.349 keep two digits as 2.34 and
    	// -2.34.
    	return BigDecimal.valueOf(amount).setScale(bit,BigDecimal.ROUND_DOWN).doubleValue();
    }
}

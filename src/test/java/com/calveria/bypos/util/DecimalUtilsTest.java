package com.calveria.bypos.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigDecimal;

public class DecimalUtilsTest {

	/** Money rounds half up on the decimal the cashier sees, not on the double's binary value. */
	@Test
	public void moneyRoundsHalfUpOnTheShownDecimal() {
		// As a double, 1.005 lies just below 1.005, so rounding the binary value would give 1.00.
		assertEquals(1.01, DecimalUtils.round(1.005, 2), 0);
		// 12.5 * 85 / 100 is exactly 10.625, so half-up gives 10.63 where half-even would give
		// 10.62.
		assertEquals(10.63, DecimalUtils.round(12.5 * 85 / 100, 2), 0);
		// 90% of 10.05 is 9.045 on the decimal, which rounds half up to 9.05.
		assertEquals(9.05, DecimalUtils.getPercent(10.05, 90), 0);
		// Plain double subtraction gives 0.19999999999999998, so a delta of 0 requires the decimal
		// result.
		assertEquals(0.2, DecimalUtils.sub(0.3, 0.1), 0);
		// BigDecimal.equals also compares scale, so the result must carry exactly two decimals.
		assertEquals(new BigDecimal("1234.57"), DecimalUtils.formatComma2BigDecimal("1,234.565"));
		// Null input gives zero at scale 2, not an exception.
		assertEquals(new BigDecimal("0.00"), DecimalUtils.formatComma2BigDecimal(null));
	}
}

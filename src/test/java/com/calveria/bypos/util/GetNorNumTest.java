package com.calveria.bypos.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GetNorNumTest {

	/** Amounts round, round up and cut on the decimal the cashier sees, not on the double's binary value. */
	@Test
	public void amountsRoundOnTheShownDecimal() {
		assertEquals(1.01, GetNorNum.getNormalAmount(1.005, 2), 0);
		// 0.1 as a double lies slightly above 0.1, so rounding the binary value up would give
		// 0.11.
		assertEquals(0.1, GetNorNum.getNormalAmountCeiling(0.1, 2), 0);
		// 2.34 as a double lies slightly below 2.34, so cutting the binary value would give 2.33.
		assertEquals(2.34, GetNorNum.getNormalAmountDown(2.34, 2), 0);
	}
}

/*
 * Derives one check digit from the first twelve characters of a barcode by summing even-index
 * digits, adding three times the odd-index digits, and taking (250 − total) mod 10.
 */
package com.calveria.bypos.util;

public class EclacteUtils {

    public static String getBarCodeParityBit(String barcode) {
        String oddDigit, evenDigit;
        int n1 = 0;
        int n2 = 0;

        // Needs at least 12 numeric characters, or substring or parseInt throws; the total is at
        // most 216, so 250 − total stays positive.
        for (int i = 0; i < 11; i += 2) {
            oddDigit = mid(barcode, i, 1);
            evenDigit = mid(barcode, i + 1, 1);
            n1 += Integer.parseInt(oddDigit);
            n2 += Integer.parseInt(evenDigit);
        }
        n1 = n1 + n2 * 3;
        int n = 250 - n1;
        n1 = n % 10;
        return String.valueOf(n1);
    }

    public static String mid(String str, int Start, int Length) {
        return str.substring(Start, Start + Length);
    }

}

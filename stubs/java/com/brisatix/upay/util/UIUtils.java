// Stand-in for the upay payment SDK's UIUtils: amount conversion (cents <-> yuan text) and the soft keyboard.
package com.brisatix.upay.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class UIUtils {

    /** 1234 -> "12.34". */
    public static String centToString(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    /** "12.345" -> 1235 (rounded to the cent); text that is no number gives 0. */
    public static long stringToCent(String yuan) {
        try {
            return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

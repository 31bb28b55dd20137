// Stand-in for the upay payment SDK's Dimension: dp to pixel conversion.
package com.brisatix.upay.util;

import android.content.Context;

public class Dimension {

    public static int dip2px(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

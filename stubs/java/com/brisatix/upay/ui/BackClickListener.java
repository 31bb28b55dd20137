// Stand-in for the upay payment SDK's BackClickListener: back on the result dialog; does what OK does.
package com.brisatix.upay.ui;

import com.brisatix.upay.bean.UpayResult;

public class BackClickListener extends OkClickListener {

    public BackClickListener(MainActivity activity, UpayResult result) {
        super(activity, result);
    }
}

// Stand-in for the upay payment SDK's TipOkListener: OK on the warm-tip dialog; closes it.
package com.brisatix.upay.ui;

import android.view.View;

public class TipOkListener implements View.OnClickListener {

    private final MainActivity activity;

    public TipOkListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resultDialog.dismiss();
    }
}

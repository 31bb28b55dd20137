// Stand-in for the upay payment SDK's OkClickListener: OK on the result dialog; closes it and reports the result.
package com.brisatix.upay.ui;

import android.view.View;

import com.brisatix.upay.bean.UpayResult;

public class OkClickListener implements View.OnClickListener {

    private final MainActivity activity;
    private final UpayResult result;

    public OkClickListener(MainActivity activity, UpayResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        activity.resultDialog.dismiss();
        activity.sendResultBroadcast(result);
    }
}

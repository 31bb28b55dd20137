// Stand-in for the upay payment SDK's PayCallBack: MainActivity's result callback; ends the waiting state and
// shows the result.
package com.brisatix.upay.ui;

import android.view.View;

import com.brisatix.upay.bean.UpayResult;
import com.brisatix.upay.common.UpayCallBack;

public class PayCallBack implements UpayCallBack {

    private final MainActivity activity;

    public PayCallBack(MainActivity activity) {
        this.activity = activity;
    }

    /** Called on the main thread: stops the progress panel and both countdowns, then shows the result. */
    @Override
    public void onExecuteResult(UpayResult result) {
        if (activity.isFinishing()) {
            return;
        }
        activity.progressLayout.setVisibility(View.GONE);
        if (activity.countdownTimer != null) {
            activity.countdownTimer.cancel();
            activity.countdownTimer = null;
        }
        activity.handler.removeMessages(1);
        activity.handler.removeMessages(2);
        activity.showResult(result);
    }
}

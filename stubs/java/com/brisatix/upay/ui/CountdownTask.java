// Stand-in for the upay payment SDK's CountdownTask: MainActivity's one-second tick of the waiting countdown.
package com.brisatix.upay.ui;

import android.os.Message;

import java.util.TimerTask;

public class CountdownTask extends TimerTask {

    private final MainActivity activity;

    public CountdownTask(MainActivity activity) {
        this.activity = activity;
    }

    /** Posts the remaining seconds (message 1) down to 0; after that it idles until the count is reset. */
    @Override
    public void run() {
        if (activity.qrCountdown >= 0) {
            Message message = activity.handler.obtainMessage(1);
            message.arg1 = activity.qrCountdown--;
            activity.handler.sendMessage(message);
        }
    }
}

// Stand-in for the upay payment SDK's UpayCallBack: how the SDK hands a finished request back to its caller.
package com.brisatix.upay.common;

import com.brisatix.upay.bean.UpayResult;

/**
 * Result of an SDK request (activate, pay, precreate, query, refund, revoke). Always called on the main thread.
 */
public interface UpayCallBack {

    void onExecuteResult(UpayResult result);
}

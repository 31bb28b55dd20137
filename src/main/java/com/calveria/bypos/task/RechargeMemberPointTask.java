/*
 * Sends a member point change in the background and reports the result through a pointCallBack.
 * The constructor stores the seven request fields and the callback. onPreExecute tells the
 * callback that work has started. doInBackground posts the fields to Constant.RechargememberPoint
 * and copies the reply's "msg" and "type" into inherited fields. onPostExecute signals the end,
 * then calls success or fail as the inherited isOk() decides, passing msg either way.
 */
package com.calveria.bypos.task;

import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.net.Constant;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.util.MyAsyncTask;

public class RechargeMemberPointTask extends MyAsyncTask<Void, Void, Void> {

    String userid;
    String storeid;
    String cashier;
    String membercode;
    String operation;
    String score;
    String remark;
    /**
     * Must not be null, because onPreExecute and onPostExecute both call it without a check.
     */
    pointCallBack inter;

    public RechargeMemberPointTask(String userid, String storeid, String cashier, String membercode, String operation, String score, String remark, pointCallBack inter) {
        this.userid = userid;
        this.storeid = storeid;
        this.cashier = cashier;
        this.membercode = membercode;
        this.operation = operation;
        this.score = score;
        this.remark = remark;
        this.inter = inter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        inter.onPreExcute();

    }

    @Override
    protected Void doInBackground(Void... params) {
        // The names array lists the keys in the same order as the values that follow, so the i-th
        // name goes with the i-th value.
        final JSONObject obj = HttpPostClient.sendReqJson(
                Constant.RechargememberPoint,
                new String[] { "userid", "storeid", "cashier", "membercode", "operation", "score", "remark"},
                userid, storeid, cashier, membercode, operation, score, remark);

        // A null reply leaves msg and type as they were, so onPostExecute decides from whatever
        // they already held.
        if (obj != null) {
            msg = obj.getString("msg");
            type = obj.getString("type");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs before either outcome callback, so end-of-work handling happens whether the request
        // succeeded or failed.
        inter.onPostExcute();
        if (isOk()) {
            inter.success(msg);
        } else {
            inter.fail(msg);
        }
    }

    public interface pointCallBack {
        void success(Object... args);
        void fail(Object... args);
        void   onPreExcute();
        void   onPostExcute();
    }

}

// Stand-in for the upay payment SDK's UpayNoUIDispose: runs activate / precreate / query / refund / revoke against
// the gateway without the SDK's own screens, on a background thread, and reports to the UpayCallBack.
package com.brisatix.upay.common;

import android.app.Activity;

import com.brisatix.upay.bean.HttpResult;
import com.brisatix.upay.bean.UpayOrder;
import com.brisatix.upay.bean.UpayResult;
import com.brisatix.upay.enumerate.ResultCode;
import com.brisatix.upay.util.StringUtil;

import org.json.JSONObject;

public class UpayNoUIDispose {

    /** How long a QR order is queried for (the screen's own 95 s countdown), and the query interval. */
    private static final long QR_WAIT_MS = 95000;
    private static final long QUERY_INTERVAL_MS = 2000;

    private final UpayOrder order;
    private final UpayCallBack callBack;
    private final Activity activity;

    public UpayNoUIDispose(UpayOrder order, UpayCallBack callBack, Activity activity) {
        this.order = order;
        this.callBack = callBack;
        this.activity = activity;
    }

    /** Activates a terminal with order.code, signed with the vendor; the result carries terminal_sn/terminal_key. */
    public void activate() {
        new Thread(() -> {
            String deviceId = StringUtil.isNotEmpty(order.getDevice_id()) ? order.getDevice_id() : order.getDevice_sn();
            JSONObject body = UpayTask.body("app_id", order.getApp_id(), "code", order.getCode(), "device_id", deviceId,
                    "client_sn", order.getDevice_sn(), "name", order.getDevice_name(), "os_info", "Android");
            HttpResult http = UpayTask.post("/terminal/activate", body, order.getVendor_id(), order.getVendor_key());
            UpayResult result;
            if (http.getResult_code() == HttpResult.SUCCESS && http.getBiz_response() != null) {
                result = UpayResult.parseActivate(http.getBiz_response());
                result.setResult_code(ResultCode.ACTIVATE_SUCCESS.code());
            } else {
                result = new UpayResult(http.getError_code(), http.getError_message());
            }
            UpayTask.deliver(callBack, result);
        }).start();
    }

    /** Runs the request order.executeType names: PRECREATE, QUERY, REFUND or REVOKE. */
    public void start() {
        new Thread(() -> {
            switch (order.getExecuteType()) {
            case PRECREATE:
                precreate();
                break;
            case QUERY:
                UpayTask.deliver(callBack, call("query", ref(false)));
                break;
            case REFUND:
                String[] ref = ref(order.getRefundModel() == UpayOrder.RefundModel.CLIENT_SN);
                UpayTask.deliver(callBack, call("refund", UpayTask.body("terminal_sn", order.getTerminal_sn(),
                        ref[0], ref[1], "refund_request_no", order.getRefund_request_no(),
                        "refund_amount", order.getRefund_amount(), "operator", order.getOperator())));
                break;
            case REVOKE:
                UpayTask.deliver(callBack, call("revoke", ref(order.getRevokeModel() == UpayOrder.RevokeModel.CLIENT_SN)));
                break;
            default:
                break;
            }
        }).start();
    }

    /**
     * Creates the QR order, then queries it until the customer has paid (or it ended otherwise), the wait is over
     * or the screen is closed; the screen itself tells the user when its countdown runs out.
     */
    private void precreate() {
        UpayResult created = call("precreate", UpayTask.body("terminal_sn", order.getTerminal_sn(),
                "client_sn", order.getClient_sn(), "total_amount", order.getTotal_amount(), "payway", order.getPayway(),
                "subject", order.getSubject(), "operator", order.getOperator()));
        UpayTask.deliver(callBack, created);
        if (!UpayResult.PRECREATE_SUCCESS.equals(created.getResult_code())) {
            return;
        }
        String[] ref = {"sn", created.getSn()};
        long end = System.currentTimeMillis() + QR_WAIT_MS;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(QUERY_INTERVAL_MS);
            } catch (InterruptedException e) {
                break;
            }
            UpayResult state = call("query", ref);
            String status = state.getOrder_status();
            if (StringUtil.isNotEmpty(status) && !UpayResult.ORDER_CREATED.equals(status)) {
                UpayTask.deliver(callBack, state);
                return;
            }
        }
    }

    /** The order reference: client_sn or sn as asked, the other one when that is empty. */
    private String[] ref(boolean byClientSn) {
        boolean clientSn = byClientSn ? StringUtil.isNotEmpty(order.getClient_sn()) : StringUtil.isEmpty(order.getSn());
        return clientSn ? new String[] {"client_sn", order.getClient_sn()} : new String[] {"sn", order.getSn()};
    }

    private UpayResult call(String action, String[] ref) {
        return call(action, UpayTask.body("terminal_sn", order.getTerminal_sn(), ref[0], ref[1]));
    }

    private UpayResult call(String action, JSONObject body) {
        return UpayTask.toResult(UpayTask.post("/upay/v2/" + action, body, order.getTerminal_sn(), order.getTerminal_key()));
    }
}

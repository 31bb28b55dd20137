/*
 * A serializable result handed back to SDK callers, built mainly by two static parsers. parse
 * reads a JSON reply whose top level carries result_code, error_code and error_message and whose
 * optional data object carries the order fields, while parseActivate reads terminal_sn and
 * terminal_key from the top level of an activation reply. The constructors fill only the result
 * and error fields. String constants give names for status values, and getPayway and getSub_payway
 * turn the raw numeric strings into PayWay and SubPayWay enums. Every field is a String left null
 * when its key is absent.
 */
package com.brisatix.upay.bean;

import android.util.Log;

import com.brisatix.upay.enumerate.PayWay;
import com.brisatix.upay.enumerate.SubPayWay;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK返回的结果类
 **/
public class UpayResult implements Serializable {


    /**
     * 未激活
     */
    public static final String NOT_ACTIVATE = "NOT_ACTIVATE";
    /**
     * 激活成功
     */
    public static final String ACTIVATE_SUCCESS = "ACTIVATE_SUCCESS";
    /**
     * 取消失败
     */
    public static final String CANCEL_ERROR = "CANCEL_ERROR";
    /**
     * 取消失败
     */
    public static final String CANCEL_ABORT_ERROR = "CANCEL_ABORT_ERROR";
    /**
     * 取消成功
     */
    public static final String CANCEL_SUCCESS = "CANCEL_SUCCESS";
    /**
     * 取消成功
     */
    public static final String CANCEL_ABORT_SUCCESS = "CANCEL_ABORT_SUCCESS";
    /**
     * 请求已发起，结果未定
     */
    public static final String STATUS_IN_PROG = "IN_PROG";
    /**
     * 成功
     */
    public static final String SUCCESS = "SUCCESS";
    /**
     * 支付成功
     */
    public static final String PAY_SUCCESS = "PAY_SUCCESS";
    /**
     * 支付失败
     */
    public static final String PAY_FAIL = "PAY_FAIL";
    /**
     * 支付失败
     */
    public static final String PAY_FAIL_ERROR = "PAY_FAIL_ERROR";
    /**
     * 退款成功
     */
    public static final String REFUND_SUCCESS = "REFUND_SUCCESS";
    /**
     * 退款失败
     */
    public static final String REFUND_ERROR = "REFUND_ERROR";
    /**
     * 查询成功
     */
    public static final String QUERY_SUCCESS = "QUERY_SUCCESS";
    /**
     * 查询失败
     */
    public static final String QUERY_FAIL = "QUERY_FAIL";

    /**
     * 预创建成功
     */
    public static final String PRECREATE_SUCCESS = "PRECREATE_SUCCESS";

    /**
     * 预创建失败
     */
    public static final String PRECREATE_FAIL = "PRECREATE_FAIL";
    /**
     * 订单初始化-CREATED
     */
    public static final String ORDER_CREATED = "CREATED";
    /**
     * 订单已支付-PAID
     */
    public static final String ORDER_PAID = "PAID";
    /**
     * 订单已取消-CANCELED
     */
    public static final String ORDER_CANCELED = "CANCELED";
    /**
     * 订单取消失败-CANCEL_ERROR
     */
    public static final String ORDER_CANCEL_ERROR = "CANCEL_ERROR";
    /**
     * 订单交易失败-PAY_ERROR
     */
    public static final String ORDER_PAY_ERROR = "PAY_ERROR";
    /**
     * 订单已退款-REFUNDED
     */
    public static final String ORDER_REFUNDED = "REFUNDED";
    /**
     * 订单部分退款-PARTIAL_REFUNDED
     */
    public static final String ORDER_PARTIAL_REFUNDED = "PARTIAL_REFUNDED";
    /**
     * 退款失败-REFUND_ERROR
     */
    public static final String ORDER_REFUND_ERROR = "REFUND_ERROR";
    /**
     * 交易已取消-PAY_CANCELED
     */
    public static final String ORDER_PAY_CANCELED = "PAY_CANCELED";


    /**
     * sn订单标识
     **/
    private String sn;

    /**
     * 外部订单号
     **/
    private String client_sn;

    /**
     * 第三方交易订单号
     **/
    private String trade_no;

    /**
     * 收款状态
     **/
    private String status;

    /**
     * 订单状态
     **/
    private String order_status;

    /**
     * 支付方式, 1代表支付宝, 3代表微信；
     **/
    private String payway;

    /**
     * 支付子方式,1代表条码,2代表扫码
     **/
    private String sub_payway;
    /**
     * 支付码
     **/
    private String qr_code;

    /**
     * 买家UID
     **/
    private String payer_uid;

    /**
     * 买家账号
     **/
    private String payer_login;

    /**
     * 实付金额
     **/
    private String net_amount;

    /**
     * 订单总金额
     **/
    private String total_amount;

    /**
     * 商品描述
     **/
    private String subject;

    /**
     * 支付完成时间
     **/
    private String finish_time;

    /**
     * 第三方交易完成时间
     **/
    private String channel_finish_time;

    /**
     * 操作员
     **/
    private String operator;

    /**
     * 支付描述
     **/
    private String description;

    /**
     * 其他信息
     **/
    private String reflect;

    /**
     * 原外部退款申请单号
     **/
    private String refund_request_no;

    //以下三个字段用于封装SDK返回的错误信息
    private String result_code;
    /**
     * Set by parse only from the top-level JSON object, never from data, and by the two- and
     * three-argument constructors.
     */
    private String error_code;
    private String error_message;


    //激活返回的参数
    private String terminal_sn;
    /**
     * Filled only by parseActivate, together with terminal_sn; parse leaves both null.
     */
    private String terminal_key;


    /**
     * Leaves every field null; parse and parseActivate start from this and fill in only the keys
     * they find.
     */
    public UpayResult() {
    }

    /**
     * Sets only result_code; error_code and error_message stay null.
     */
    public UpayResult(String result_code) {
        this.result_code = result_code;

    }

    /**
     * Carries an error without a result_code, which stays null, so callers checking result_code
     * see null for results built this way.
     */
    public UpayResult(String error_code, String error_message) {
        this.error_code = error_code;
        this.error_message = error_message;
    }

    public UpayResult(String result_code, String error_code, String error_message) {
        this.result_code = result_code;
        this.error_code = error_code;
        this.error_message = error_message;
    }


    /**
     * 将支付方式转换成enum
     */
    public static PayWay getPayway(String payway) {
        // Maps the numeric payway string to its enum: "1" gives UPAY_ALIPAY, "3" UPAY_WEIXIN, "4"
        // through "6" the next three, and any other text, such as "2" or "", gives UPAY_NULL. The
        // argument must not be null, because a switch on a null String throws
        // NullPointerException.
        PayWay way;
        switch (payway) {
            case "1":
                way = PayWay.UPAY_ALIPAY;
                break;

            case "3":
                way = PayWay.UPAY_WEIXIN;
                break;
            case "4":
                way = PayWay.UPAY_BAIFUBAO;
                break;
            case "5":
                way = PayWay.UPAY_JINGDONG;
                break;

            case "6":
                way = PayWay.UPAY_LAKALA;
                break;

            default:
                way = PayWay.UPAY_NULL;
                break;
        }
        return way;
    }

    /**
     * 将支付子方式转换成enum
     */

    public static SubPayWay getSub_payway(String payway) {
        // Same pattern for the sub-way code despite the parameter name: "1" gives UPAY_BARCODE,
        // "2" UPAY_QRCODE, anything else UPAY_NULL, and null throws NullPointerException from the
        // switch. It takes the string from getSub_payway(), not from getPayway().
        SubPayWay way;
        switch (payway) {
            case "1":
                way = SubPayWay.UPAY_BARCODE;
                break;

            case "2":
                way = SubPayWay.UPAY_QRCODE;
                break;

            default:
                way = SubPayWay.UPAY_NULL;
                break;
        }
        return way;
    }


    /**
     * 解析Json字符返回UpayResult
     **/

    public static UpayResult parse(String biz_response) {
        // Parses a reply into a new result; top-level fields are copied first, so they survive
        // even if reading data later fails, and without a data key the result holds only those
        // three.
        UpayResult result = new UpayResult();
        JSONObject jsonObject;
        try {
            // A body that is not a JSON object throws JSONException here, and the method then
            // returns a result with every field null.
            jsonObject = new JSONObject(biz_response);
            // getString in Android's org.json coerces non-string values, so a numeric payway 3 is
            // stored as "3" and still matches a case in getPayway.
            if (jsonObject.has("result_code"))
                result.setResult_code(jsonObject.getString("result_code"));
            if (jsonObject.has("error_code"))
                result.setError_code(jsonObject.getString("error_code"));
            if (jsonObject.has("error_message"))
                result.setError_message(jsonObject.getString("error_message"));

            if (!jsonObject.has("data"))
                return result;
            // Throws JSONException when data is present but is not an object; the catch below then
            // returns the result with only the top-level fields set.
            JSONObject data = jsonObject.getJSONObject("data");

            // Each key is copied only when present, so a field missing from data stays null rather
            // than becoming an empty string.
            if (data.has("sn"))
                result.setSn(data.getString("sn"));
            if (data.has("client_sn"))
                result.setClient_sn(data.getString("client_sn"));
            if (data.has("trade_no"))
                result.setTrade_no(data.getString("trade_no"));
            if (data.has("status"))
                result.setStatus(data.getString("status"));
            if (data.has("order_status"))
                result.setOrder_status(data.getString("order_status"));
            if (data.has("payway"))
                result.setPayway(data.getString("payway"));
            if (data.has("sub_payway"))
                result.setSub_payway(data.getString("sub_payway"));
            if (data.has("qr_code"))
                result.setQr_code(data.getString("qr_code"));
            if (data.has("payer_uid"))
                result.setPayer_uid(data.getString("payer_uid"));
            if (data.has("payer_login"))
                result.setPayer_login(data.getString("payer_login"));
            if (data.has("total_amount"))
                result.setTotal_amount(data.getString("total_amount"));
            if (data.has("net_amount"))
                result.setNet_amount(data.getString("net_amount"));
            if (data.has("subject"))
                result.setSubject(data.getString("subject"));
            if (data.has("finish_time"))
                result.setFinish_time(data.getString("finish_time"));
            if (data.has("channel_finish_time"))
                result.setChannel_finish_time(data.getString("channel_finish_time"));
            if (data.has("operator"))
                result.setOperator(data.getString("operator"));
            if (data.has("description"))
                result.setDescription(data.getString("description"));
            if (data.has("reflect"))
                result.setReflect(data.getString("reflect"));
            //client_tsn中"-"后的部分为外部退款申请单号
            if (data.has("client_tsn")) {
                // Only the piece after the first hyphen and before any second one is kept:
                // "7788-R01" yields "R01", and "A-B-C" yields "B"; without a hyphen
                // refund_request_no stays null.
                String client_tsn = data.getString("client_tsn");
                if (client_tsn.contains("-")) {
                    client_tsn = client_tsn.split("-")[1];
                    result.setRefund_request_no(client_tsn);
                }
            }


        } catch (JSONException e) {
            // Parse failures are logged and swallowed rather than thrown, so callers get a result
            // object and must look at its fields to tell a failed parse from an empty reply.
            Log.e("UpayResult", e.getMessage() + "返回字符串不是标准JSON");
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 激活完成的解析参数处理
     **/
    public static UpayResult parseActivate(String biz_response) {
        // Activation replies are read at the top level, not under data, and only terminal_sn and
        // terminal_key are taken; result_code and the error fields are not read here and stay
        // null.
        UpayResult result = new UpayResult();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(biz_response);
            if (jsonObject.has("terminal_sn"))
                result.setTerminal_sn(jsonObject.getString("terminal_sn"));
            if (jsonObject.has("terminal_key"))
                result.setTerminal_key(jsonObject.getString("terminal_key"));

        } catch (JSONException e) {
            // As in parse, a malformed body yields a result with both terminal fields null instead
            // of an exception.
            Log.e("UpayResult", e.getMessage() + "返回字符串不是标准JSON");
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Stored as the raw text received; no date parsing happens here.
     */
    public String getChannel_finish_time() {
        return channel_finish_time;
    }

    public String getClient_sn() {
        return client_sn;
    }

    public String getDescription() {
        return description;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError_message() {
        return error_message;
    }

    /**
     * Kept as the raw text from data.finish_time, with no time parsing or zone handling.
     */
    public String getFinish_time() {
        return finish_time;
    }

    /**
     * Text from data.net_amount, kept apart from total_amount; neither is converted to a number.
     */
    public String getNet_amount() {
        return net_amount;
    }

    public String getOperator() {
        return operator;
    }

    /**
     * Comes from data.order_status and is separate from status; ORDER_CANCEL_ERROR and
     * ORDER_REFUND_ERROR equal CANCEL_ERROR and REFUND_ERROR, so the string alone does not show
     * which constant was meant.
     */
    public String getOrder_status() {
        return order_status;
    }


    public String getPayer_login() {
        return payer_login;
    }

    public String getPayer_uid() {
        return payer_uid;
    }

    /**
     * Raw string as received, such as "1"; the static getPayway(String) turns it into the PayWay
     * enum.
     */
    public String getPayway() {
        return payway;
    }

    /**
     * Raw value from data.qr_code; null unless the reply's data carried it.
     */
    public String getQr_code() {
        return qr_code;
    }

    public String getReflect() {
        return reflect;
    }

    /**
     * Not read from a refund_request_no key: parse derives it from the client_tsn segment after
     * the hyphen.
     */
    public String getRefund_request_no() {
        return refund_request_no;
    }

    /**
     * Kept as a String here, unlike the int result code in HttpResult; parse copies it as text
     * from the top-level JSON.
     */
    public String getResult_code() {
        return result_code;
    }

    public String getSn() {
        return sn;
    }

    /**
     * Copied from data.status, separate from order_status; null when data or the key is absent.
     */
    public String getStatus() {
        return status;
    }

    public String getSub_payway() {
        return sub_payway;
    }

    public String getSubject() {
        return subject;
    }

    public String getTerminal_key() {
        return terminal_key;
    }

    public String getTerminal_sn() {
        return terminal_sn;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setChannel_finish_time(String channel_finish_time) {
        this.channel_finish_time = channel_finish_time;
    }

    public void setClient_sn(String client_sn) {
        this.client_sn = client_sn;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public void setFinish_time(String finish_time) {
        this.finish_time = finish_time;
    }

    public void setNet_amount(String net_amount) {
        this.net_amount = net_amount;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public void setPayer_login(String payer_login) {
        this.payer_login = payer_login;
    }

    public void setPayer_uid(String payer_uid) {
        this.payer_uid = payer_uid;
    }

    public void setPayway(String payway) {
        this.payway = payway;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public void setReflect(String reflect) {
        this.reflect = reflect;
    }

    /**
     * parse calls this only when client_tsn contains a hyphen.
     */
    public void setRefund_request_no(String refund_request_no) {
        this.refund_request_no = refund_request_no;
    }

    /**
     * Also set by parse from the top-level result_code and by the one- and three-argument
     * constructors.
     */
    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }


    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSub_payway(String sub_payway) {
        this.sub_payway = sub_payway;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTerminal_key(String terminal_key) {
        this.terminal_key = terminal_key;
    }

    public void setTerminal_sn(String terminal_sn) {
        this.terminal_sn = terminal_sn;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    @Override
    public String toString() {
        // Lists every field on one line, string values in single quotes so an absent field shows
        // as 'null'; terminal_sn and terminal_key come first and the error fields last.
        return "UpayResult{" +
                "terminal_sn='" + terminal_sn + '\'' +
                ", terminal_key='" + terminal_key + '\'' +
                ", sn='" + sn + '\'' +
                ", client_sn='" + client_sn + '\'' +
                ", trade_no='" + trade_no + '\'' +
                ", status='" + status + '\'' +
                ", order_status='" + order_status + '\'' +
                ", payway='" + payway + '\'' +
                ", sub_payway='" + sub_payway + '\'' +
                ", qr_code='" + qr_code + '\'' +
                ", payer_uid='" + payer_uid + '\'' +
                ", payer_login='" + payer_login + '\'' +
                ", total_amount='" + total_amount + '\'' +
                ", net_amount='" + net_amount + '\'' +
                ", subject='" + subject + '\'' +
                ", finish_time='" + finish_time + '\'' +
                ", channel_finish_time='" + channel_finish_time + '\'' +
                ", operator='" + operator + '\'' +
                ", description='" + description + '\'' +
                ", reflect='" + reflect + '\'' +
                ", refund_request_no='" + refund_request_no + '\'' +
                ", result_code='" + result_code + '\'' +
                ", error_code='" + error_code + '\'' +
                ", error_message='" + error_message + '\'' +
                '}';
    }
}

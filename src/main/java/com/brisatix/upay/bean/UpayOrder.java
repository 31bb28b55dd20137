/*
 * A mutable, serializable order that carries everything one payment operation needs. It holds
 * string request parameters such as terminal, order numbers, amount and refund data, and string
 * account parameters such as vendor, app and device. Four nested enums pick the operation
 * (ExecuteType), whether a cashier screen is raised (PayModel), and whether a refund or revoke
 * names the order by client_sn or sn (RefundModel, RevokeModel). Callers fill it through the
 * setters and read it back through the getters, which only store and return fields, so each value
 * is what was last set, or null; only payModel starts with a value, UI.
 */
package com.brisatix.upay.bean;

import java.io.Serializable;

/**收款订单类**/

public class UpayOrder implements Serializable {

    //参数的最大长度
    private static final int MAX_LENGTH_APP_ID = 16;
    /**
     * Length caps matched by name to the request fields, such as 10 for total_amount and 64 for
     * client_sn; no accessor in this class compares a value against them, so a longer string is
     * stored as given.
     */
    private static final int MAX_LENGTH_APP_KEY = 32;
    private static final int MAX_LENGTH_CLIENT_ID = 64;
    private static final int MAX_LENGTH_DYNAMIC_ID = 32;
    private static final int MAX_LENGTH_EXTENDED = 256;
    private static final int MAX_LENGTH_OPERATOR = 32;
    private static final int MAX_LENGTH_SUBJECT = 64;
    private static final int MAX_LENGTH_TERMINAL_SN = 32;
    private static final int MAX_LENGTH_TOTAL_AMOUNT = 10;

    //---------------以下是组装Payload和Authorization的业务请求参数-----------------//
    /***终端号**/
    private String terminal_sn;
    /***终端密钥**/
    private String terminal_key;
    /***外部订单号**/
    private String client_sn;
    /***订单号**/
    private String sn;
    /***总金额**/
    private String total_amount;
    /***支付方式**/
    private String payway;
    /***动态支付码**/
    private String dynamic_id;
    /***标题**/
    private String subject;
    /***操作员**/
    private String operator;
    /***订单描述**/
    private String description;
    /***经度**/
    private String longitude;
    /***纬度**/
    private String latitude;
    /***设备id**/
    private String device_id;
    /***扩展参数**/
    private String extended;
    /***其他信息**/
    private String reflect;
    /***外部退款订单号**/
    private String refund_request_no;
    /***退款金额**/
    private String refund_amount;
    /***回调地址**/
    private String notify_url;
    //-------------以上是组装Payload和Authorization的业务请求参数-----------------//


    //-------------以下是组装统一收款账户的参数-----------------------------------//
    /***商编号**/
    private String vendor_id;
    /***商编密钥**/
    private String vendor_key;
    /***应用id**/
    private String app_id;
    /***设备sn**/
    private String device_sn;
    /***设备名称**/
    private String device_name;
    //-------------以上是组装统一收款账户的参数-----------------------------------//



    /***执行的行为（即支付宝或微信官方操作行为）**/
    private ExecuteType executeType;
    /***收款的模式-**/
    private PayModel payModel = PayModel.UI;
    /***订单结果状态**/
    private String code;
    /***退款方式**/
    private RefundModel refundModel;
    /***撤销方式**/
    private RevokeModel revokeModel;


    //以下是setter和getter方法
    public String getApp_id() {
        // Each getter returns its field unchanged, so strings such as amounts and ids come back
        // exactly as the caller set them, with no trimming or parsing.
        return app_id;
    }

    public String getClient_sn() {
        return client_sn;
    }

    /**
     * Order result status as last set by a caller; this class never sets it itself and places no
     * limit on its values.
     */
    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public String getDynamic_id() {
        return dynamic_id;
    }

    /**
     * Null until setExecuteType is called, since the field has no initializer, so a reader
     * choosing an operation sees null for an order whose type was never set.
     */
    public ExecuteType getExecuteType() {
        return executeType;
    }

    public String getExtended() {
        return extended;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getOperator() {
        return operator;
    }

    /**
     * Returns UI for a fresh order because the field is initialized to PayModel.UI; it becomes
     * NO_UI only through setPayModel, and setPayModel(null) makes this return null.
     */
    public PayModel getPayModel() {
        return payModel;
    }

    public String getPayway() {
        return payway;
    }

    public String getReflect() {
        return reflect;
    }

    /**
     * Unlike payModel this has no default, so it stays null until setRefundModel is called;
     * CLIENT_SN and SN pick which of client_sn or sn names the order.
     */
    public RefundModel getRefundModel() {
        return refundModel;
    }

    public String getRefund_amount() {
        return refund_amount;
    }

    public String getRefund_request_no() {
        return refund_request_no;
    }

    /**
     * Same rule as getRefundModel: null until set, with CLIENT_SN or SN choosing the identifying
     * field.
     */
    public RevokeModel getRevokeModel() {
        return revokeModel;
    }

    public String getSn() {
        return sn;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Returns the key as stored; the same value also appears in toString output.
     */
    public String getTerminal_key() {
        return terminal_key;
    }

    public String getTerminal_sn() {
        return terminal_sn;
    }

    /**
     * The amount is a String, not a number, so its unit and format are whatever the caller put in;
     * "100" set here comes back as "100".
     */
    public String getTotal_amount() {
        return total_amount;
    }

    public String getVendor_id() {
        return vendor_id;
    }

    public String getVendor_key() {
        return vendor_key;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setClient_sn(String client_sn) {
        this.client_sn = client_sn;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public void setDynamic_id(String dynamic_id) {
        this.dynamic_id = dynamic_id;
    }

    public void setExecuteType(ExecuteType executeType) {
        this.executeType = executeType;
    }

    public void setExtended(String extended) {
        this.extended = extended;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * Overwrites the UI default; null is accepted and replaces it.
     */
    public void setPayModel(PayModel payModel) {
        this.payModel = payModel;
    }


    public void setPayway(String payway) {
        this.payway = payway;
    }

    public void setReflect(String reflect) {
        this.reflect = reflect;
    }

    /**
     * Stored as given; an order that never reaches this call keeps refundModel null.
     */
    public void setRefundModel(RefundModel refundModel) {
        this.refundModel = refundModel;
    }

    public void setRefund_amount(String refund_amount) {
        this.refund_amount = refund_amount;
    }

    public void setRefund_request_no(String refund_request_no) {
        this.refund_request_no = refund_request_no;
    }

    public void setRevokeModel(RevokeModel revokeModel) {
        this.revokeModel = revokeModel;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Stored as given, with no trim or check.
     */
    public void setTerminal_key(String terminal_key) {
        this.terminal_key = terminal_key;
    }

    public void setTerminal_sn(String terminal_sn) {
        this.terminal_sn = terminal_sn;
    }

    /**
     * Stores the text as is; a value longer than MAX_LENGTH_TOTAL_AMOUNT is not rejected here.
     */
    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public void setVendor_id(String vendor_id) {
        this.vendor_id = vendor_id;
    }

    public void setVendor_key(String vendor_key) {
        this.vendor_key = vendor_key;
    }



    //执行的行为的枚举
    public  enum ExecuteType {
        /**激活**/
        ACTIVATE,
        /**支付**/
        PAY,
        /**退款**/
        REFUND,
        /**查询**/
        QUERY,
        /**取消**/
        CANCEL,
        /**撤销**/
        REVOKE,
        /**预创建**/
        PRECREATE
    }

    //收款模式的枚举
    public enum PayModel {

        /**唤起收银台**/
        UI,

        /**不唤起**/
        NO_UI
    }

    //目前可以退款的方式
    public enum RefundModel {
        /**通过外部订单号**/
        CLIENT_SN,
         /**通过订单号**/
        SN;
    }

    //目前可以撤销的方式
    public enum  RevokeModel {
         /**通过外部订单号**/
        CLIENT_SN,
           /**通过订单号**/
        SN;
    }

    @Override
    public String toString() {
        // Joins every field into one line in a fixed order that differs from the declaration
        // order, with sn before client_sn and enums mixed among strings; string fields are wrapped
        // in single quotes so a null prints as 'null', while enum fields print their name bare, or
        // null. Both terminal_key and vendor_key are part of the text.
        return "UpayOrder{" +
                "terminal_sn='" + terminal_sn + '\'' +
                ", terminal_key='" + terminal_key + '\'' +
                ", sn='" + sn + '\'' +
                ", client_sn='" + client_sn + '\'' +
                ", total_amount='" + total_amount + '\'' +
                ", payway='" + payway + '\'' +
                ", dynamic_id='" + dynamic_id + '\'' +
                ", subject='" + subject + '\'' +
                ", operator='" + operator + '\'' +
                ", description='" + description + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", device_id='" + device_id + '\'' +
                ", extended='" + extended + '\'' +
                ", reflect='" + reflect + '\'' +
                ", refund_request_no='" + refund_request_no + '\'' +
                ", refund_amount='" + refund_amount + '\'' +
                ", executeType=" + executeType +
                ", payModel=" + payModel +
                ", code='" + code + '\'' +
                ", vendor_id='" + vendor_id + '\'' +
                ", vendor_key='" + vendor_key + '\'' +
                ", app_id='" + app_id + '\'' +
                ", device_sn='" + device_sn + '\'' +
                ", device_name='" + device_name + '\'' +
                ", notify_url='" + notify_url + '\'' +
                ", refundModel=" + refundModel +
                ", revokeModel=" + revokeModel +
                '}';
    }
}

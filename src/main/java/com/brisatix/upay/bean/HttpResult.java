/*
 * Holds the outcome of one HTTP request: an int result code, for which SUCCESS, CLIENT_ERROR and
 * SERVER_ERROR name the standard 200, 400 and 500 statuses, plus a business response string and an
 * error code and message, all set and read through plain accessors.
 */
package com.brisatix.upay.bean;

/**
 * HTTP请求的结果类
 */
public class HttpResult {
    /**
     * Nothing ties result_code to these values; any int can be stored through setResult_code.
     */
    public static final int SUCCESS = 200;
    public static final int CLIENT_ERROR = 400;
    public static final int SERVER_ERROR = 500;


    //返回结果编码
    private int result_code;
    //返回的业务参数
    private String biz_response;
    //错误编码
    private String error_code;
    //错误信息
    private String error_message;


    public String getBiz_response() {
        return biz_response;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError_message() {
        return error_message;
    }

    public int getResult_code() {
        return result_code;
    }

    public void setBiz_response(String biz_response) {
        this.biz_response = biz_response;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

}

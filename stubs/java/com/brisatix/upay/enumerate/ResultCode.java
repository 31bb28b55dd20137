// Stand-in for the upay payment SDK's ResultCode: result codes and their messages, only those the callers use.
package com.brisatix.upay.enumerate;

public enum ResultCode {

    ACTIVATE_SUCCESS("ACTIVATE_SUCCESS", "\u6fc0\u6d3b\u6210\u529f"),
    SCAN_FAIL("SCAN_FAIL", "\u626b\u7801\u5931\u8d25"),
    SCAN_ERROR("SCAN_ERROR", "\u65e0\u6548\u7684\u6761\u7801");

    private final String code;
    private final String msg;

    ResultCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String code() {
        return code;
    }

    public String msg() {
        return msg;
    }
}

// Stand-in for the upay payment SDK's PayWay: the gateway's payway codes.
package com.brisatix.upay.enumerate;

public enum PayWay {

    UPAY_ALIPAY("1"), UPAY_WEIXIN("3"), UPAY_BAIFUBAO("4"), UPAY_JINGDONG("5"), UPAY_LAKALA("6"), UPAY_NULL("");

    private final String code;

    PayWay(String code) {
        this.code = code;
    }

    public String code() {
        return code;
    }
}

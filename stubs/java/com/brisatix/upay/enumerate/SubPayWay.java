// Stand-in for the upay payment SDK's SubPayWay: the gateway's sub_payway codes (1 barcode, 2 QR code).
package com.brisatix.upay.enumerate;

public enum SubPayWay {

    UPAY_BARCODE("1"), UPAY_QRCODE("2"), UPAY_NULL("");

    private final String code;

    SubPayWay(String code) {
        this.code = code;
    }

    public String code() {
        return code;
    }
}

// Stand-in for the Huawei scan kit's HmsScan (one decoded code): a plain stand-in that lets the
// app's code run; the real kit decodes codes from the camera. For a QR code with text the shown
// result is the text itself.
package com.huawei.hms.ml.scan;

public class HmsScan {
    public static final int QRCODE_SCAN_TYPE = 1;

    public String originalValue;
    public String showResult;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
        this.showResult = originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}

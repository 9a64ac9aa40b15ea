// Stand-in for the Huawei scan kit's result callback: a plain stand-in that lets the app's code
// run; the real kit decodes codes from the camera.
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] results);
}

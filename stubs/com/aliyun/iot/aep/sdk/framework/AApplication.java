// Stand-in for the Aliyun IoT SDK's application base class: a plain in-memory stand-in that lets
// the app's code run; the real SDK talks to the Aliyun IoT cloud. It adds nothing to Application.
package com.aliyun.iot.aep.sdk.framework;

import android.app.Application;

public class AApplication extends Application {
}

// Stand-in for the Aliyun IoT SDK's TmpSdk (local device ability settings): a plain in-memory
// stand-in that lets the app's code run; the real SDK talks to the Aliyun IoT cloud. It only
// remembers the settings it is given.
package com.aliyun.alink.linksdk.tmp;

import java.util.HashMap;
import java.util.Map;

public class TmpSdk {
    private static final Map<String, String> abilityConfig = new HashMap<>();

    public static void setTmpAbilityConfigMap(String key, String value) {
        abilityConfig.put(key, value);
    }
}

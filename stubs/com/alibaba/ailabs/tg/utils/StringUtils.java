// Stand-in for com.alibaba.ailabs.tg.utils.StringUtils: a small working replacement (that library
// is not served here).
package com.alibaba.ailabs.tg.utils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}

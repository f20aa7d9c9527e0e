/*
 * Gives the current wall-clock time as a decimal string of epoch milliseconds.
 */
package com.ixvovex.library.utils;

public class YoYooUtils {
    /**
     * 当前时间(毫秒)
     */
    public static String GetCurrentTime() {
        return String.valueOf(System.currentTimeMillis());
    }
}

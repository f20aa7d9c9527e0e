/*
 * Debug logging that prints through android.util.Log only while the static IxvoVexActivity.isDebug
 * flag is true; the one-argument form uses the tag YoYooLog.
 */
package com.ixvovex.library.utils;

import android.util.Log;

import com.ixvovex.library.IxvoVexActivity;

/**
 * 调试日志，只在调试模式输出
 */
public class YoYooLog {
    private static final String TAG = "YoYooLog";

    public static void Debug(String tag, String msg) {
        if (IxvoVexActivity.isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void Debug(String msg) {
        Debug(TAG, msg);
    }
}

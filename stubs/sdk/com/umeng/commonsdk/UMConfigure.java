// Stand-in for Umeng's UMConfigure: the call is written to the Android log.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
        // The context and secret are unused, unlike Umeng's init.
        Log.i("UMConfigure", "init deviceType=" + deviceType);
    }
}

// Stand-in for Google Mobile Ads' MobileAds: initialising reports no mediation adapters.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public final class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back at once on the calling thread, unlike the real initialize, which calls back
        // later.
        listener.onInitializationComplete(Collections::emptyMap);
    }
}

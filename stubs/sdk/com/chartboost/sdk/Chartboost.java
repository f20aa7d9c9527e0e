// Stand-in for the Chartboost SDK: no Chartboost ad is ever on screen.
package com.chartboost.sdk;

public final class Chartboost {
    /**
     * Always false in this stub; the real call is true when it closes an ad.
     */
    public static boolean onBackPressed() {
        return false;
    }
}

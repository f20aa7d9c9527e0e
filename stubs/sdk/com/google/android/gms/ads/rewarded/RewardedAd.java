// Stand-in for Google Mobile Ads' rewarded video: a load fails for an empty ad unit id and
// succeeds otherwise; show reports a failure to show after a test's own call to
// failNextShow, else the ad shown, a reward earned, then the ad dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAd {
    private static boolean nextShowFails;
    private FullScreenContentCallback callback;

    /** For tests only: the next show fails instead of showing the ad. */
    public static void failNextShow() {
        nextShowFails = true;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        if (adUnitId.isEmpty()) {
            loadCallback.onAdFailedToLoad(new LoadAdError("empty ad unit id"));
        } else {
            loadCallback.onAdLoaded(new RewardedAd());
        }
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (nextShowFails) {
            nextShowFails = false;
            callback.onAdFailedToShowFullScreenContent(new AdError("the app is not in the foreground"));
            return;
        }
        callback.onAdShowedFullScreenContent();
        // Always one reward of type "reward", earned before dismissal with no video played; with
        // the real ad, the amount and type come from the ad unit's settings.
        rewardListener.onUserEarnedReward(new RewardItem() {
            @Override
            public int getAmount() {
                return 1;
            }

            @Override
            public String getType() {
                return "reward";
            }
        });
        callback.onAdDismissedFullScreenContent();
    }
}

/*
 * Runs the library the way a game would, from InitGame through ads, dialogs, store links,
 * purchases and analytics. Each callback and check is printed with a GAME prefix rather than
 * asserted. Debug logging is switched on and Robolectric's log goes to standard output, so the
 * library's own debug lines appear among the GAME lines. Events go to collect.url, or to a local
 * default; when no server listens there, the posts fail and are only logged.
 */
package com.ixvovex.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

/**
 * The Unity game's part: its C# scripts call IxvoVexActivity's public methods and hand in a callback.
 * Run: mvn -q test -Dtest=UnityGameExample [-Dcollect.url=http://127.0.0.1:8088/collect]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    private IxvoVexActivity activity;

    @Test
    public void play() throws Exception {
        IxvoVexActivity.isDebug = true;
        // Routes Log output, including the YoYooLog debug lines enabled just above, to the
        // console.
        ShadowLog.stream = System.out;
        activity = Robolectric.buildActivity(IxvoVexActivity.class).setup().get();
        String config = "{\"url\": \"" + System.getProperty("collect.url", "http://127.0.0.1:8088/collect") + "\","
                + " \"moreGameUrl\": \"market://search?q=pub:IxvoVex\","
                + " \"houseAds\": [{\"packageName\": \"com.ixvovex.bubble\", \"title\": \"Bubble Pop\"},"
                + " {\"packageName\": \"com.ixvovex.puzzle\", \"title\": \"Block Puzzle\"}]}";
        activity.InitGame(new String[]{"coins_100", "no_ads"}, "interstitial-1", "rewarded-1", "banner-1", "",
                config, "jungle-marble", new IxvoVexPluginCallback() {
                    @Override
                    public void onInitOver() {
                        System.out.println("GAME onInitOver");
                    }

                    @Override
                    public void onSkuDetailsResponse(String[] skuIds, String[] skuPrices) {
                        System.out.println("GAME onSkuDetailsResponse " + Arrays.toString(skuIds) + " " + Arrays.toString(skuPrices));
                    }

                    @Override
                    public void onBuyItemResponse(boolean success, String message) {
                        System.out.println("GAME onBuyItemResponse " + success + " " + message);
                    }

                    @Override
                    public void onInterstitialAdClosed() {
                        System.out.println("GAME onInterstitialAdClosed");
                    }

                    @Override
                    public void onRewardedAdClosed(boolean getReward) {
                        System.out.println("GAME onRewardedAdClosed " + getReward);
                    }
                });
        // 250 ms lets billing connect, the SKU query answer and the splash removal run before the
        // checks that follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        System.out.println("GAME IsInterstitialLoaded " + activity.IsInterstitialLoaded()
                + ", IsRewardedVideoLoaded " + activity.IsRewardedVideoLoaded()
                + ", IsFullHouseAdLoaded " + activity.IsFullHouseAdLoaded());
        activity.ShowInterstitial("level_end");
        activity.ShowRewardedVideo("shop");
        activity.ShowBannerAd("home");
        activity.HideBannerAd("home");
        activity.LoadAllAds();
        activity.ShowFullHouseAd("pause");
        printDialog();
        // Dismissing the full house ad by hand fires its dismiss listener, which tells the game
        // the interstitial closed.
        ShadowDialog.getLatestDialog().dismiss();
        // Called twice: the first call shows the exit dialog and the second hides it, as each
        // printDialog shows.
        activity.ShowExitAd();
        printDialog();
        activity.ShowExitAd();
        printDialog();
        activity.MoreGame();
        // Each printStarted takes the next started intent: here the more-games URL, then the
        // rate-us page.
        printStarted();
        activity.RateUs();
        printStarted();
        activity.BuyItem("coins_100");
        activity.UMEvent("tutorial_done");
        activity.UMStartLevel("1");
        activity.UMFinishLevel("1");
        activity.EarnVirtualCurrency("coin", 100);
        activity.SpendVirtualCurrency("hat", "coin", 50);
        activity.FirebaseLogEvent("share", "facebook");
        activity.UMPay(0.99, 100, 1);
        // Idling runs the purchase outcome and other posted replies before the flags are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("GAME IsPayUser " + activity.IsPayUser() + ", IsRateUs " + activity.IsRateUs());
        activity.onBackPressed();
        System.out.println("GAME back key, finishing " + activity.isFinishing());
        // The sender thread is a daemon, so the sleep gives queued events a second to reach the
        // server before the test ends.
        Thread.sleep(1000);
    }

    private static void printDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("GAME dialog " + dialog.getClass().getSimpleName() + " showing " + dialog.isShowing());
    }

    private void printStarted() {
        // Consumes the next start from the shadow queue, so calls must match starts one to one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        System.out.println("GAME started " + intent.getAction() + " " + intent.getDataString());
    }
}

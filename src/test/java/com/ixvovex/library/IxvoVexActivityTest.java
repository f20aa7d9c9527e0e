/*
 * Robolectric tests that launch IxvoVexActivity, call its public methods as the game would, and
 * check two things: the callback lines the fake game records in heard, and the events a local
 * CollectServer receives. Each test starts a fresh server and builds its config with that server's
 * port. Tests idle the main looper so that posted work, such as the billing stub's replies, runs
 * before asserting. Events arrive on a background thread, so event() polls rather than reading
 * once.
 */
package com.ixvovex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.ixvovex.server.CollectServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Drives IxvoVexActivity as the Unity game does and checks what the game and the server hear. */
@RunWith(RobolectricTestRunner.class)
public class IxvoVexActivityTest {
    /**
     * Both SKUs are requested on every InitGame; the billing stub reports only those given to
     * setProducts.
     */
    private static final String[] SKUS = {"coins_100", "no_ads"};
    /**
     * Two ads: the first, com.ixvovex.bubble, is what the first full house ad shows, and
     * installing it leaves only Block Puzzle.
     */
    private static final String HOUSE_ADS = "[{\"packageName\":\"com.ixvovex.bubble\",\"title\":\"Bubble Pop\"},"
            + "{\"packageName\":\"com.ixvovex.puzzle\",\"title\":\"Block Puzzle\"}]";

    private CollectServer server;
    private ActivityController<IxvoVexActivity> controller;
    /**
     * Every callback appends one line here, so tests compare text such as "onRewardedAdClosed
     * true".
     */
    private final List<String> heard = new ArrayList<>();
    private final IxvoVexPluginCallback game = new IxvoVexPluginCallback() {
        @Override
        public void onInitOver() {
            heard.add("onInitOver");
        }

        @Override
        public void onSkuDetailsResponse(String[] skuIds, String[] skuPrices) {
            heard.add("onSkuDetailsResponse " + Arrays.toString(skuIds) + " " + Arrays.toString(skuPrices));
        }

        @Override
        public void onBuyItemResponse(boolean success, String message) {
            heard.add("onBuyItemResponse " + success + " " + message);
        }

        @Override
        public void onInterstitialAdClosed() {
            heard.add("onInterstitialAdClosed");
        }

        @Override
        public void onRewardedAdClosed(boolean getReward) {
            heard.add("onRewardedAdClosed " + getReward);
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 is asked for, and the real port is read back through port() when configs are
        // built.
        server = new CollectServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
        // The analytics test switches this static flag off; resetting it keeps later tests sending
        // events.
        IxvoVexActivity.isDataCollect = true;
    }

    private IxvoVexActivity launch() {
        controller = Robolectric.buildActivity(IxvoVexActivity.class).setup();
        return controller.get();
    }

    /**
     * Each call launches a new activity; idling afterwards lets billing connect and the first
     * queries answer before the test goes on.
     */
    private IxvoVexActivity initGame(String interstitialId, String houseAds) {
        IxvoVexActivity activity = launch();
        String config = "{\"url\":\"http://127.0.0.1:" + server.port() + "/collect\","
                + "\"moreGameUrl\":\"market://search?q=pub:IxvoVex\",\"houseAds\":" + houseAds + "}";
        activity.InitGame(SKUS, interstitialId, "rewarded-1", "banner-1", "", config, "game-1", game);
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value of the first event of that name that the server received. */
    private JSONObject event(String name) throws Exception {
        // Polls up to 100 times, 50 ms apart, for about 5 seconds in all, because
        // DataCollectController posts on its own thread. The value is a JSON string inside the
        // body; an empty one, as SendEvent(eventId) sends, gives an empty object. On timeout, all
        // received bodies go into the failure message.
        for (int i = 0; i < 100; i++) {
            for (String body : server.bodies()) {
                JSONObject event = new JSONObject(body);
                if (event.getString("event").equals(name)) {
                    String value = event.getString("value");
                    return value.isEmpty() ? new JSONObject() : new JSONObject(value);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + name + " in " + server.bodies());
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // A null text matches any view of the type, while a non-null text casts to TextView, so
        // pass text only for text views such as Button. The search is depth-first and returns the
        // first match.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(Dialog dialog, String text) {
        find(dialog.getWindow().getDecorView(), Button.class, text).performClick();
        // Idling lets queued main-looper work, such as the dialog's dismiss callback, run before
        // the caller asserts.
        idle();
    }

    private static String startedUrl(IxvoVexActivity activity) {
        // Takes the next started intent off the shadow's queue, so each call consumes one start.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void launchAndInitGame() throws Exception {
        IxvoVexActivity activity = launch();
        // The splash ImageView is the UnityPlayer's first child until InitGame's delayed removal.
        UnityPlayer unityPlayer = find(activity.getWindow().getDecorView(), UnityPlayer.class, null);
        ImageView splash = (ImageView) unityPlayer.getChildAt(0);
        assertTrue(splash.getBackground() != null);

        activity.InitGame(SKUS, "interstitial-1", "rewarded-1", "banner-1", "", "{\"url\":\"http://127.0.0.1:"
                + server.port() + "/collect\"}", "game-1", game);
        idle();
        assertTrue(heard.contains("onInitOver"));
        // Right after InitGame the splash is still up; about 250 ms later it has been removed.
        assertEquals(1, unityPlayer.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(0, unityPlayer.getChildCount());
        event("MLU_Resume");
        // MLU_Start must be the first body the server received.
        assertTrue(server.bodies().get(0).contains("\"event\":\"MLU_Start\""));

        // The lifecycle itself sends events: resuming gave MLU_Resume, and pausing gives
        // MLU_Pause.
        controller.pause();
        event("MLU_Pause");
    }

    @Test
    public void productList() {
        Map<String, String> products = new LinkedHashMap<>();
        products.put("coins_100", "$0.99");
        products.put("no_ads", "$1.99");
        // The stub keeps products in a static map in insertion order, which is the order the
        // prices come back in.
        BillingClient.setProducts(products);
        initGame("interstitial-1", "[]");
        assertTrue(heard.contains("onSkuDetailsResponse [coins_100, no_ads] [$0.99, $1.99]"));
    }

    @Test
    public void buyItem() throws Exception {
        BillingClient.setProducts(Collections.singletonMap("coins_100", "$0.99"));
        IxvoVexActivity activity = launch();
        // There is no idle after InitGame, so the billing stub hasn't connected yet and the
        // purchase is refused at once.
        activity.InitGame(SKUS, "", "", "", "", "{}", "game-1", game);
        activity.BuyItem("coins_100");
        assertEquals("onBuyItemResponse false service unavailable on device", heard.get(1));

        activity = initGame("interstitial-1", "[]");
        // gems isn't among the products, and coins_100 is declined by the stub, which refuses
        // payments until letNextPaymentThrough is called.
        activity.BuyItem("gems");
        activity.BuyItem("coins_100");
        idle();
        assertEquals(Arrays.asList("onBuyItemResponse false the product was not found",
                "onBuyItemResponse false user canceled"), heard.subList(heard.size() - 2, heard.size()));
        assertFalse(activity.IsPayUser());

        BillingClient.letNextPaymentThrough();
        activity.BuyItem("coins_100");
        idle();
        assertEquals("onBuyItemResponse true coins_100", heard.get(heard.size() - 1));
        assertTrue(activity.IsPayUser());
        assertEquals("coins_100", event("MLU_BuyItem").getString("sku"));
        // A freshly launched activity still reports a pay user, so the flag outlives the activity
        // instance.
        assertTrue(launch().IsPayUser());
    }

    @Test
    public void interstitial() throws Exception {
        IxvoVexActivity activity = initGame("interstitial-1", "[]");
        assertTrue(activity.IsInterstitialLoaded());
        activity.ShowInterstitial("level_end");
        // The close arrives without idling, and a new ad is loaded afterwards.
        assertEquals("onInterstitialAdClosed", heard.get(heard.size() - 1));
        assertEquals("level_end", event("MLU_InterstitialAdClosed").getString("adPosition"));
        assertTrue(activity.IsInterstitialLoaded());

        // A failed show still reports exactly one close to the game and leaves an ad loaded.
        InterstitialAd.failNextShow();
        heard.clear();
        activity.ShowInterstitial("pause");
        idle();
        assertEquals(Collections.singletonList("onInterstitialAdClosed"), heard);
        assertTrue(activity.IsInterstitialLoaded());

        // An empty ad unit id gives no interstitial, so showing reports MLU_NoAdsFill with the
        // position.
        activity = initGame("", "[]");
        assertFalse(activity.IsInterstitialLoaded());
        activity.ShowInterstitial("menu");
        assertEquals("menu", event("MLU_NoAdsFill").getString("adPosition"));
    }

    @Test
    public void rewardedVideo() {
        IxvoVexActivity activity = initGame("interstitial-1", "[]");
        assertTrue(activity.IsRewardedVideoLoaded());
        activity.ShowRewardedVideo("shop");
        assertEquals("onRewardedAdClosed true", heard.get(heard.size() - 1));

        // A failed rewarded show reports no reward and still reloads.
        RewardedAd.failNextShow();
        activity.ShowRewardedVideo("shop");
        idle();
        assertEquals("onRewardedAdClosed false", heard.get(heard.size() - 1));
        assertTrue(activity.IsRewardedVideoLoaded());
    }

    @Test
    public void banner() {
        IxvoVexActivity activity = initGame("interstitial-1", "[]");
        AdView banner = find(activity.getWindow().getDecorView(), AdView.class, null);
        // The banner view exists from InitGame but stays GONE until ShowBannerAd.
        assertEquals(View.GONE, banner.getVisibility());
        activity.ShowBannerAd("home");
        assertEquals(View.VISIBLE, banner.getVisibility());
        activity.HideBannerAd("home");
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void fullHouseAd() throws Exception {
        IxvoVexActivity activity = initGame("interstitial-1", HOUSE_ADS);
        assertTrue(activity.IsFullHouseAdLoaded());
        // The first show takes the first ad, com.ixvovex.bubble.
        activity.ShowFullHouseAd("pause");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("com.ixvovex.bubble", event("MLU_FullHouseAdShowed").getString("packageName"));
        // Play opens the market page, reports the click with its position and closes the dialog,
        // which tells the game the interstitial closed.
        click(dialog, "Play");
        assertEquals("market://details?id=com.ixvovex.bubble", startedUrl(activity));
        assertEquals("pause", event("MLU_HouseAdClick").getString("adPosition"));
        assertFalse(dialog.isShowing());
        assertEquals("onInterstitialAdClosed", heard.get(heard.size() - 1));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.ixvovex.bubble";
        // Once bubble is installed, a new initGame filters it out and Block Puzzle is shown
        // instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        activity = initGame("interstitial-1", HOUSE_ADS);
        activity.ShowFullHouseAd("pause");
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "Block Puzzle") != null);

        activity = initGame("interstitial-1", "[]");
        assertFalse(activity.IsFullHouseAdLoaded());
        activity.ShowFullHouseAd("menu");
        // With no house ads, the show is reported as MLU_NoAdsFill with adType fullHouseAd.
        assertEquals("fullHouseAd", event("MLU_NoAdsFill").getString("adType"));
    }

    @Test
    public void exitAd() {
        IxvoVexActivity activity = initGame("interstitial-1", HOUSE_ADS);
        activity.ShowExitAd();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // ShowExitAd toggles: a second call hides the showing dialog and a third shows it again.
        activity.ShowExitAd();
        assertFalse(dialog.isShowing());
        activity.ShowExitAd();
        click(dialog, "Exit");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreGame() throws Exception {
        IxvoVexActivity activity = initGame("interstitial-1", "[]");
        activity.MoreGame();
        assertEquals("market://search?q=pub:IxvoVex", startedUrl(activity));
        event("MLU_MoreGame");

        // checkActivities(true) makes startActivity throw ActivityNotFoundException for intents
        // nothing resolves, which gives the Market Not Found toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.MoreGame();
        assertEquals("Market Not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateUs() throws Exception {
        IxvoVexActivity activity = initGame("interstitial-1", "[]");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.RateUs();
        assertEquals("Market Not Found", ShadowToast.getTextOfLatestToast());
        // A failed attempt doesn't count as rated.
        assertFalse(activity.IsRateUs());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        activity.RateUs();
        assertEquals("market://details?id=" + activity.getPackageName(), startedUrl(activity));
        assertTrue(activity.IsRateUs());
        event("MLU_RateUs");
        // The rated flag outlives the activity, since a new launch still reports it.
        assertTrue(launch().IsRateUs());
    }

    @Test
    public void analytics() throws Exception {
        IxvoVexActivity activity = initGame("interstitial-1", "[]");
        activity.UMEvent("tutorial", Collections.singletonMap("step", "2"));
        activity.UMStartLevel("3");
        activity.SpendVirtualCurrency("hat", "coin", 50);
        // UMPay's second argument comes back as the coin value, 100.0.
        activity.UMPay(0.99, 100, 1);
        assertEquals("2", event("tutorial").getString("step"));
        assertEquals("3", event("MLU_StartLevel").getString("level"));
        JSONObject spent = event("MLU_SpendVirtualCurrency");
        assertEquals("hat", spent.getString("itemName"));
        assertEquals(50, spent.getInt("value"));
        assertEquals(100.0, event("UM_Pay").getDouble("coin"), 0);

        IxvoVexActivity.isDataCollect = false;
        int received = server.bodies().size();
        initGame("interstitial-1", "[]").UMStartLevel("4");
        // 300 ms gives the sender thread time to post anything it might have; the count must not
        // change, not even for InitGame's own events.
        Thread.sleep(300);
        assertEquals(received, server.bodies().size());
    }

    @Test
    public void backKey() {
        IxvoVexActivity activity = launch();
        // Back finishes the activity even without InitGame.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

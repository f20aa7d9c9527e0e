/*
 * Hosts a Unity game and wraps it with ads, in-app billing and analytics that the game layer calls
 * into. onCreate puts the Unity view into a full-screen container, shows a splash image and loads
 * saved flags. Nothing else starts until InitGame runs on the UI thread: it stores the ad unit
 * IDs, the SKU list and the callback, then calls InitAds and InitBilling. Loaded interstitial and
 * rewarded ads are held in fields and reloaded after each close, and their results, like purchase
 * results, go back to the game through the plugin callback on the UI thread. The public
 * Unity-facing methods mostly hop to the UI thread and forward events to Umeng, Firebase and, when
 * present, the DataCollectController.
 */
package com.ixvovex.library;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.ixvovex.library.ads.ExitAdDialog;
import com.ixvovex.library.ads.FullHouseAdDialog;
import com.ixvovex.library.ads.HouseAdsController;
import com.ixvovex.library.analytics.DataCollectController;
import com.ixvovex.library.utils.YoYooLog;
import com.ixvovex.library.utils.YoYooUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 封装的游戏Activity
 */
public class IxvoVexActivity extends UnityPlayerActivity {
    /**
     * Full class name, used as the log tag throughout.
     */
    static final String TAG = IxvoVexActivity.class.getName();

    /**
     * Built only in InitBilling, so it stays null until InitGame has run. queryPurchases,
     * querySkuDetails, launchBillingFlow, acknowledgePurchase and BuyItem dereference it without a
     * null check, so they need InitGame to have been called first.
     */
    private BillingClient mBillingClient;
    /**
     * Added by ShowSplash and removed and set to null by HideSplash; a null value means the splash
     * has already been taken down.
     */
    private ImageView mSplashView = null;
    /**
     * Non-null only between a successful load and the ad's dismissal or show failure.
     * IsInterstitialLoaded reports this, and LoadInterstitialAd returns early while it is set.
     */
    private InterstitialAd mInterstitialAd;//插屏广告
    /**
     * Non-null from onAdLoaded until the ad is dismissed or fails to show. Together with
     * isLoadingRewardAd it keeps LoadRewardedAd from starting a second request.
     */
    private RewardedAd mRewardedAd;//激励广告
    /**
     * Created in InitAds only when a banner ID was given and showBannerAd is true; every other use
     * null-checks it, so with no banner those calls do nothing.
     */
    private AdView mAdView;//banner广告
    private View adView;//AdMob广告WebView
    /**
     * Created in onCreate only when showBannerAd is true; it holds the Unity player view and,
     * later, the banner layout laid over it.
     */
    private RelativeLayout mNewLayout; //容器布局
    /**
     * Created in InitGame. IsFullHouseAdLoaded, ShowFullHouseAd and ShowExitAd use these dialogs
     * and the controller without null checks, so they must not be called before InitGame.
     */
    private FullHouseAdDialog mFullAdDialog;//house全屏广告对话框
    private ExitAdDialog mExitAdDialog;//Exit广告对话框
    private HouseAdsController mHouseAdsController;//house广告
    /**
     * Set in InitGame; receives init, purchase, SKU and ad-close results, mostly posted to the UI
     * thread.
     */
    private IxvoVexPluginCallback mYoYooPluginCallback;//回调

    /**
     * Posted by processPurchases for every non-null list it receives; postValue lets billing
     * callbacks update it from any thread.
     */
    public MutableLiveData<List<Purchase>> purchases = new MutableLiveData<List<Purchase>>();//支付列表的集合
    /**
     * Maps SKU id to its SkuDetails, filled by querySkuDetails. BuyItem looks SKUs up here, so an
     * item can be bought only after a query has returned its details.
     */
    public MutableLiveData<Map<String, SkuDetails>> skusWithSkuDetails = new MutableLiveData<Map<String, SkuDetails>>();//商品配置列表
    List<String> CONSUMABLE_SKUS = new ArrayList<>();//需要消耗掉的商品SKU
    List<String> SUBS_SKUS = new ArrayList<>();
    /**
     * Replaced in InitGame by a fixed-size list backed by the passed array; querySkuDetails
     * requests exactly these SKUs, and its size is the expected result count.
     */
    List<String> mInAppSkus = new ArrayList<>();
    /**
     * The three ad unit IDs are static and stay empty until InitGame stores them. An empty banner
     * ID means InitAds creates no banner at all.
     */
    private static String AdBannerId = "";//谷歌Banner广告ID
    private static String AdMobInterstitialId = "";//谷歌插屏广告ID
    private static String AdMobRewardedId = "";//谷歌激励广告ID
    /**
     * Read once in onCreate and passed to the DataCollectController built in InitGame.
     */
    private String mAndroidId = "";
    /**
     * Stays 0 when the package lookup in onCreate fails; InitGame passes it on as a string, for
     * example "0".
     */
    private int mVersionCode = 0;
    /**
     * Reset to false by ShowRewardedVideo before each show and set to true by the reward listener.
     * The rewarded ad's close and fail callbacks report whatever value it holds when they run.
     */
    boolean getReward = false;
    public static boolean isShowAllHouseAds = false;//测试是否显示全部house广告
    /**
     * Set to true only inside InitGame; InitAds, InitBilling, LoadInterstitialAd and
     * LoadRewardedAd all return early while it is false.
     */
    private boolean isInitGame = false;
    /**
     * Loaded from preferences in onCreate and set, and persisted, after a successful consume;
     * IsPayUser returns it.
     */
    private boolean isPayUser = false;//是否付费了
    /**
     * Loaded from preferences in onCreate and set, and persisted, by RateUs once the store intent
     * starts; IsRateUs returns it.
     */
    private boolean isRateUs = false;//是否评价了
    /**
     * Built in InitGame only when isDataCollect is true, so it may stay null; every event send in
     * this class checks for null first.
     */
    DataCollectController mDataCollectController;
    /**
     * Read only inside InitGame, so changing it takes effect only if it happens before that call.
     */
    public static boolean isDataCollect = true;
    public static boolean isDebug = false;//是否是调试模式
    /**
     * Read in onCreate, to build the container layout, and in InitAds. Turning it off after
     * onCreate leaves mNewLayout as it is, and InitAds then skips the banner.
     */
    public static boolean showBannerAd = true;//显示banner广告
    /**
     * Wraps the banner in its own layout so that reSizeAdNativeView can scale the banner as one
     * unit.
     */
    private RelativeLayout mAdBannerViewLayout;//Banner容器Layout
    /**
     * Obtained in onCreate; the level, currency and event methods call it without a null check.
     */
    private FirebaseAnalytics mFirebaseAnalytics;//firebase分析
    /**
     * The preference file name and the two keys under which the rate-us and paying-user flags are
     * kept across launches.
     */
    private final String preferenceFileKey = "preference_file_key";
    private final String rateUsKey = "rate_us_key";
    private final String payUserKey = "pay_user_key";
    /**
     * Opened in onCreate; RateUs and the consume callback write through it with apply, which
     * returns without waiting for the write.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * 在onCreate方法中调用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logs before super.onCreate; the Unity player view is created during super.onCreate and
        // used right after it.
        YoYooLog.Debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // With a banner, the window goes full screen and the Unity view is moved into a new
        // container, so the banner can later be laid over the game.
        if (showBannerAd) {
            //显示Banner广告，需要容器组件
            mNewLayout = new RelativeLayout(this);
            //全屏幕显示
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Clears the flag that would otherwise keep FLAG_FULLSCREEN from taking effect.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            //隐藏底下虚罗设备按键
            setNoDecorView();
        }
        // Runs before the Unity view is reparented. The splash is a child of mUnityPlayer, so it
        // moves into the new container along with it.
        ShowSplash();
        if (showBannerAd) {
            //将Unity的View加入到新的容器里面
            if (mUnityPlayer != null) {
                // A view can have only one parent, and addView throws if the view is still
                // attached. The player is detached from the parent the base activity gave it
                // before it is added to mNewLayout.
                ViewGroup parent = (ViewGroup) mUnityPlayer.getParent();
                if (parent != null) {
                    parent.removeView(mUnityPlayer);
                }
            }
            mNewLayout.addView(mUnityPlayer);
            // Replaces the activity content with the container, which now holds the Unity view.
            setContentView(mNewLayout);
        }
        // Initializes Umeng for phone devices with automatic page tracking before any UMEvent or
        // UMGameAgent call can run.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        // The saved flags are loaded here, so IsPayUser and IsRateUs return stored values even
        // before InitGame.
        mSharedPreferences = getSharedPreferences(preferenceFileKey, MODE_PRIVATE);
        isRateUs = mSharedPreferences.getBoolean(rateUsKey, false);
        isPayUser = mSharedPreferences.getBoolean(payUserKey, false);
        // The Android ID is read once here and handed to the DataCollectController in InitGame.
        mAndroidId = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
        YoYooLog.Debug("mAndroidId:" + mAndroidId);
        // On NameNotFoundException the error is only logged and mVersionCode keeps its default of
        // 0.
        try {
            mVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        YoYooLog.Debug("mVersionCode:" + mVersionCode);
        // The Firebase instance used by all the level and currency logging methods below.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * 使Activity全屏幕
     */
    private void setNoDecorView() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * 在onResume方法中调用
     */
    @Override
    public void onResume() {
        YoYooLog.Debug(TAG, "onResume");
        super.onResume();
        // resumeTime is recorded only while collection is active, and onPause sends it so each
        // pause event can be paired with the last resume. The first resume after start is recorded
        // by InitGame's delayed task, because the controller does not exist yet when onResume runs
        // at launch.
        if (mDataCollectController != null) {
            resumeTime = YoYooUtils.GetCurrentTime();
            mDataCollectController.SendEvent("MLU_Resume");
        }
        // The banner is paused, resumed and destroyed along with the activity lifecycle.
        if (mAdView != null) {
            mAdView.resume();
        }
        //可选用来帮助您正确处理广告视频
        IronSource.onResume(this);
    }

    /**
     * 在onPause方法中调用
     */
    @Override
    public void onPause() {
        YoYooLog.Debug(TAG, "onPause");
        super.onPause();
        if (mDataCollectController != null) {
            // resumeTime is still empty here if no resume has been recorded since the controller
            // was created.
            Map map = new HashMap();
            map.put("resumeTime", resumeTime);
            mDataCollectController.SendEvent("MLU_Pause", new JSONObject(map).toString());
        }
        if (mAdView != null) {
            mAdView.pause();
        }
        //可选用来帮助您正确处理广告视频
        IronSource.onPause(this);
    }

    /**
     * 在onDestroy方法中调用
     */
    @Override
    protected void onDestroy() {
        YoYooLog.Debug(TAG, "onDestroy");
        super.onDestroy();
        // The connection is ended only when the client is ready; a client that never connected is
        // left alone. Nothing here reconnects it afterwards.
        if (mBillingClient != null && mBillingClient.isReady()) {
            YoYooLog.Debug(TAG, "BillingClient can only be used once -- closing connection");
            mBillingClient.endConnection();
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * 在onBackPressed方法中调用
     */
    @Override
    public void onBackPressed() {
        // If an interstitial is on screen, close it. Otherwise, continue as normal.
        if (Chartboost.onBackPressed()) return;
        else super.onBackPressed();
    }

    /**
     * 初始化广告
     */
    private void InitAds() {
        // InitGame is the only caller in this class and sets isInitGame just before calling this,
        // so the guard passes on that path.
        if (!isInitGame) {
            YoYooLog.Debug(TAG, "InitAds Please initGame");
            return;
        }
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // This only logs each mediation adapter's description and latency; LoadAds below
                // starts loading without waiting for this callback.
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    YoYooLog.Debug(TAG, String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
            }
        });
        //Banner广告不为空、显示Banner广告则初始化Banner
        if (!TextUtils.isEmpty(AdBannerId) && showBannerAd) {
            /** Banner广告 **/
            mAdView = new AdView(UnityPlayer.currentActivity);
            // Standard banner size; the listener set below only logs the banner's events.
            mAdView.setAdSize(AdSize.BANNER);//AdSize.BANNER
            mAdView.setAdUnitId(AdBannerId);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    YoYooLog.Debug(TAG, "Banner onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    // Code to be executed when an ad request fails.
                    YoYooLog.Debug(TAG, "Banner onAdFailedToLoad: " + errorCode.getMessage());
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    YoYooLog.Debug(TAG, "Banner onAdOpened");
                }

                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                    YoYooLog.Debug(TAG, "Banner onAdClicked");
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                    YoYooLog.Debug(TAG, "Banner onAdClosed");
                }
            });
            // The banner sits inside its own wrap-content layout, which is what gets positioned
            // and scaled.
            mAdBannerViewLayout = new RelativeLayout(UnityPlayer.currentActivity);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mAdBannerViewLayout.addView(mAdView, layoutParams);
            // mNewLayout exists here because this branch needs showBannerAd, the same flag that
            // made onCreate create the container.
            mNewLayout.addView(mAdBannerViewLayout, getBannerAdParams());
            // Hidden until ShowBannerAd makes it visible; LoadBanner still requests an ad into it
            // while it is hidden.
            mAdView.setVisibility(View.GONE);
            // Shrinks the banner layout on narrow screens; it must run after the layout has its
            // child so the measurement includes the banner.
            reSizeAdNativeView();
        }
        // Starts loading the interstitial, rewarded and banner ads.
        LoadAds();
    }

    private void reSizeAdNativeView() {
        // Screens wider than 500 pixels keep the banner at full size, while narrower ones scale it
        // to 80 percent. For example, a 480-pixel-wide screen gets the scaling and a 720-pixel one
        // returns here.
        DisplayMetrics dm = UnityPlayer.currentActivity.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        if (width > 500) {
            return;
        }
        //先获取当前原布局的宽、高
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mAdBannerViewLayout.measure(w, h);
        int height = mAdBannerViewLayout.getMeasuredHeight();
        int width1 = mAdBannerViewLayout.getMeasuredWidth();
        // Pivoting at the bottom centre keeps the bottom edge and the horizontal centre in place
        // while scaling. A layout measured at 320 by 50 pixels pivots at (160, 50) and is drawn as
        // 256 by 40.
        mAdBannerViewLayout.setPivotX(width1 / 2); //设置缩放的中心点，水平方向以原布局的中心为中心
        mAdBannerViewLayout.setPivotY(height); //设置缩放的中心点，垂直方向以原布局的底边为准
        mAdBannerViewLayout.setScaleX(0.8f); //指定缩放 倍数
        mAdBannerViewLayout.setScaleY(0.8f);

    }

    public RelativeLayout.LayoutParams getBannerAdParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Together these rules position the banner layout at the bottom of mNewLayout and centre
        // it; a new params object is returned on each call.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        return layoutParams;
    }

    /**
     * 初始化支付模块
     */
    private void InitBilling() {
        YoYooLog.Debug(TAG, "InitBilling");
        // Only InitGame calls this, after setting isInitGame, so the guard passes there.
        if (!isInitGame) {
            YoYooLog.Debug(TAG, "InitBilling Please initGame");
            return;
        }
        // This listener receives the outcome of every billing flow started by launchBillingFlow.
        // Pending purchases are enabled before build, as the billing library requires.
        mBillingClient = BillingClient.newBuilder(this)
                .setListener(new PurchasesUpdatedListener() {//买东西完成的事件监听
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // A null result is only logged, and the game gets no response.
                        if (billingResult == null) {
                            YoYooLog.Debug(TAG, "onPurchasesUpdated: null BillingResult");
                            return;
                        }
                        final int responseCode = billingResult.getResponseCode();
                        final String debugMessage = billingResult.getDebugMessage();
                        YoYooLog.Debug(TAG, "onPurchasesUpdated: $responseCode $debugMessage");
                        switch (responseCode) {
                            // With OK, a non-null list goes to processPurchases, which reports
                            // success to the game only after each item is consumed. A null list is
                            // reported as a failure.
                            case BillingClient.BillingResponseCode.OK:
                                if (purchases == null) {
                                    YoYooLog.Debug(TAG, "onPurchasesUpdated: null purchase list");
                                    // processPurchases with null only logs.
                                    processPurchases(null);
                                    UnityPlayer.currentActivity.runOnUiThread(() -> {
                                        mYoYooPluginCallback.onBuyItemResponse(false, "null purchase list");
                                    });
                                } else {
                                    processPurchases(purchases);
                                }
                                break;
                            // A cancelled flow is reported to the game as a failure with the text
                            // "user canceled".
                            case BillingClient.BillingResponseCode.USER_CANCELED:
                                if (mYoYooPluginCallback != null) {
                                    UnityPlayer.currentActivity.runOnUiThread(() -> {
                                        mYoYooPluginCallback.onBuyItemResponse(false, "user canceled");
                                    });
                                }
                                YoYooLog.Debug(TAG, "onPurchasesUpdated: User canceled the purchase");
                                break;
                            // A developer error is only logged, and the game receives no buy
                            // response for it.
                            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                                YoYooLog.Debug(TAG, "onPurchasesUpdated: Developer error means that Google Play " +//"当Google Play在应用提供的购买请求中检测到无效因素时返回，随后可能会有一个 RuntimeException"
                                        "does not recognize the configuration. If you are just getting started, " +
                                        "make sure you have configured the application correctly in the " +
                                        "Google Play Console. The SKU product ID must match and the APK you " +
                                        "are using must be signed with release keys."
                                );
                                break;
                            // When the item is already owned and the list is given,
                            // processPurchases consumes it, which reports success and lets it be
                            // bought again. Otherwise the game is told of the failure. Response
                            // codes with no case here fall out of the switch without any callback.
                            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                                YoYooLog.Debug(TAG, "onPurchasesUpdated: The user already owns this item");
                                //已经有了商品
                                UnityPlayer.currentActivity.runOnUiThread(() -> {
                                    if (purchases == null) {
                                        mYoYooPluginCallback.onBuyItemResponse(false, "The user already owns this item");
                                    } else {
                                        processPurchases(purchases);
                                    }
                                });
                                break;
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
        // If not already connected, create initial connection to Billing Client
        if (!mBillingClient.isReady()) {
            // startConnection is asynchronous; the client only becomes ready when
            // onBillingSetupFinished reports OK.
            YoYooLog.Debug(TAG, "BillingClient: Start connection...");
            // Once setup succeeds, SKU details are requested so prices reach the game, and
            // existing purchases are queried so any bought but unconsumed items are consumed at
            // start.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    final int responseCode = billingResult.getResponseCode();
                    final String debugMessage = billingResult.getDebugMessage();
                    YoYooLog.Debug(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        querySkuDetails();
                        queryPurchases();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect is only logged, with no reconnect. After it, BuyItem reports
                    // "service unavailable on device" because the client is no longer ready.
                    YoYooLog.Debug(TAG, "onBillingServiceDisconnected");
                }
            });
        }
    }

    /**
     * 广告加载
     */
    private void LoadAds() {
        // Each loader applies its own guards, so calling this repeatedly does not replace an ad
        // that is already held.
        LoadInterstitialAd();
        LoadRewardedAd();
        LoadBanner();
    }

    /**
     * 加载Banner广告
     */
    public void LoadBanner() {
        // Does nothing when no banner was created; each call requests a new ad into the same view.
        if (mAdView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * 加载插屏广告
     */
    public void LoadInterstitialAd() {
        YoYooLog.Debug(TAG, "LoadInterstitialAd: " + AdMobInterstitialId);
        // Returns before InitGame has run, so LoadAds from ShowInterstitial or LoadAllAds does
        // nothing until then.
        if (!isInitGame) {
            YoYooLog.Debug(TAG, "Please initGame");
            return;
        }
        // An ad that has loaded is kept until it is shown, so no new request is made while one is
        // held.
        if (mInterstitialAd != null) {
            YoYooLog.Debug(TAG, "the interstitial ad was ready yet");
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load is asynchronous, and the field is set only in onAdLoaded.
        InterstitialAd.load(this, AdMobInterstitialId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mediation adapter name is captured once per loaded ad and included in its
                // show and close events.
                String mediationAdapterClassName = interstitialAd.getResponseInfo().getMediationAdapterClassName();
                YoYooLog.Debug(TAG, "InterstitialAd AdLoaded: " + mediationAdapterClassName);
                mInterstitialAd = interstitialAd;
                // The callback is attached before the ad can be shown, so dismissal or a show
                // failure always clears the field and starts a reload.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        // The field is cleared first because a shown ad cannot be shown again;
                        // IsInterstitialLoaded then returns false until the reload completes.
                        YoYooLog.Debug(TAG, "The InterstitialAd was dismissed.");
                        // Game callbacks are posted to the UI thread through the current Unity
                        // activity.
                        if (mYoYooPluginCallback != null) {
                            UnityPlayer.currentActivity.runOnUiThread(() -> {
                                mYoYooPluginCallback.onInterstitialAdClosed();
                            });
                        }
                        // The close event carries showInterstitialAdTime, which
                        // onAdShowedFullScreenContent set under the same controller check, and the
                        // position stored by ShowInterstitial.
                        if (mDataCollectController != null) {
                            Map map = new HashMap();
                            map.put("showTime", showInterstitialAdTime);
                            map.put("adPosition", interstitialAdPosition);
                            map.put("mediationAdapter", mediationAdapterClassName);
                            mDataCollectController.SendEvent("MLU_InterstitialAdClosed", new JSONObject(map).toString());
                        }
                        // Reloads at once so the next ShowInterstitial is likely to find an ad
                        // ready.
                        LoadInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        // The game is sent the same close callback for a failed show as for a
                        // dismissal, but no analytics event is sent for it.
                        YoYooLog.Debug(TAG, "The InterstitialAd failed to show.");
                        if (mYoYooPluginCallback != null) {
                            UnityPlayer.currentActivity.runOnUiThread(() -> {
                                mYoYooPluginCallback.onInterstitialAdClosed();
                            });
                        }
                        // Reloads after a failed show as well.
                        LoadInterstitialAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        YoYooLog.Debug(TAG, "The InterstitialAd was shown.");
                        if (mDataCollectController != null) {
                            // The show time is stored for the close event to report later.
                            showInterstitialAdTime = YoYooUtils.GetCurrentTime();
                            Map map = new HashMap();
                            map.put("adPosition", interstitialAdPosition);
                            map.put("mediationAdapter", mediationAdapterClassName);
                            mDataCollectController.SendEvent("MLU_InterstitialAdShowed", new JSONObject(map).toString());
                        }

                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // A failed load leaves the field null and does not retry here. The next LoadAds,
                // from ShowInterstitial, ShowRewardedVideo or LoadAllAds, tries again.
                YoYooLog.Debug(TAG, loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
    }

    private void LoadRewardedAd() {
        YoYooLog.Debug(TAG, "LoadRewardedAd:" + AdMobRewardedId);
        if (!isInitGame) {
            YoYooLog.Debug(TAG, "Please initGame");
            return;
        }
        if (mRewardedAd != null) {
            YoYooLog.Debug(TAG, "the reward ad was ready yet");
            return;
        }
        // isLoadingRewardAd stops a second request while one is in flight; both load callbacks
        // reset it.
        if (isLoadingRewardAd) {
            YoYooLog.Debug(TAG, "the reward ad is loading");
            return;
        }
        // Set before the request and cleared in both load callbacks.
        isLoadingRewardAd = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, AdMobRewardedId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        YoYooLog.Debug(TAG, loadAdError.getMessage());
                        // After a failed load the flag is cleared so the next LoadAds can retry.
                        mRewardedAd = null;
                        isLoadingRewardAd = false;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        // The ad is stored before its callback is attached; IsRewardedVideoLoaded
                        // returns true from this point.
                        mRewardedAd = rewardedAd;
                        String mediationAdapterClassName = rewardedAd.getResponseInfo().getMediationAdapterClassName();
                        YoYooLog.Debug(TAG, "InterstitialAd AdLoaded: " + mediationAdapterClassName);
                        isLoadingRewardAd = false;
                        // Show and close handling for this ad: each path clears mRewardedAd and
                        // reloads, so at most one rewarded ad is held at a time.
                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                YoYooLog.Debug(TAG, "RewardedAd onAdShowedFullScreenContent");
                                if (mDataCollectController != null) {
                                    // The show time is stored for the close event to report later.
                                    showRewardedAdTime = YoYooUtils.GetCurrentTime();
                                    Map map = new HashMap();
                                    map.put("adPosition", rewardedAdPosition);
                                    map.put("mediationAdapter", mediationAdapterClassName);
                                    mDataCollectController.SendEvent("MLU_ShowRewardedAdShowed", new JSONObject(map).toString());
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                YoYooLog.Debug(TAG, "RewardedAd onAdFailedToShowFullScreenContent");
                                // A failed show is reported to the game as a close, carrying
                                // getReward, which ShowRewardedVideo reset to false, so no reward
                                // is granted. A reload follows.
                                mRewardedAd = null;
                                if (mYoYooPluginCallback != null) {
                                    UnityPlayer.currentActivity.runOnUiThread(() -> {
                                        mYoYooPluginCallback.onRewardedAdClosed(getReward);
                                    });
                                }
                                LoadRewardedAd();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                // Set the ad reference to null so you don't show the ad a second time.
                                mRewardedAd = null;
                                // The game gets getReward as it stands when the posted task runs,
                                // which is true only if the reward listener fired.
                                YoYooLog.Debug(TAG, "RewardedAd onAdDismissedFullScreenContent");
                                if (mYoYooPluginCallback != null) {
                                    UnityPlayer.currentActivity.runOnUiThread(() -> {
                                        mYoYooPluginCallback.onRewardedAdClosed(getReward);
                                    });
                                }
                                // The close event records whether the reward was earned, when the
                                // ad was shown, where, and through which mediation adapter.
                                if (mDataCollectController != null) {
                                    Map map = new HashMap();
                                    map.put("getReward", getReward);
                                    map.put("showTime", showRewardedAdTime);
                                    map.put("adPosition", rewardedAdPosition);
                                    map.put("mediationAdapter", mediationAdapterClassName);
                                    mDataCollectController.SendEvent("MLU_RewardedAdClosed", new JSONObject(map).toString());
                                }
                                // Reloads so the next rewarded request is likely to find an ad
                                // ready.
                                LoadRewardedAd();
                            }
                        });

                    }
                });
    }

    /**
     * 显示启动页面
     */
    private void ShowSplash() {
        // The image is looked up by the drawable name "splash" at run time. If no such drawable
        // exists, resId is 0 and the view is given no background.
        mSplashView = new ImageView(this);
        int resId = getResources().getIdentifier("splash", "drawable",
                this.getPackageName());
        mSplashView.setBackgroundResource(resId);
        mSplashView.setScaleType(ImageView.ScaleType.CENTER);

        int width, height;

        WindowManager wm = (WindowManager) getApplication().getSystemService(
                WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point xy = new Point();
        // getRealSize includes the areas under the system bars, so the splash covers the whole
        // physical screen; below API 19 getSize gives the usable area instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(xy);
        } else {
            display.getSize(xy);
        }
        YoYooLog.Debug(TAG, "ShowSplash RealSize:" + xy);
        width = xy.x;
        height = xy.y;
        // Added on top of the Unity view as a child of mUnityPlayer, at the full screen size,
        // until HideSplash removes it.
        mUnityPlayer.addView(mSplashView, width, height);
    }

    public void queryPurchases() {
        if (!mBillingClient.isReady()) {
            YoYooLog.Debug(TAG, "queryPurchases: BillingClient is not ready");
        }
        YoYooLog.Debug(TAG, "queryPurchases: INAPP");
        // Asks the billing client for the in-app purchases it already knows. A null result or a
        // null list is passed on as null, which processPurchases only logs.
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult == null) {
            YoYooLog.Debug(TAG, "queryPurchases: null purchase result");
            processPurchases(null);
        } else {
            if (purchasesResult.getPurchasesList() == null) {
                YoYooLog.Debug(TAG, "queryPurchases: null purchase list");
                processPurchases(null);
            } else {
                processPurchases(purchasesResult.getPurchasesList());
            }
        }
    }

    /**
     * 验证支付信息列表是否变了
     */
    private boolean isUnchangedPurchaseList(List<Purchase> purchasesList) {
        //始终视为已改变
        return false;
    }

    /**
     * 处理支付信息列表
     */
    private void processPurchases(List<Purchase> purchasesList) {
        // A null list is only logged.
        if (purchasesList != null) {
            YoYooLog.Debug(TAG, "processPurchases: " + purchasesList.size() + " purchase(s)");
            // isUnchangedPurchaseList always returns false, so every non-null list is posted and
            // processed again, even if it is a repeat.
            if (isUnchangedPurchaseList(purchasesList)) {
                YoYooLog.Debug(TAG, "processPurchases: Purchase list has not changed");
                return;
            } else {
                // The whole list is published before consuming begins, so observers see items that
                // are about to be consumed.
                purchases.postValue(purchasesList);
                logAcknowledgementStatus(purchasesList);
            }
            // Every purchase in the PURCHASED state is consumed, whatever its SKU, so every in-app
            // item acts as a consumable that can be bought again. Pending purchases are skipped on
            // this pass.
            for (Purchase purchase : purchasesList) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    try {
                        final Purchase finalPurchase = purchase;
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        // The result of each consume arrives separately; purchases in the same
                        // list are reported one by one as their consumes finish.
                        ConsumeResponseListener listener = new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                                // Success is reported only after the consume succeeds. The
                                // paying-user flag, its saved copy, the game callback and the
                                // MLU_BuyItem event all sit inside the callback null check, so
                                // with no callback none of them happen.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    YoYooLog.Debug(TAG, "Consume Response: " + outToken);
                                    if (mYoYooPluginCallback != null) {
                                        isPayUser = true;
                                        mSharedPreferences.edit().putBoolean(payUserKey, true).apply();
                                        UnityPlayer.currentActivity.runOnUiThread(() -> {
                                            mYoYooPluginCallback.onBuyItemResponse(true, finalPurchase.getSku());
                                        });
                                        if (mDataCollectController != null) {
                                            Map map = new HashMap();
                                            map.put("sku", finalPurchase.getSku());
                                            mDataCollectController.SendEvent("MLU_BuyItem", new JSONObject(map).toString());
                                        }
                                    }
                                } else {
                                    // A failed consume is only logged. The purchase stays
                                    // unconsumed and reaches processPurchases again the next time
                                    // queryPurchases runs at billing setup.
                                    YoYooLog.Debug(TAG, "Consume Response: " + billingResult.getDebugMessage());
                                }
                            }
                        };
                        // Consumes asynchronously; the loop moves on to the next purchase without
                        // waiting.
                        mBillingClient.consumeAsync(consumeParams, listener);
                    } catch (Exception e) {
                        UnityPlayer.currentActivity.runOnUiThread(() -> {
                            MobclickAgent.onEvent(UnityPlayer.currentActivity, "MLU_Exception", "YoYooActivity processPurchases 1: " + e.getMessage());
                        });
                    }
                } else {
                    //此状态意味着交易尚未完成
                    YoYooLog.Debug(TAG, "Received a pending purchase of SKU: ${purchase.sku}");
                }
            }
        } else {
            YoYooLog.Debug(TAG, "processPurchases: with no purchases");
        }
    }

    /**
     * 支付认可状态记录(成功和失败的信息)
     */
    private void logAcknowledgementStatus(List<Purchase> purchasesList) {
        // Counts acknowledged against unacknowledged purchases, for logging only. For a list of 3
        // with 1 acknowledged, it logs acknowledged=1 unacknowledged=2.
        int consumedCounter = 0;
        int unacknowledgedCounter = 0;
        for (Purchase purchase : purchasesList) {
            if (purchase.isAcknowledged()) {
                consumedCounter++;
            } else {
                unacknowledgedCounter++;
            }
        }
        YoYooLog.Debug(TAG, "logAcknowledgementStatus: acknowledged=" +
                consumedCounter + " unacknowledged=" + unacknowledgedCounter);
    }

    /**
     * 查询商品配置列表信息
     */
    public void querySkuDetails() {
        // Requests in-app details for exactly the SKUs passed to InitGame.
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(mInAppSkus).build();
        YoYooLog.Debug(TAG, "querySkuDetailsAsync");
        mBillingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A null result is only logged; skusWithSkuDetails keeps its previous value.
                if (billingResult == null) {
                    YoYooLog.Debug(TAG, "onSkuDetailsResponse: null BillingResult");
                    return;
                }
                final int responseCode = billingResult.getResponseCode();
                final String debugMessage = billingResult.getDebugMessage();
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        YoYooLog.Debug(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        // The requested count is used to size the arrays sent to the game and to
                        // check how many details came back.
                        int expectedSkuDetailsCount = mInAppSkus.size();
                        // A null list publishes an empty map, after which BuyItem reports "the
                        // product was not found" for every SKU, and the game callback is not
                        // called.
                        if (skuDetailsList == null) {
                            skusWithSkuDetails.postValue(Collections.emptyMap());
                            YoYooLog.Debug(TAG, "onSkuDetailsResponse: " +
                                    "Expected " + expectedSkuDetailsCount + ", " +
                                    "Found null SkuDetails. " +
                                    "Check to see if the SKUs you requested are correctly published " +
                                    "in the Google Play Console.");
                        } else {
                            Map<String, SkuDetails> newSkusDetailList = new HashMap();
                            // The arrays are sized by the requested count and filled in response
                            // order, so missing results leave trailing nulls. If 3 SKUs were
                            // requested and 2 came back, the arrays are {first, second, null}.
                            final String[] skuIds = new String[expectedSkuDetailsCount];
                            final String[] skuPrices = new String[expectedSkuDetailsCount];
                            int index = 0;
                            for (SkuDetails details : skuDetailsList) {
                                // The map is keyed by SKU, so a repeated SKU overwrites the
                                // earlier entry and lowers the found count.
                                newSkusDetailList.put(details.getSku(), details);
                                YoYooLog.Debug(TAG, details.getSku() + " : " + details.getPrice());
                                skuIds[index] = details.getSku();
                                skuPrices[index] = details.getPrice();
                                index++;
                            }
                            // Publishing the map is what makes these SKUs purchasable through
                            // BuyItem.
                            skusWithSkuDetails.postValue(newSkusDetailList);
                            final int foundSkuDetailsCount = newSkusDetailList.size();
                            // A mismatch between the found and requested counts is only logged;
                            // whatever was found stays usable.
                            if (foundSkuDetailsCount == expectedSkuDetailsCount) {
                                YoYooLog.Debug(TAG, "onSkuDetailsResponse: " +
                                        "Found " + foundSkuDetailsCount + " SkuDetails");
                            } else {
                                YoYooLog.Debug(TAG, "onSkuDetailsResponse: " +
                                        "Expected " + expectedSkuDetailsCount + ", " +
                                        "Found " + foundSkuDetailsCount + " SkuDetails. " +
                                        "Check to see if the SKUs you requested are correctly published " +
                                        "in the Google Play Console.");
                            }
                            // Called directly rather than through runOnUiThread as the other game
                            // callbacks are, and with parallel arrays of SKU ids and formatted
                            // prices.
                            if (mYoYooPluginCallback != null) {
                                mYoYooPluginCallback.onSkuDetailsResponse(skuIds, skuPrices);
                            }
                        }
                        break;
                    // Every response other than OK is only logged. The map is not published, so it
                    // stays null at start and BuyItem reports that the product was not found.
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        YoYooLog.Debug(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        break;
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        YoYooLog.Debug(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        break;
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        YoYooLog.Debug(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    case BillingClient.BillingResponseCode.ERROR:
                        YoYooLog.Debug(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        break;
                    default:
                        YoYooLog.Debug(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        break;
                }
            }
        });

    }

    /**
     * 启动支付界面，或者说启动支付流程
     *
     * @return 结果编码
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The SKU and old SKU are read from the params only for the log line.
        String sku = params.getSku();
        String oldSku = params.getOldSku();
        YoYooLog.Debug(TAG, "launchBillingFlow: sku: " + sku + ", oldSku: " + oldSku);
        if (!mBillingClient.isReady()) {
            YoYooLog.Debug(TAG, "launchBillingFlow: BillingClient is not ready");
        }
        // Returns only whether the flow could start; the purchase outcome arrives later through
        // the PurchasesUpdatedListener built in InitBilling.
        BillingResult billingResult = mBillingClient.launchBillingFlow(activity, params);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        YoYooLog.Debug(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
        return responseCode;
    }

    /**
     * Acknowledges a purchase by its token without consuming it; the result is only logged.
     */
    public void acknowledgePurchase(String purchaseToken) {
        YoYooLog.Debug(TAG, "acknowledgePurchase");
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                final int responseCode = billingResult.getResponseCode();
                final String debugMessage = billingResult.getDebugMessage();
                YoYooLog.Debug(TAG, "acknowledgePurchase: " + responseCode + " " + debugMessage);
            }
        });

    }

    /**
     * 隐藏启动页面
     */
    public void HideSplash() {
        YoYooLog.Debug(TAG, "HideSplash");
        // Returns early once the splash is gone, so later calls do nothing.
        if (mSplashView == null) {
            return;
        }
        // Removing the view must happen on the UI thread; the field is cleared there as well.
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            mUnityPlayer.removeView(mSplashView);
            mSplashView = null;
        });
    }

    /**
     * 在进入游戏时，调用此核心初始化函数，初始化完成会启动加载广告
     */
    public void InitGame(String[] in_appSkus, String AdMobInterstitialID, String AdMobRewardedID,
                         String AdBannerID, String final_url, String configJson, String gameId,
                         IxvoVexPluginCallback ixvoVexPluginCallback) {
        // The whole setup runs on the UI thread because it creates views and dialogs. The order
        // matters: isInitGame, the ad IDs and the callback are all set before InitAds and
        // InitBilling read them.
        runOnUiThread(() -> {
            YoYooLog.Debug(TAG, "InitGame");
            isInitGame = true;
            // The collector exists only when isDataCollect was true at this point; otherwise it
            // stays null for the whole session.
            if (IxvoVexActivity.isDataCollect) {
                mDataCollectController = new DataCollectController(UnityPlayer.currentActivity,
                        gameId, gameId, configJson, mAndroidId, mVersionCode + "");
            }
            // The house ads controller receives the collector, which may be null, and the callback
            // passed in here. The Show methods send their no-fill events through this controller's
            // collector field.
            mHouseAdsController = new HouseAdsController(UnityPlayer.currentActivity,
                    mDataCollectController, ixvoVexPluginCallback);
            mFullAdDialog = new FullHouseAdDialog(UnityPlayer.currentActivity, mHouseAdsController);
            mExitAdDialog = new ExitAdDialog(UnityPlayer.currentActivity, mHouseAdsController);
            // Arrays.asList gives a fixed-size list backed by the passed array; querySkuDetails
            // sends it as the list of SKUs to request.
            mInAppSkus = Arrays.asList(in_appSkus);
            // The IDs must be stored before InitAds, because its load calls read these static
            // fields.
            AdMobInterstitialId = AdMobInterstitialID;
            AdMobRewardedId = AdMobRewardedID;
            AdBannerId = AdBannerID;
            // Set before InitBilling so that purchase and SKU results find a callback.
            mYoYooPluginCallback = ixvoVexPluginCallback;
            // Starts ad loading and then the billing connection; neither waits for the other.
            InitAds();
            InitBilling();
            if (mDataCollectController != null) {
                // MLU_Start is sent once the collector exists, ahead of the first resume event.
                mDataCollectController.SendEvent("MLU_Start");
            }
            // onInitOver is posted after ads and billing have been started; it does not wait for
            // ads to load or for billing setup to finish.
            UnityPlayer.currentActivity.runOnUiThread(() -> {
                mYoYooPluginCallback.onInitOver();
            });
            //开启游戏后250毫秒，隐藏启动页
            Handler handler = new Handler();
            // The handler was created on the UI thread, so after 250 ms the splash is hidden
            // there. The first resume is also recorded then, because onResume ran before the
            // collector existed.
            handler.postDelayed(new Runnable() {
                public void run() {
                    HideSplash();
                    if (mDataCollectController != null) {
                        resumeTime = YoYooUtils.GetCurrentTime();
                        mDataCollectController.SendEvent("MLU_Resume");
                    }
                }
            }, 250);
        });
    }

    //-------------------------------------提供给Unity层的接口---------------------------------------------

    /**
     * 支付
     *
     * @param skuId 商品唯一标识符
     */
    public void BuyItem(String skuId) {
        YoYooLog.Debug(TAG, "BuyItem: " + skuId);
        // Runs on the UI thread; every failure case reports back through onBuyItemResponse with
        // false.
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // A client that is not connected, or whose connection was lost, ends the purchase
            // attempt here.
            if (!mBillingClient.isReady()) {
                mYoYooPluginCallback.onBuyItemResponse(false, "service unavailable on device");
                return;
            }
            SkuDetails skuDetails = null;
            // The map stays null until the first successful SKU query, so early purchases end as
            // "the product was not found".
            if (skusWithSkuDetails.getValue() != null) {
                skuDetails = skusWithSkuDetails.getValue().get(skuId);
            }
            if (skuDetails == null) {
                mYoYooPluginCallback.onBuyItemResponse(false, "the product was not found");
                return;
            }
            // The flow is built from the stored SkuDetails, so only SKUs returned by
            // querySkuDetails can be bought.
            BillingFlowParams billingFlowParams = BillingFlowParams
                    .newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            if (billingFlowParams != null) {
                // The response code is ignored here; the result reaches the game through the
                // purchases listener.
                launchBillingFlow(this, billingFlowParams);
            }
        });
    }

    /**
     * 插屏广告加载完成
     */
    public boolean IsInterstitialLoaded() {
        // True from a successful load until the ad is dismissed or fails to show.
        return mInterstitialAd != null;
    }

    /**
     * The show time is set when an interstitial is shown and the position before it is shown; the
     * close event reports both.
     */
    private String showInterstitialAdTime = "";
    private String interstitialAdPosition = "";

    /**
     * 显示插屏广告信息
     *
     * @param pos 广告位
     */
    public void ShowInterstitial(String pos) {
        YoYooLog.Debug(TAG, "ShowInterstitial:" + pos);
        this.runOnUiThread(() -> {
            if (mInterstitialAd != null) {
                // The position is stored before show so that the show and close events carry it.
                interstitialAdPosition = pos;
                mInterstitialAd.show(this);
            } else {
                // With no ad ready, an MLU_NoAdsFill event goes through the house ads controller's
                // collector, and LoadAds then retries all three ad types.
                if (mHouseAdsController.mDataCollectController != null) {
                    Map map = new HashMap();
                    map.put("adPosition", pos);
                    map.put("adType", "interstitial");
                    mHouseAdsController.mDataCollectController.SendEvent("MLU_NoAdsFill", new JSONObject(map).toString());
                }
                YoYooLog.Debug(TAG, "The interstitial ad wasn't ready yet.");
                LoadAds();
            }
        });
    }

    /**
     * 显示Banner广告
     *
     * @param pos 广告位
     */
    public void ShowBannerAd(String pos) {
        YoYooLog.Debug(TAG, "ShowBannerAd:" + pos);
        this.runOnUiThread(() -> {
            // This only toggles visibility; pos is used just in the log, and the banner keeps
            // whatever ad it last loaded.
            if (mAdView != null) {
                mAdView.setVisibility(View.VISIBLE);
            } else {
                YoYooLog.Debug(TAG, "The banner adView ad wasn't ready yet.");
            }
        });
    }

    /**
     * 隐藏Banner广告
     *
     * @param pos 广告位
     */
    public void HideBannerAd(String pos) {
        YoYooLog.Debug(TAG, "HideBannerAd:" + pos);
        this.runOnUiThread(() -> {
            // Hiding keeps the banner view and its loaded ad, so a later ShowBannerAd shows it
            // again without a new request.
            if (mAdView != null) {
                mAdView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 是否加载了全屏house广告
     */
    public boolean IsFullHouseAdLoaded() {
        // Delegates to the dialog, which exists only after InitGame.
        return mFullAdDialog.isHaveAd();
    }

    /**
     * 显示全屏house广告
     *
     * @param pos 广告位
     */
    public void ShowFullHouseAd(String pos) {
        YoYooLog.Debug(TAG, "ShowFullHouseAd:" + pos);
        this.runOnUiThread(() -> {
            if (mFullAdDialog.isHaveAd()) {
                // The position is set on the dialog before it is shown.
                mFullAdDialog.setAdPos(pos);
                mFullAdDialog.show();
            } else {
                // Without a house ad, only an MLU_NoAdsFill event is sent; unlike the AdMob paths,
                // no reload is started here.
                if (mHouseAdsController.mDataCollectController != null) {
                    Map map = new HashMap();
                    map.put("adPosition", pos);
                    map.put("adType", "fullHouseAd");
                    mHouseAdsController.mDataCollectController.SendEvent("MLU_NoAdsFill", new JSONObject(map).toString());
                }
                YoYooLog.Debug(TAG, "No Ads");
            }
        });
    }

    /**
     * 是否加载了激励广告
     */
    public boolean IsRewardedVideoLoaded() {
        // True from a successful load until the ad is dismissed or fails to show.
        return mRewardedAd != null;
    }

    public void ShowRewardedVideo(String pos) {
        YoYooLog.Debug(TAG, "ShowRewardedVideo: " + pos);
        this.runOnUiThread(() -> {
            if (mRewardedAd != null) {
                // Reset before each show so that a close without an earned reward reports false.
                getReward = false;
                rewardedAdPosition = pos;
                // The reward listener only sets getReward; the game learns the result later from
                // onRewardedAdClosed.
                mRewardedAd.show(this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // Handle the reward.
                        YoYooLog.Debug(TAG, "The user earned the reward.");
                        int rewardAmount = rewardItem.getAmount();
                        String rewardType = rewardItem.getType();
                        getReward = true;
                    }
                });
            } else {
                YoYooLog.Debug(TAG, "The rewarded ad wasn't ready yet.");
                // LoadAds retries all three ad types; the no-fill event is then sent through the
                // house ads controller's collector.
                LoadAds();
                if (mHouseAdsController.mDataCollectController != null) {
                    Map map = new HashMap();
                    map.put("adPosition", pos);
                    map.put("adType", "rewardedVideo");
                    mHouseAdsController.mDataCollectController.SendEvent("MLU_NoAdsFill", new JSONObject(map).toString());
                }
            }
        });
    }

    public void LoadAllAds() {
        // Posted to the UI thread; each loader still returns early before InitGame.
        this.runOnUiThread(() -> {
            LoadAds();
        });
    }

    public void ShowExitAd() {
        YoYooLog.Debug(TAG, "ShowExitAd");
        this.runOnUiThread(() -> {
            // Each call toggles the exit dialog: a second call while it is showing dismisses it.
            if (mExitAdDialog.isShowing()) {
                mExitAdDialog.dismiss();
            } else {
                mExitAdDialog.show();
            }
        });
    }
    //-------------------------------------统计接口---------------------------------------------

    /**
     * 【友盟】模块提供的
     *
     * @param eventId 事件ID
     */
    public void UMEvent(String eventId) {
        YoYooLog.Debug(TAG, "UMEvent 1: " + eventId);
        this.runOnUiThread(() -> {
            // The event goes to Umeng and, when collection is active, to the collector with no
            // parameters.
            MobclickAgent.onEvent(this, eventId);
            if (mDataCollectController != null) {
                mDataCollectController.SendEvent(eventId);
            }
        });
    }

    public void UMEvent(String eventId, String value) {
        YoYooLog.Debug(TAG, "UMEvent 2: " + eventId);
        this.runOnUiThread(() -> {
            // The value is wrapped as a one-entry JSON object for the collector. A value of "3" is
            // sent as {"value":"3"}.
            MobclickAgent.onEvent(this, eventId, value);
            if (mDataCollectController != null) {
                Map map = new HashMap();
                map.put("value", value);
                mDataCollectController.SendEvent(eventId, new JSONObject(map).toString());
            }
        });
    }

    public void UMEvent(String eventId, Map<String, String> map) {
        YoYooLog.Debug(TAG, "UMEvent 3: " + eventId);
        this.runOnUiThread(() -> {
            // The same map goes to Umeng and, serialized as a JSON object, to the collector.
            MobclickAgent.onEvent(this/*context*/, eventId/*event ID*/, map);
            if (mDataCollectController != null) {
                mDataCollectController.SendEvent(eventId, new JSONObject(map).toString());
            }
        });
    }

    /**
     * Set by UMStartLevel only while collection is active and sent by the finish and fail events.
     * It keeps the last start time, or stays empty before any start.
     */
    private String startLevelTime = "";

    public void UMStartLevel(String level) {
        YoYooLog.Debug(TAG, "UMStartLevel: " + level);
        this.runOnUiThread(() -> {
            // The level start goes to Umeng and to Firebase as level_start with level_name.
            UMGameAgent.startLevel(level);
            Bundle bundle = new Bundle();
            bundle.putString("level_name", level);
            mFirebaseAnalytics.logEvent("level_start", bundle);
            if (mDataCollectController != null) {
                // The start time is recorded only when the collector exists, the same condition
                // under which finish and fail send it.
                startLevelTime = YoYooUtils.GetCurrentTime();
                Map map = new HashMap();
                map.put("level", level);
                mDataCollectController.SendEvent("MLU_StartLevel", new JSONObject(map).toString());
            }
        });
    }

    public void UMFinishLevel(String level) {
        YoYooLog.Debug(TAG, "UMFinishLevel: " + level);
        this.runOnUiThread(() -> {
            UMGameAgent.finishLevel(level);
            Bundle bundle = new Bundle();
            bundle.putString("level_name", level);
            // level_end is shared with UMFailLevel; the success value of "1" here and "0" there
            // tells the two apart.
            bundle.putString("success", "1");
            mFirebaseAnalytics.logEvent("level_end", bundle);
            if (mDataCollectController != null) {
                Map map = new HashMap();
                map.put("level", level);
                map.put("startLevelTime", startLevelTime);
                mDataCollectController.SendEvent("MLU_FinishLevel", new JSONObject(map).toString());
            }
        });
    }

    public void UMFailLevel(String level) {
        YoYooLog.Debug(TAG, "level: " + level);
        this.runOnUiThread(() -> {
            UMGameAgent.failLevel(level);
            Bundle bundle = new Bundle();
            bundle.putString("level_name", level);
            // A success value of "0" marks this level_end as a failure.
            bundle.putString("success", "0");
            mFirebaseAnalytics.logEvent("level_end", bundle);
            if (mDataCollectController != null) {
                Map map = new HashMap();
                map.put("level", level);
                map.put("startLevelTime", startLevelTime);
                mDataCollectController.SendEvent("MLU_FailLevel", new JSONObject(map).toString());
            }
        });
    }

    public void LevelUp(int level, String character) {
        YoYooLog.Debug(TAG, "level: " + level);
        this.runOnUiThread(() -> {
            Bundle bundle = new Bundle();
            bundle.putString("character", character);
            // The int level is widened to a long for Firebase, while the collector gets it as a
            // JSON number.
            bundle.putLong("level", level);
            mFirebaseAnalytics.logEvent("level_up", bundle);
            if (mDataCollectController != null) {
                Map map = new HashMap();
                map.put("level", level);
                map.put("character", character);
                mDataCollectController.SendEvent("MLU_LevelUp", new JSONObject(map).toString());
            }
        });
    }

    public void EarnVirtualCurrency(String currencyName, int value) {
        YoYooLog.Debug(TAG, "EarnVirtualCurrency: " + value);
        this.runOnUiThread(() -> {
            Bundle bundle = new Bundle();
            // The int amount is stored as a double for Firebase, so 5 becomes 5.0; the collector
            // gets the plain int.
            bundle.putDouble("value", value);
            bundle.putString("virtual_currency_name", currencyName);
            mFirebaseAnalytics.logEvent("earn_virtual_currency", bundle);
            if (mDataCollectController != null) {
                Map map = new HashMap();
                map.put("value", value);
                map.put("currencyName", currencyName);
                mDataCollectController.SendEvent("MLU_EarnVirtualCurrency", new JSONObject(map).toString());
            }
        });
    }

    public void SpendVirtualCurrency(String itemName, String currencyName, int value) {
        YoYooLog.Debug(TAG, "SpendVirtualCurrency: " + value);
        this.runOnUiThread(() -> {
            Bundle bundle = new Bundle();
            bundle.putString("item_name", itemName);
            // The amount is stored as a double for Firebase, as in EarnVirtualCurrency.
            bundle.putDouble("value", value);
            bundle.putString("virtual_currency_name", currencyName);
            mFirebaseAnalytics.logEvent("spend_virtual_currency", bundle);
            if (mDataCollectController != null) {
                Map map = new HashMap();
                map.put("value", value);
                map.put("currencyName", currencyName);
                map.put("itemName", itemName);
                mDataCollectController.SendEvent("MLU_SpendVirtualCurrency", new JSONObject(map).toString());
            }
        });
    }

    public void FirebaseLogEvent(String eventId, String value) {
        YoYooLog.Debug(TAG, "FirebaseLogEvent: " + eventId);
        this.runOnUiThread(() -> {
            Bundle bundle = new Bundle();
            // The value is sent to Firebase alone under the key "value"; nothing goes to Umeng or
            // the collector.
            bundle.putString("value", value);
            mFirebaseAnalytics.logEvent(eventId, bundle);
        });
    }

    public void UMPay(double money, double coin, int source) {
        YoYooLog.Debug(TAG, "level: " + money);
        this.runOnUiThread(() -> {
            // Both UMPay overloads send the collector the same event name, UM_Pay; only the keys
            // present tell them apart.
            UMGameAgent.pay(money, coin, source);
            if (mDataCollectController != null) {
                Map map = new HashMap();
                map.put("money", money);
                map.put("coin", coin);
                map.put("source", source);
                mDataCollectController.SendEvent("UM_Pay", new JSONObject(map).toString());
            }
        });
    }

    public void UMPay(double money, String item, int number, double price, int source) {
        YoYooLog.Debug(TAG, "level: " + money);
        this.runOnUiThread(() -> {
            // The item form also records how many units were bought and at what price per unit.
            UMGameAgent.pay(money, item, number, price, source);
            if (mDataCollectController != null) {
                Map map = new HashMap();
                map.put("money", money);
                map.put("item", item);
                map.put("number", number);
                map.put("price", price);
                map.put("source", source);
                mDataCollectController.SendEvent("UM_Pay", new JSONObject(map).toString());
            }
        });
    }

    public void UMUse(String item, int number, double price) {
        this.runOnUiThread(() -> {
            // Records the use of an item in Umeng, and in the collector as UM_Use.
            UMGameAgent.use(item, number, price);
            if (mDataCollectController != null) {
                Map map = new HashMap();
                map.put("item", item);
                map.put("number", number);
                map.put("price", price);
                mDataCollectController.SendEvent("UM_Use", new JSONObject(map).toString());
            }
        });
    }

    public void UMBonus(double coin, int source) {
        this.runOnUiThread(() -> {
            // The collector gets source under the key "trigger".
            UMGameAgent.bonus(coin, source);
            if (mDataCollectController != null) {
                Map map = new HashMap();
                map.put("coin", coin);
                map.put("trigger", source);
                mDataCollectController.SendEvent("UM_Bonus", new JSONObject(map).toString());
            }
        });
    }

    public void UMBonus(String item, int number, double price, int source) {
        this.runOnUiThread(() -> {
            UMGameAgent.bonus(item, number, price, source);
            if (mDataCollectController != null) {
                Map map = new HashMap();
                map.put("item", item);
                // This overload sends the count as "num" and the source as "trigger".
                map.put("num", number);
                map.put("price", price);
                map.put("trigger", source);
                mDataCollectController.SendEvent("UM_Bonus", new JSONObject(map).toString());
            }
        });
    }

    public void UMBuyItem(String item, int amount, double price) {
        this.runOnUiThread(() -> {
            // The collector gets amount under the key "number".
            UMGameAgent.buy(item, amount, price);
            if (mDataCollectController != null) {
                Map map = new HashMap();
                map.put("item", item);
                map.put("number", amount);
                map.put("price", price);
                mDataCollectController.SendEvent("UM_BuyItem", new JSONObject(map).toString());
            }
        });
    }

    public void RateUs() {
        YoYooLog.Debug(TAG, "RateUs");
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            try {
                // The market URI opens the store listing for this package; FLAG_ACTIVITY_NEW_TASK
                // is added to the intent.
                Uri uri = Uri.parse("market://details?id=" + UnityPlayer.currentActivity.getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UnityPlayer.currentActivity.startActivity(myAppLinkToMarket);
                // The flag is set and saved only after startActivity returns. If no app handles
                // the intent, the exception leads to a toast instead, and the flag is left
                // unchanged.
                isRateUs = true;
                mSharedPreferences.edit().putBoolean(rateUsKey, true).apply();
                if (mDataCollectController != null) {
                    mDataCollectController.SendEvent("MLU_RateUs");
                }
            } catch (Exception ex) {
                Toast.makeText(UnityPlayer.currentActivity, "Market Not Found", Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }
        });
    }

    public void MoreGame() {
        YoYooLog.Debug(TAG, "MoreGame");
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // Does nothing before InitGame, when the house ads controller does not exist yet.
            if (mHouseAdsController != null) {
                mHouseAdsController.ClickMoreGame();
            }
        });
    }

    /**
     * The rewarded ad's position is set by ShowRewardedVideo and its show time by the rewarded
     * show callback; the close event reports both.
     */
    private String rewardedAdPosition = "";
    /**
     * Starts false; LoadRewardedAd sets it and both of its load callbacks clear it.
     */
    boolean isLoadingRewardAd;
    private String showRewardedAdTime = "";
    /**
     * Set in onResume and by the delayed task in InitGame, and reported by onPause.
     */
    String resumeTime = "";

    /**
     * Reflects the saved flag, which is set after the first successful consume.
     */
    public boolean IsPayUser() {
        return isPayUser;
    }

    /**
     * Reflects the saved flag, which is set once RateUs has started the store intent.
     */
    public boolean IsRateUs() {
        return isRateUs;
    }
}

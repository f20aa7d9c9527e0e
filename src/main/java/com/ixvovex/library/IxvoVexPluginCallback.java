/*
 * Callbacks the Unity game implements, through which the library reports init, SKU prices,
 * purchase results and ad closes.
 */
package com.ixvovex.library;

/**
 * 游戏(Unity C#)实现的回调
 */
public interface IxvoVexPluginCallback {
    void onInitOver();

    void onSkuDetailsResponse(String[] skuIds, String[] skuPrices);

    void onBuyItemResponse(boolean success, String message);

    void onInterstitialAdClosed();

    void onRewardedAdClosed(boolean getReward);
}

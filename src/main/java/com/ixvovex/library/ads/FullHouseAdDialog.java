/*
 * Full-screen dialog that shows one house ad at a time in place of an interstitial, rotating
 * through the controller's list on each show. The caller sets the position with setAdPos, checks
 * isHaveAd, then calls show. show rebuilds the content, shows it and reports
 * MLU_FullHouseAdShowed. Every dismissal, whether through Play, Close or otherwise, reports
 * onInterstitialAdClosed to the game.
 */
package com.ixvovex.library.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * 全屏house广告，代替插屏广告
 */
public class FullHouseAdDialog extends Dialog {
    private final HouseAdsController mHouseAdsController;
    private String mAdPos = "";
    /**
     * Count of shows so far; its remainder by the list size picks the ad, so with two ads the
     * shows go 0, 1, 0, 1.
     */
    private int mNextAd = 0;

    public FullHouseAdDialog(Activity activity, HouseAdsController houseAdsController) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mHouseAdsController = houseAdsController;
        setOnDismissListener(dialog -> {
            if (mHouseAdsController.mPluginCallback != null) {
                mHouseAdsController.mPluginCallback.onInterstitialAdClosed();
            }
        });
    }

    public boolean isHaveAd() {
        return !mHouseAdsController.getHouseAds().isEmpty();
    }

    public void setAdPos(String adPos) {
        mAdPos = adPos;
    }

    @Override
    public void show() {
        // Needs a non-empty list, since a size of zero makes the modulo throw ArithmeticException.
        JSONObject houseAd = mHouseAdsController.getHouseAds().get(mNextAd++ % mHouseAdsController.getHouseAds().size());
        // Copied so that a later setAdPos doesn't change the position this dialog's Play click
        // reports.
        String adPos = mAdPos;
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
        TextView title = new TextView(getContext());
        title.setText(houseAd.optString("title"));
        title.setTextColor(Color.WHITE);
        title.setTextSize(28);
        layout.addView(title);
        Button play = new Button(getContext());
        play.setText("Play");
        play.setOnClickListener(v -> {
            mHouseAdsController.ClickHouseAd(houseAd, adPos);
            dismiss();
        });
        layout.addView(play);
        Button close = new Button(getContext());
        close.setText("Close");
        close.setOnClickListener(v -> dismiss());
        layout.addView(close);
        setContentView(layout);
        super.show();
        mHouseAdsController.SendEvent("MLU_FullHouseAdShowed", houseAd.optString("packageName"), adPos);
    }
}

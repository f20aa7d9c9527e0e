/*
 * Keeps the house ads from the config's houseAds array, dropping games already installed unless
 * IxvoVexActivity.isShowAllHouseAds is set, and serves them to the exit and full-screen dialogs.
 * Clicks open the ad's market page or the configured more-games URL. They report events through
 * DataCollectController, with the ad's package and position packed into a JSON string value.
 * Without a DataCollectController the list stays empty and no events are sent.
 */
package com.ixvovex.library.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.ixvovex.library.IxvoVexActivity;
import com.ixvovex.library.IxvoVexPluginCallback;
import com.ixvovex.library.analytics.DataCollectController;
import com.ixvovex.library.utils.YoYooLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * house广告：配置里的自家游戏，去掉已安装的
 */
public class HouseAdsController {
    static final String TAG = HouseAdsController.class.getName();

    public DataCollectController mDataCollectController;
    /**
     * FullHouseAdDialog reads this to report closes and checks it for null first.
     */
    final IxvoVexPluginCallback mPluginCallback;
    private final Activity mActivity;
    private final List<JSONObject> mHouseAds = new ArrayList<>();

    public HouseAdsController(Activity activity, DataCollectController dataCollectController,
                              IxvoVexPluginCallback pluginCallback) {
        mActivity = activity;
        mDataCollectController = dataCollectController;
        mPluginCallback = pluginCallback;
        // No controller means no config, so the ad list stays empty.
        if (dataCollectController == null) {
            return;
        }
        JSONArray houseAds = dataCollectController.mConfig.optJSONArray("houseAds");
        for (int i = 0; houseAds != null && i < houseAds.length(); i++) {
            JSONObject houseAd = houseAds.optJSONObject(i);
            // Entries that aren't JSON objects are skipped.
            if (houseAd != null && (IxvoVexActivity.isShowAllHouseAds || !isInstalled(houseAd.optString("packageName")))) {
                mHouseAds.add(houseAd);
            }
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package isn't on the device,
            // which is the only way this returns false.
            mActivity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 可显示的house广告(packageName, title)
     */
    List<JSONObject> getHouseAds() {
        // Returns the list itself, not a copy, so all callers share one list.
        return mHouseAds;
    }

    /**
     * 点击house广告：打开商店页面
     */
    void ClickHouseAd(JSONObject houseAd, String adPosition) {
        String packageName = houseAd.optString("packageName");
        openUrl("market://details?id=" + packageName);
        SendEvent("MLU_HouseAdClick", packageName, adPosition);
    }

    void SendEvent(String eventId, String packageName, String adPosition) {
        if (mDataCollectController != null) {
            Map<String, String> map = new HashMap<>();
            map.put("packageName", packageName);
            map.put("adPosition", adPosition);
            // The map becomes the event value as a JSON string such as
            // {"packageName":"com.ixvovex.bubble","adPosition":"pause"}; the key order may vary.
            mDataCollectController.SendEvent(eventId, new JSONObject(map).toString());
        }
    }

    /**
     * 更多游戏
     */
    public void ClickMoreGame() {
        if (mDataCollectController == null) {
            YoYooLog.Debug(TAG, "ClickMoreGame: no config");
            return;
        }
        openUrl(mDataCollectController.mConfig.optString("moreGameUrl"));
        mDataCollectController.SendEvent("MLU_MoreGame");
    }

    private void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // The failure is swallowed here, so ClickHouseAd and ClickMoreGame still send their
            // events after a failed open.
            Toast.makeText(mActivity, "Market Not Found", Toast.LENGTH_SHORT).show();
        }
    }
}

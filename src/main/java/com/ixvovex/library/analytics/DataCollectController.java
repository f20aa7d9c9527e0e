/*
 * Parses the config JSON once and posts each event as a JSON body to the config's url. Requests go
 * one at a time on a single daemon thread, so events leave in the order SendEvent was called.
 * Other classes read mConfig for their own keys, such as houseAds and moreGameUrl. Failures are
 * logged and dropped, never retried.
 */
package com.ixvovex.library.analytics;

import android.app.Activity;
import android.util.Log;

import com.ixvovex.library.utils.YoYooLog;
import com.ixvovex.library.utils.YoYooUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据收集：把事件按顺序发送到配置的服务器
 */
public class DataCollectController {
    static final String TAG = DataCollectController.class.getName();

    public JSONObject mConfig;
    private final String mAppId;
    private final String mGameId;
    private final String mAndroidId;
    private final String mVersionCode;
    /**
     * The thread is a daemon, so a pending send never keeps the process from exiting, and queued
     * events can be lost then.
     */
    private final ExecutorService mSender = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DataCollect");
        thread.setDaemon(true);
        return thread;
    });

    public DataCollectController(Activity activity, String appId, String gameId, String configJson,
                                 String androidId, String versionCode) {
        mAppId = appId;
        mGameId = gameId;
        mAndroidId = androidId;
        mVersionCode = versionCode;
        try {
            mConfig = new JSONObject(configJson);
        } catch (JSONException e) {
            Log.e(TAG, "bad configJson: " + e);
            // A bad config still gives an empty object, so later opt reads get their defaults
            // instead of failing.
            mConfig = new JSONObject();
        }
    }

    public void SendEvent(String eventId) {
        SendEvent(eventId, "");
    }

    public void SendEvent(String eventId, String value) {
        String url = mConfig.optString("url");
        // With no url configured, events are silently dropped.
        if (url.isEmpty()) {
            return;
        }
        String body;
        try {
            // The body is built on the caller's thread, so the time is when SendEvent was called,
            // not when the post happens.
            body = new JSONObject().put("appId", mAppId).put("gameId", mGameId).put("androidId", mAndroidId)
                    .put("versionCode", mVersionCode).put("event", eventId).put("value", value)
                    .put("time", YoYooUtils.GetCurrentTime()).toString();
        } catch (JSONException e) {
            Log.e(TAG, "SendEvent " + eventId + ": " + e);
            return;
        }
        mSender.execute(() -> post(url, body));
    }

    private void post(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response code waits for the server's answer before the connection is
            // closed.
            YoYooLog.Debug(TAG, "SendEvent " + connection.getResponseCode() + " " + body);
            connection.disconnect();
        } catch (Exception e) {
            Log.e(TAG, "SendEvent failed: " + e);
        }
    }
}

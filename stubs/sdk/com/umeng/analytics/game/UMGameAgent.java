// Stand-in for Umeng's UMGameAgent: each call is written to the Android log with its values.
package com.umeng.analytics.game;

import android.util.Log;

import java.util.Arrays;

public final class UMGameAgent {
    /**
     * Nothing is sent to Umeng; for example, pay(6, 60, 1) logs "pay [6.0, 60.0, 1]".
     */
    private static void log(String call, Object... values) {
        Log.i("UMGameAgent", call + " " + Arrays.toString(values));
    }

    public static void startLevel(String level) {
        log("startLevel", level);
    }

    public static void finishLevel(String level) {
        log("finishLevel", level);
    }

    public static void failLevel(String level) {
        log("failLevel", level);
    }

    public static void pay(double money, double coin, int source) {
        log("pay", money, coin, source);
    }

    public static void pay(double money, String item, int number, double price, int source) {
        log("pay", money, item, number, price, source);
    }

    public static void use(String item, int number, double price) {
        log("use", item, number, price);
    }

    public static void bonus(double coin, int trigger) {
        log("bonus", coin, trigger);
    }

    public static void bonus(String item, int number, double price, int trigger) {
        log("bonus", item, number, price, trigger);
    }

    public static void buy(String item, int number, double price) {
        log("buy", item, number, price);
    }
}

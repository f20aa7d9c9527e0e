/*
 * Builds a white vertical dialog that asks whether to exit, with one button per house ad from the
 * controller, then Exit and Cancel. House-ad buttons leave the dialog open and only pass the click
 * to the controller with position "exit". Exit closes the dialog and finishes the activity, and
 * Cancel only closes the dialog.
 */
package com.ixvovex.library.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * 退出对话框，带house广告
 */
public class ExitAdDialog extends Dialog {
    public ExitAdDialog(Activity activity, HouseAdsController houseAdsController) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        TextView question = new TextView(activity);
        question.setText("Exit the game?");
        question.setTextColor(Color.BLACK);
        question.setTextSize(22);
        layout.addView(question);
        // The list is read once here, so the dialog's buttons are fixed when it is built; an empty
        // list gives just the question and the two buttons.
        for (JSONObject houseAd : houseAdsController.getHouseAds()) {
            Button button = new Button(activity);
            button.setText(houseAd.optString("title"));
            button.setOnClickListener(v -> houseAdsController.ClickHouseAd(houseAd, "exit"));
            layout.addView(button);
        }
        Button exit = new Button(activity);
        exit.setText("Exit");
        exit.setOnClickListener(v -> {
            dismiss();
            activity.finish();
        });
        layout.addView(exit);
        Button cancel = new Button(activity);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> dismiss());
        layout.addView(cancel);
        setContentView(layout);
    }
}

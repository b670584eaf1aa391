/*
 * The extraction prompt shown before the first start, built in code like TipDialog: a white
 * rounded AlertDialog that back and outside taps do not close, with an exit and an extract
 * button. Also tells whether the app's own package is installed.
 */
package com.dalmeria.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogUtils {

    public interface OnExitListener {
        void onExit();
    }

    public interface OnExtractListener {
        void onExtract();
    }

    /**
     * The dialog is created before the buttons so that the extract click can dismiss it. The exit
     * click only calls onExit and leaves the dialog open. A null listener makes its button do
     * nothing beyond what is shown.
     */
    public static void showAppDialog(Activity activity, final OnExitListener onExit, final OnExtractListener onExtract) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Converts dp to pixels and rounds to nearest. At density 2.0, 24 * 2 + 0.5 = 48.5 gives
        // 48 px; at 1.5 it gives 36 px. Half of this value is used as the gap below the title and
        // between the buttons.
        int padding = (int) (24 * density + 0.5f);
        LinearLayout mainLayout = new LinearLayout(activity);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(padding, padding, padding, padding);
        mainLayout.setBackground(createBackground(Color.WHITE, 8 * density));

        TextView titleText = createTextView(activity, "温馨提示", 18, 0xFF333333);
        titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
        mainLayout.addView(titleText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView contentText = createTextView(activity, "首次启动游戏前需要释放游戏文件，请点击解压。", 16, 0xFF333333);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = padding / 2;
        mainLayout.addView(contentText, contentParams);

        LinearLayout buttonLayout = new LinearLayout(activity);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The button row is 35 dp tall, which is 70 px at density 2.0. Both buttons fill that
        // height.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (35 * density + 0.5f));
        buttonLayoutParams.topMargin = padding;
        mainLayout.addView(buttonLayout, buttonLayoutParams);

        final AlertDialog dialog = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setView(mainLayout)
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background leaves only the white rounded layout visible, so the
        // theme's own rectangle does not show around its corners.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView exitButton = createTextView(activity, "退出", 14, 0xFF999999);
        exitButton.setBackground(createBackground(0xFFE8E8E8, 13 * density));
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onExit != null) {
                    onExit.onExit();
                }
            }
        });
        // A width of 0 with weight 1 on both buttons splits the row equally. The extract button's
        // left margin then carves the gap out of its half.
        buttonLayout.addView(exitButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

        TextView extractButton = createTextView(activity, "解压", 14, Color.WHITE);
        extractButton.setBackground(createBackground(0xFFDC5342, 13 * density));
        extractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onExtract runs, so a dialog shown by the listener
                // does not sit under this one.
                dialog.dismiss();
                if (onExtract != null) {
                    onExtract.onExtract();
                }
            }
        });
        LinearLayout.LayoutParams extractParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        extractParams.leftMargin = padding / 2;
        buttonLayout.addView(extractButton, extractParams);

        dialog.show();
    }

    /**
     * Asks the package manager for the app's own package name. Any exception, such as
     * NameNotFoundException, gives false.
     */
    public static boolean isAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static TextView createTextView(Context context, String text, int textSize, int color) {
        TextView textView = new TextView(context);
        textView.setText(text);
        // setTextSize with a plain number uses sp, so text scales with the user's font setting.
        textView.setTextSize(textSize);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * The radius is in pixels. Callers scale it by density themselves, for example 8 * density for
     * the card.
     */
    private static GradientDrawable createBackground(int color, float radius) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(radius);
        return background;
    }
}

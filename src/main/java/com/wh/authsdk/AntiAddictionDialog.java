/*
 * Shows a caller-supplied message in a white rounded card with a centred title and a single exit
 * button, inside a dialog that back presses and outside taps do not close. The constructor sets
 * the window up and builds the layout, so the dialog is complete as soon as it is constructed.
 * setListener returns the same dialog so it can be chained, as DialogManager.showAntiAddiction
 * does. The button's only action is to call the listener; the dialog does not dismiss itself.
 */
package com.wh.authsdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 防沉迷提示对话框
 */
public class AntiAddictionDialog extends BaseDialog {

    private final String message;
    /**
     * The listener is read at click time, so it may be set after construction. A null listener
     * makes the exit button do nothing.
     */
    private ExitListener listener;

    public AntiAddictionDialog(Context context, String message) {
        super(context);
        this.message = message;

        // 设置窗口属性
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // A transparent window leaves only the rounded card visible. The layout is set after the
        // no-title request, which must come before setContentView.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 构建布局
        setContentView(buildLayout(context));
    }

    private View buildLayout(Context context) {
        // These sizes use the density cached by DimenUtil.init. Before init that density is 1, so
        // dp(12) gives 12 px.
        final int smallPadding = DimenUtil.getInstance().dp(12);
        final int mediumPadding = DimenUtil.getInstance().dp(18);
        final int topMargin = DimenUtil.getInstance().dp(20);
        final int horizontalPadding = DimenUtil.getInstance().dp(25);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackground(DrawableUtil.createRoundBackground(Color.WHITE, smallPadding));
        content.setPadding(horizontalPadding, mediumPadding, horizontalPadding, mediumPadding);

        // The title is fixed at 236 dp wide, while the message and the button below match the
        // parent's width.
        content.addView(WidgetFactory.createTextView(context, "温馨提示", 0xff333333, Gravity.CENTER, true, 16),
                new LinearLayout.LayoutParams(DimenUtil.getInstance().dp(236), ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = topMargin;
        // A gravity of -1 keeps the message's default alignment, while the title and button are
        // centred.
        content.addView(WidgetFactory.createTextView(context, message, 0xff333333, -1, false, 14), messageParams);

        TextView exitButton = WidgetFactory.createTextView(context, "退出游戏", Color.WHITE, Gravity.CENTER, false, 14);
        exitButton.setPadding(0, smallPadding, 0, smallPadding);
        // The button is filled with the SDK accent colour and given a 36 dp corner radius. Its 12
        // dp top and bottom padding sets its height around the 14 sp text.
        exitButton.setBackground(DrawableUtil.createRoundBackground(SdkConfig.ACCENT_COLOR, DimenUtil.getInstance().dp(36)));
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExit();
                }
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = topMargin;
        content.addView(exitButton, buttonParams);
        return content;
    }

    public AntiAddictionDialog setListener(ExitListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ExitListener {
        void onExit();
    }
}

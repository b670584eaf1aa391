/*
 * Shows a notice that the user cannot cancel, with a message and two actions, exit and real-name
 * verification, reported through ReminderListener. The constructor sets up the window and builds
 * the view tree once with buildLayout; the handlers read the listener at click time. Every path
 * out, whether the close icon or either button, calls the listener first where it applies and then
 * dismiss(), which also removes the dialog from DialogManager. The close icon reports onExit only
 * when AuthPreferences' skip flag is off.
 */
package com.wh.authsdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 提示对话框
 */
public class TipDialog extends BaseDialog {

    /**
     * A null or empty value falls back to the guest notice in getMessage.
     */
    private String message;
    /**
     * Optional, set through setListener. When it is null, every action just dismisses.
     */
    private ReminderListener listener;
    private final Context context;

    public TipDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;

        // 设置窗口属性
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // A transparent window lets the rounded white card, with its 12dp corners, show without
        // the default frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 构建布局
        setContentView(buildLayout());
    }

    private View buildLayout() {
        final int dialogWidth = DimenUtil.getInstance().dp(286);
        final int smallPadding = DimenUtil.getInstance().dp(12);
        final int mediumPadding = DimenUtil.getInstance().dp(18);
        final int topMargin = DimenUtil.getInstance().dp(20);
        final int horizontalPadding = DimenUtil.getInstance().dp(25);
        final int buttonRadius = DimenUtil.getInstance().dp(36);
        LinearLayout content = new LinearLayout(context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackground(DrawableUtil.createRoundBackground(Color.WHITE, smallPadding));
        content.setLayoutParams(contentParams);
        content.removeAllViews();

        FrameLayout header = new FrameLayout(context);
        TextView title = WidgetFactory.createTextView(context, "温馨提示", 0xff333333, Gravity.CENTER, true, 16);
        title.setPaddingRelative(0, mediumPadding, 0, 0);
        header.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView closeIcon = new ImageView(context);
        closeIcon.setPaddingRelative(smallPadding, smallPadding, smallPadding, smallPadding);
        int iconSize = DimenUtil.getInstance().dp(48);
        closeIcon.setImageDrawable(IconProvider.getInstance().getCloseIcon());
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the exit button, the icon reports onExit only when the skip flag is off.
                // With the flag on, closing just dismisses and no callback fires.
                if (!AuthPreferences.getInstance().isAuthSkip()) {
                    if (listener != null) listener.onExit();
                }
                dismiss();
            }
        });
        header.addView(closeIcon, closeParams);
        content.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(context);
        ViewGroup.LayoutParams scrollParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        content.addView(scroll, scrollParams);

        LinearLayout body = new LinearLayout(context);
        // A fixed 286dp width with 25dp padding on each side leaves 236dp for the message and
        // buttons.
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        body.setLayoutParams(bodyParams);
        scroll.addView(body, bodyParams);

        TextView messageView = WidgetFactory.createTextView(context, getMessage(), 0xff333333, -1, false, 14);
        body.addView(messageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // addView built these params, so they are read back to add the 20dp top margin.
        LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) messageView.getLayoutParams();
        messageParams.topMargin = topMargin;
        messageView.setLayoutParams(messageParams);

        LinearLayout buttons = new LinearLayout(context);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setLayoutParams(buttonsParams);
        body.addView(buttons, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams buttonsLayoutParams = (LinearLayout.LayoutParams) buttons.getLayoutParams();
        buttonsLayoutParams.topMargin = topMargin;
        // The 18dp bottom margin forms the card's bottom edge below the buttons.
        buttonsLayoutParams.bottomMargin = mediumPadding;
        buttons.setLayoutParams(buttonsLayoutParams);

        TextView exitButton = WidgetFactory.createTextView(context, "退出", SdkConfig.ACCENT_COLOR, Gravity.CENTER, false, 14);
        exitButton.setPadding(0, smallPadding, 0, smallPadding);
        exitButton.setBackground(DrawableUtil.createRoundBackground(SdkConfig.BACKGROUND_COLOR, buttonRadius));
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports onExit whenever a listener is set, whatever the skip flag, then closes.
                if (listener != null) {
                    listener.onExit();
                }
                dismiss();
            }
        });
        buttons.addView(exitButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams exitParams = (LinearLayout.LayoutParams) exitButton.getLayoutParams();
        exitParams.weight = 1;
        exitButton.setLayoutParams(exitParams);

        TextView authButton = WidgetFactory.createTextView(context, "实名认证", Color.WHITE, Gravity.CENTER, false, 14);
        authButton.setPadding(0, smallPadding, 0, smallPadding);
        authButton.setBackground(DrawableUtil.createRoundBackground(SdkConfig.ACCENT_COLOR, buttonRadius));
        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it can show the verification dialog while
                // this one is still registered.
                if (listener != null) {
                    listener.onRealNameAuth();
                }
                dismiss();
            }
        });
        buttons.addView(authButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams authParams = (LinearLayout.LayoutParams) authButton.getLayoutParams();
        // Equal weights share the row's width, and the 12dp left margin on the second button forms
        // the gap.
        authParams.weight = 1;
        authParams.leftMargin = smallPadding;
        authButton.setLayoutParams(authParams);

        return content;
    }

    private String getMessage() {
        // TextUtils.isEmpty treats null and "" alike. A message of only spaces is shown as given.
        return !TextUtils.isEmpty(message) ? message : "游客（未实名用户）请完成实名认证才可游戏。";
    }

    /**
     * Returns this so it can be chained right after construction, before show.
     */
    public TipDialog setListener(ReminderListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 提示操作回调
     */
    public interface ReminderListener {
        /**
         * Called by the exit button, and by the close icon when the skip flag is off.
         */
        void onExit();

        /**
         * Called only by the verification button, just before the dialog dismisses.
         */
        void onRealNameAuth();
    }
}

/*
 * Builds, entirely in code, a modal card that the user cannot cancel, offering a quick path and a
 * manual path to real-name verification. The constructor sets up the window and builds the view
 * tree once through buildLayout. The button handlers read the listener fields only when tapped, so
 * the setters may be called after construction. Each button first calls its optional listener and
 * then dismiss(), which also removes the dialog from DialogManager. The close icon dismisses
 * first, then ends the process unless AuthPreferences reports the skip flag.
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
 * 快速认证对话框
 */
public class QuickAuthDialog extends BaseDialog {

    /**
     * Body text. A null or empty value falls back to the built-in guest notice in getMessage.
     */
    private String message;
    /**
     * Optional handlers, read at click time. When one is null, its button only dismisses the
     * dialog.
     */
    private View.OnClickListener quickAuthListener;
    private View.OnClickListener manualAuthListener;
    /**
     * Kept to construct every view in buildLayout.
     */
    private final Context context;

    public QuickAuthDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;

        // 设置窗口属性
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches cannot close the dialog, so it closes through its own
        // clickable views or through a caller's dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // A transparent window background lets the rounded white content background show its
        // corners instead of the default dialog frame. setContentView follows, which keeps
        // requestWindowFeature ahead of any content, as Android requires.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 构建布局
        setContentView(buildLayout());
    }

    /**
     * Stacks a header and a scroll area. The header is a FrameLayout with a centered title and a
     * close icon overlaid top right. The scroll area holds the message, a hint and a row of two
     * weighted buttons. All sizes go through DimenUtil's dp; for example, 12dp is used as the card
     * corner radius, the icon padding, the hint margin and the button vertical padding.
     */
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
        TextView title = WidgetFactory.createTextView(context, "示例盒子快速实名认证", 0xff333333, Gravity.CENTER, true, 16);
        title.setPaddingRelative(0, mediumPadding, 0, 0);
        header.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView closeIcon = new ImageView(context);
        closeIcon.setPaddingRelative(smallPadding, smallPadding, smallPadding, smallPadding);
        int iconSize = DimenUtil.getInstance().dp(48);
        closeIcon.setImageDrawable(IconProvider.getInstance().getCloseIcon());
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        // The icon is pinned to the header's top-right corner, so it overlaps the full-width
        // centered title instead of pushing it aside.
        closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first removes the dialog from DialogManager before any process exit
                // below.
                dismiss();
                // With the skip flag off, closing ends the whole process with exit status -1. With
                // it on, the dialog simply closes and the app continues.
                if (!AuthPreferences.getInstance().isAuthSkip()) {
                    System.exit(-1);
                }
            }
        });
        header.addView(closeIcon, closeParams);
        content.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(context);
        content.addView(scroll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout body = new LinearLayout(context);
        // The body width is fixed at 286dp whatever the screen size. The 25dp padding on each side
        // leaves 286 - 50 = 236dp for the text and buttons.
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        body.setLayoutParams(bodyParams);
        scroll.addView(body, bodyParams);

        // getMessage supplies the text, so an empty constructor argument still shows the default
        // notice.
        body.addView(WidgetFactory.createTextView(context, getMessage(), 0xff333333, -1, false, 14), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView hint = WidgetFactory.createTextView(context, "快速通过游戏内的实名认证流程;\n保护个人敏感信息安全，不泄露给第三方。", SdkConfig.ACCENT_COLOR, -1, false, 12);
        body.addView(hint, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // addView with a width and height creates fresh LayoutParams, so they are read back and
        // cast to add the 12dp top margin afterwards.
        LinearLayout.LayoutParams hintParams = (LinearLayout.LayoutParams) hint.getLayoutParams();
        hintParams.topMargin = smallPadding;
        hint.setLayoutParams(hintParams);

        LinearLayout buttons = new LinearLayout(context);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setLayoutParams(buttonsParams);
        body.addView(buttons, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams buttonsLayoutParams = (LinearLayout.LayoutParams) buttons.getLayoutParams();
        // This puts 20dp above the button row and 18dp below it; the 18dp forms the bottom edge of
        // the card.
        buttonsLayoutParams.topMargin = topMargin;
        buttonsLayoutParams.bottomMargin = mediumPadding;
        buttons.setLayoutParams(buttonsLayoutParams);

        // The manual button has accent text on BACKGROUND_COLOR. The quick button below reverses
        // this, with white text on the accent color.
        TextView manualButton = WidgetFactory.createTextView(context, "手动认证", SdkConfig.ACCENT_COLOR, Gravity.CENTER, false, 14);
        manualButton.setPadding(0, smallPadding, 0, smallPadding);
        manualButton.setBackground(DrawableUtil.createRoundBackground(SdkConfig.BACKGROUND_COLOR, buttonRadius));
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs while the dialog is still showing, so it can open the next
                // dialog before this one is removed.
                if (manualAuthListener != null) {
                    manualAuthListener.onClick(v);
                }
                dismiss();
            }
        });
        buttons.addView(manualButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams manualParams = (LinearLayout.LayoutParams) manualButton.getLayoutParams();
        // Both buttons have weight 1 in a horizontal row, so they share its width. The quick
        // button's 12dp left margin forms the gap between them.
        manualParams.weight = 1;
        manualButton.setLayoutParams(manualParams);

        TextView quickAuthButton = WidgetFactory.createTextView(context, "快速认证", Color.WHITE, Gravity.CENTER, false, 14);
        quickAuthButton.setPadding(0, smallPadding, 0, smallPadding);
        quickAuthButton.setBackground(DrawableUtil.createRoundBackground(SdkConfig.ACCENT_COLOR, buttonRadius));
        quickAuthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quickAuthListener != null) {
                    quickAuthListener.onClick(v);
                }
                dismiss();
            }
        });
        buttons.addView(quickAuthButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams authParams = (LinearLayout.LayoutParams) quickAuthButton.getLayoutParams();
        authParams.weight = 1;
        authParams.leftMargin = smallPadding;
        quickAuthButton.setLayoutParams(authParams);

        return content;
    }

    private String getMessage() {
        // TextUtils.isEmpty treats both null and "" as empty. A message made only of spaces is
        // shown as given.
        return !TextUtils.isEmpty(message) ? message : "游客（未实名用户）请完成实名认证才可游戏。";
    }

    /**
     * May be called any time before a tap. Passing null makes the manual button just dismiss.
     */
    public void setManualAuthListener(View.OnClickListener listener) {
        this.manualAuthListener = listener;
    }

    /**
     * May be called any time before a tap. Passing null makes the quick button just dismiss.
     */
    public void setQuickAuthListener(View.OnClickListener listener) {
        this.quickAuthListener = listener;
    }
}

/*
 * Collects a name and an ID number in a dialog the user cannot cancel, submits them through
 * RealNameAuthRequest and reports the outcome to a ResultListener. The constructor builds the
 * views with buildLayout and only then calls bindListeners, which uses the submitButton and
 * quickAuthButton fields that buildLayout assigns. Landscape orientation, read once at build time,
 * switches the margins and the scroll area's size. A submission disables the button until the
 * request calls back. A normal-status response dismisses this dialog and calls DialogManager's
 * dismissAll. The listener gets true only for a response that is both normal-status and adult.
 */
package com.wh.authsdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 实名认证对话框
 */
public class RealNameDialog extends BaseDialog {

    /**
     * 验证结果回调
     */
    public interface ResultListener {
        /**
         * Called only after a successful request. verified is false for null data, for a
         * non-normal status, and for a normal status where isAdult is false. Request errors never
         * reach this callback.
         */
        void onResult(boolean verified);
    }

    /**
     * Assigned in buildLayout and read by the submit handler, which trims both values before
     * validating them.
     */
    private EditText nameInput;
    private EditText idCardInput;
    private TextView submitButton;
    /**
     * Stays null unless the dialog was built with showQuickAuth true; bindListeners checks for
     * that.
     */
    private TextView quickAuthButton;
    private ResultListener resultListener;
    /**
     * Run by notifyCancel after the dialog is dismissed, when the quick-auth link is tapped.
     */
    private View.OnClickListener cancelListener;
    /**
     * Read once, during construction, by buildLayout. There is no setter, and the layout is never
     * rebuilt.
     */
    private boolean showQuickAuth = false;
    private final Context context;

    /**
     * The order matters: bindListeners needs the views that buildLayout creates, and would fail on
     * a null submitButton if it ran first.
     */
    public RealNameDialog(Context context, boolean showQuickAuth) {
        super(context);
        this.context = context;
        this.showQuickAuth = showQuickAuth;

        // 设置窗口属性
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 构建布局
        setContentView(buildLayout());

        // 绑定事件
        bindListeners();
    }

    /**
     * 提交实名信息
     */
    private void submitVerification(String name, String idCard) {
        // Disabled while the request is in flight so that repeated taps cannot send duplicates.
        // Both callbacks re-enable it.
        submitButton.setEnabled(false);
        ApiRequest request = new RealNameAuthRequest(context, name, idCard);
        request.setCallback(new ApiRequest.Callback() {
            @Override
            public void onSuccess(Object data) {
                submitButton.setEnabled(true);
                // The cast expects the request to deliver a VerifyResult. Null data is tolerated
                // and gives onResult(false) with no toast.
                VerifyResult result = (VerifyResult) data;
                // 仅当请求成功且通过认证时回调 true
                boolean success = false;
                if (result != null) {
                    // Only a normal status closes the dialogs. Otherwise the dialog stays open for
                    // correction, and the server's message is still toasted.
                    if (result.isStatusNormal()) {
                        // This dialog's own dismiss, which also removes it from DialogManager,
                        // runs before dismissAll.
                        dismiss();
                        DialogManager.getInstance().dismissAll();
                        // A normal status alone is not enough. For example, a normal-status result
                        // for a minor closes every dialog yet reports onResult(false).
                        success = result.isAdult();
                    }
                    ToastUtil.showShortToast(context, result.getAuthMsg());
                }
                // Reached for every successful response, including null or non-normal ones, which
                // always pass false.
                if (resultListener != null) {
                    resultListener.onResult(success);
                }
            }

            @Override
            public void onError(int code, String message) {
                // Errors only re-enable the button and toast the message. The listener is not
                // called, so the user can edit the fields and retry.
                submitButton.setEnabled(true);
                ToastUtil.showShortToast(context, message);
            }
        });
        request.execute();
    }

    /**
     * Builds the title, a scroll area holding the tip, two labeled input rows, the submit button,
     * an optional quick-auth link and the privacy note. The vertical gaps are 15dp in landscape
     * and 20dp in portrait. The final bottom margin is 10dp in landscape and 18dp in portrait.
     */
    private View buildLayout() {
        final boolean landscape = isLandscape();
        final int radius = DimenUtil.getInstance().dp(context, 4);
        final int smallPadding = DimenUtil.getInstance().dp(context, 10);
        final int mediumPadding = DimenUtil.getInstance().dp(context, 12);
        final int largePadding = DimenUtil.getInstance().dp(context, 15);
        final int extraLargePadding = DimenUtil.getInstance().dp(context, 18);
        final int topMargin = DimenUtil.getInstance().dp(context, 20);
        final int horizontalPadding = DimenUtil.getInstance().dp(context, 25);
        final int buttonRadius = DimenUtil.getInstance().dp(context, 36);

        LinearLayout content = new LinearLayout(context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackground(DrawableUtil.createRoundBackground(Color.WHITE, mediumPadding));
        content.setLayoutParams(contentParams);
        content.removeAllViews();

        TextView title = WidgetFactory.createTextView(context, "实名认证", 0xff333333, Gravity.CENTER, true, 16);
        content.addView(title, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) title.getLayoutParams();
        titleParams.topMargin = landscape ? largePadding : topMargin;
        title.setLayoutParams(titleParams);

        ScrollView scrollView = new ScrollView(context);
        // In landscape the scroll area is 400dp wide and fills the available height, so content
        // that does not fit scrolls. In portrait it wraps in both directions.
        ViewGroup.LayoutParams scrollParams = new ViewGroup.LayoutParams(getContentWidth(), getContentHeight());
        content.addView(scrollView, scrollParams);

        LinearLayout body = new LinearLayout(context);
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        body.setLayoutParams(bodyParams);
        scrollView.addView(body, bodyParams);

        TextView tip = WidgetFactory.createTextView(context, "为帮助未成年防沉迷保护，请尽快填写真实信息，身份信息仅对自己可见。", 0xff333333, -1, false, 14);
        body.addView(tip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams tipParams = (LinearLayout.LayoutParams) tip.getLayoutParams();
        tipParams.topMargin = landscape ? largePadding : topMargin;
        tip.setLayoutParams(tipParams);

        LinearLayout nameRow = new LinearLayout(context);
        LinearLayout.LayoutParams nameRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        nameRow.setOrientation(LinearLayout.HORIZONTAL);
        nameRow.setLayoutParams(nameRowParams);
        body.addView(nameRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams nameRowLayoutParams = (LinearLayout.LayoutParams) nameRow.getLayoutParams();
        nameRowLayoutParams.topMargin = landscape ? largePadding : topMargin;
        nameRow.setLayoutParams(nameRowLayoutParams);

        nameRow.addView(WidgetFactory.createTextView(context, "真实姓名", 0xff333333, Gravity.CENTER, false, 12), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameInput = WidgetFactory.createEditText(context, landscape, "请输入您的真实姓名", 0xffeeeeee, 0xffeeeeee, radius);
        nameRow.addView(nameInput, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Caps the name at 32 characters. setFilters replaces any filters already set on the view.
        limitInputLength(nameInput, 32);
        LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) nameInput.getLayoutParams();
        nameParams.leftMargin = smallPadding;
        nameInput.setLayoutParams(nameParams);

        LinearLayout idRow = new LinearLayout(context);
        LinearLayout.LayoutParams idRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        idRow.setOrientation(LinearLayout.HORIZONTAL);
        idRow.setLayoutParams(idRowParams);
        body.addView(idRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams idRowLayoutParams = (LinearLayout.LayoutParams) idRow.getLayoutParams();
        idRowLayoutParams.topMargin = landscape ? largePadding : topMargin;
        idRow.setLayoutParams(idRowLayoutParams);

        idRow.addView(WidgetFactory.createTextView(context, "身份证号", 0xff333333, Gravity.CENTER, false, 12), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        idCardInput = WidgetFactory.createEditText(context, landscape, "请输入18位真实有效的身份证号", 0xffeeeeee, 0xffeeeeee, radius);
        idRow.addView(idCardInput, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An 18-character cap combined with the submit check's minimum of 18 means only exactly 18
        // characters after trimming pass. For example, 17 digits plus a space trims to 17 and is
        // rejected.
        limitInputLength(idCardInput, 18);
        LinearLayout.LayoutParams idParams = (LinearLayout.LayoutParams) idCardInput.getLayoutParams();
        idParams.leftMargin = smallPadding;
        idCardInput.setLayoutParams(idParams);

        submitButton = WidgetFactory.createTextView(context, "确认提交", Color.WHITE, Gravity.CENTER, false, 14);
        submitButton.setPadding(0, mediumPadding, 0, mediumPadding);
        submitButton.setBackground(DrawableUtil.createRoundBackground(SdkConfig.ACCENT_COLOR, buttonRadius));
        body.addView(submitButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) submitButton.getLayoutParams();
        btnParams.topMargin = landscape ? largePadding : topMargin;
        submitButton.setLayoutParams(btnParams);

        // The link row is built only on request; otherwise quickAuthButton stays null.
        if (showQuickAuth) {
            LinearLayout quickRow = new LinearLayout(context);
            quickRow.setOrientation(LinearLayout.HORIZONTAL);
            quickRow.setGravity(Gravity.CENTER);
            quickRow.setLayoutParams(btnParams);
            body.addView(quickRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams quickParams = (LinearLayout.LayoutParams) quickRow.getLayoutParams();
            // addView created new params for the row, so the top margin is applied to those.
            quickParams.topMargin = landscape ? largePadding : topMargin;
            quickRow.setLayoutParams(quickParams);

            // Tapping this link runs notifyCancel, which bindListeners attaches.
            quickAuthButton = WidgetFactory.createTextView(context, "快速认证>", SdkConfig.ACCENT_COLOR, Gravity.CENTER, false, 12);
            quickRow.addView(quickAuthButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        TextView privacy = WidgetFactory.createTextView(context, "隐私申明：\n用户填写的身份信息属于用户个人隐私，我司将高度重视用户个人隐私，依法保护用户个人隐私信息。", 0xff999999, -1, false, 10);
        body.addView(privacy, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams privacyParams = (LinearLayout.LayoutParams) privacy.getLayoutParams();
        privacyParams.topMargin = landscape ? largePadding : topMargin;
        // The bottom margin closes the card: 10dp in landscape, 18dp in portrait.
        privacyParams.bottomMargin = landscape ? smallPadding : extraLargePadding;
        privacy.setLayoutParams(privacyParams);

        return content;
    }

    /**
     * The orientation is read at each call, but buildLayout is the only caller, so the size is
     * fixed once built.
     */
    private int getContentHeight() {
        return isLandscape() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private int getContentWidth() {
        // Landscape gives a fixed 400dp width; portrait lets the scroll area wrap its body.
        return isLandscape() ? DimenUtil.getInstance().dp(400) : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Validation runs before any request. The trimmed name must be non-empty, and the trimmed ID
     * must be non-empty and at least 18 characters long. Each failure shows a toast and returns
     * without submitting.
     */
    private void bindListeners() {
        // 提交按钮
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString().trim();
                String idCard = idCardInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showShortToast(context, "请输入您的真实姓名");
                    return;
                }
                if (TextUtils.isEmpty(idCard)) {
                    ToastUtil.showShortToast(context, "请输入18位真实有效的身份证号");
                    return;
                }
                // Together with the input cap, this accepts only a length of exactly 18. The
                // characters themselves are not checked here.
                if (idCard.length() < 18) {
                    ToastUtil.showShortToast(context, "请输入18位真实有效的身份证号");
                    return;
                }
                submitVerification(name, idCard);
            }
        });

        if (quickAuthButton != null) {
            // Uses a method reference, so tapping the link closes the dialog and hands control to
            // cancelListener.
            quickAuthButton.setOnClickListener(RealNameDialog.this::notifyCancel);
        }
    }

    private boolean isLandscape() {
        // Reads the context's current configuration. A later rotation does not rebuild the already
        // built layout.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void notifyCancel(View v) {
        // Dismisses first, which also removes the dialog from DialogManager, then notifies. With a
        // null listener the tap just closes the dialog.
        dismiss();
        if (cancelListener != null) {
            cancelListener.onClick(v);
        }
    }

    private void limitInputLength(EditText input, int maxLength) {
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Returns this for chaining after construction. The field is read when a response arrives, so
     * it can be set any time before then.
     */
    public RealNameDialog setResultListener(ResultListener listener) {
        this.resultListener = listener;
        return this;
    }

    /**
     * Has an effect only when the dialog was built with showQuickAuth true, because only the
     * quick-auth link leads to notifyCancel.
     */
    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}

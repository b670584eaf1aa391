/*
 * Builds a white rounded dialog in code, with a title, one partly highlighted line of decoded
 * text, and two buttons. The view tree and the AlertDialog are both created in the constructor, so
 * setCancelListener and show can be called in either order afterwards. The left button reports
 * cancellation to the listener and closes the dialog. The right button opens a decoded address in
 * a viewer and leaves the dialog up. Back and outside taps are disabled, so the left button is the
 * only way to close it and fire the listener.
 */
package com.dalmeria.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TipDialog {

    private Context context;
    private AlertDialog dialog;
    /**
     * Guards show and dismiss so that repeated calls do nothing. It changes only through those two
     * methods.
     */
    private boolean isShowing = false;

    /**
     * Fills the right button's background. Both buttons also pass it to createTextView, but each
     * replaces that text color right afterwards.
     */
    private int primaryColor = 0xFFDC5342;
    private int textColor = 0xFF333333;
    private int secondaryTextColor = 0xFF666666;

    public interface OnCancelListener {
        void onCancel();
    }

    private OnCancelListener cancelListener;

    public TipDialog(Context context) {
        this.context = context;
        createDialog();
    }

    private void createDialog() {
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // dpToPx at density 2.75: 24 dp gives 24*2.75+0.5 = 66.5, which truncates to 66 px.
        mainLayout.setPadding(dpToPx(24), dpToPx(24), dpToPx(24), dpToPx(16));

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dpToPx(8));
        mainLayout.setBackground(background);
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        mainLayout.setLayoutParams(mainParams);

        SpannableString titleSpannable = new SpannableString("温馨提示");
        TextView titleText = createTextView(titleSpannable, 18, true, textColor);
        titleText.setGravity(Gravity.CENTER);
        // The title is a fixed 300 dp wide, independent of the dialog width set below.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                dpToPx(300),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        titleParams.bottomMargin = dpToPx(16);
        mainLayout.addView(titleText, titleParams);

        SpannableStringBuilder contentSpannable = new SpannableStringBuilder();
        String content=DataUtils.base64Decode("6K+l5ri45oiP55Sx6Jmr6Jmr5Yqp5omLVVDkuLvnp7vmpI0=");
        contentSpannable.append(content);
        // Colors the characters at indexes 4 through 7 red, since the end index is exclusive. The
        // decoded text must be at least 8 characters long or setSpan throws.
        int hlStart = 4;
        int hlEnd = 8;
        contentSpannable.setSpan(
                new ForegroundColorSpan(0xFFFF0000),
                hlStart,
                hlEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        TextView contentText = createTextView(contentSpannable, 16, false, textColor);
        // Kept to one line and cut with an ending ellipsis if it is wider than the dialog.
        contentText.setSingleLine();
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        contentText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        contentParams.bottomMargin = dpToPx(8);
        mainLayout.addView(contentText, contentParams);

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(35)
        );
        buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonLayoutParams.topMargin = dpToPx(16);
        mainLayout.addView(buttonLayout, buttonLayoutParams);

        TextView cancelButton = createTextView(
                new SpannableString("知道了"),
                14,
                false,
                primaryColor
        );
        GradientDrawable cancelDrawable = new GradientDrawable();
        cancelDrawable.setColor(Color.parseColor("#E8E8E8"));
        // At density 2.75 this radius is 36 px, on a 35 dp row that is 96 px tall.
        cancelDrawable.setCornerRadius(dpToPx(13));
        cancelButton.setBackground(cancelDrawable);
        cancelButton.setTextColor(Color.parseColor("#999999"));
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss. If none was set, the button only closes the
                // dialog.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                dismiss();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        cancelParams.weight = 1.0f;
        buttonLayout.addView(cancelButton, cancelParams);

        // The target address and the button label are both Base64 text passed through
        // DataUtils.base64Decode, so a "httq" result gets its prefix rewritten there.
        String url=DataUtils.base64Decode("aHR0cHM6Ly93d3cuY2N6c2FwcC5jb20=");
        SpannableString confirmSpannable = new SpannableString(DataUtils.base64Decode("5Y676Jmr6Jmr5a6Y572R"));
        TextView confirmButton = createTextView(
                confirmSpannable,
                14,
                false,
                primaryColor
        );
        GradientDrawable confirmDrawable = new GradientDrawable();
        confirmDrawable.setColor(primaryColor);
        confirmDrawable.setCornerRadius(dpToPx(13));
        confirmButton.setBackground(confirmDrawable);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Opens the address with ACTION_VIEW from the constructor's context, and the
                // dialog stays open.
                context.startActivity(intent);
            }
        });
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Equal weights on zero widths split the row evenly between the two buttons, after the 15
        // dp gap.
        confirmParams.weight = 1.0f;
        confirmParams.leftMargin = dpToPx(15);
        buttonLayout.addView(confirmButton, confirmParams);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog_Alert);
        builder.setView(mainLayout);
        // Back and outside taps cannot close the dialog, so BaseActivity's game-start callback
        // waits on the left button.
        builder.setCancelable(false);
        dialog = builder.create();

        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background makes the rounded white GradientDrawable of
            // mainLayout the visible edge.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.requestFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.6f;
            // 80 percent of the screen width; a 1080 px wide screen gives 864 px, and the height
            // follows the content.
            lp.width = (int) (getScreenWidth() * 0.8);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    private TextView createTextView(Spannable spannable, int textSize, boolean isBold, int color) {
        TextView textView = new TextView(context);
        textView.setText(spannable);
        // The int size is read as scaled pixels.
        textView.setTextSize(textSize);
        textView.setTextColor(color);
        if (isBold) {
            Typeface typeface = textView.getTypeface();
            textView.setTypeface(typeface, Typeface.BOLD);
        }
        return textView;
    }

    private int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            @SuppressWarnings("deprecation")
            int width = wm.getDefaultDisplay().getWidth();
            return width;
        }
        // Fallback width when no WindowManager is returned.
        return 1080;
    }

    public void dismiss() {
        if (dialog != null && isShowing) {
            dialog.dismiss();
            isShowing = false;
        }
    }

    public void setCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void show() {
        if (dialog != null && !isShowing) {
            dialog.show();
            isShowing = true;
        }
    }
}

/*
 * Builds the SDK's text views and single-line input fields, with text sizes in sp and pixel sizes
 * taken from DimenUtil.
 */
package com.wh.authsdk;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

public class WidgetFactory {
    /**
     * A gravity of -1 leaves the TextView's default gravity.
     */
    public static TextView createTextView(Context context, String text, int color, int gravity, boolean bold, int sizeSp) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        if (gravity != -1) {
            textView.setGravity(gravity);
        }
        if (bold) {
            // Bold replaces the typeface with Typeface.DEFAULT_BOLD rather than a bold style of
            // the current family.
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return textView;
    }

    public static EditText createEditText(Context context, boolean landscape, String hint, int fillColor, int strokeColor, int radius) {
        EditText editText = new EditText(context);
        editText.setSingleLine();
        editText.setHint(hint);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        GradientDrawable background = DrawableUtil.createRoundBackground(fillColor, radius);
        // The 1 dp stroke and the padding use the given context's density rather than the cached
        // one, so they are correct even before DimenUtil.init.
        background.setStroke(DimenUtil.getInstance().dp(context, 1), strokeColor);
        editText.setBackground(background);
        // Padding is 6 dp in landscape and 10 dp otherwise. At density 2.0 that is 12 px or 20 px
        // on each side. The corner radius is passed in already in pixels.
        int padding = DimenUtil.getInstance().dp(context, landscape ? 6 : 10);
        editText.setPadding(padding, padding, padding, padding);
        return editText;
    }
}

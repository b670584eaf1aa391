/*
 * Base class for the SDK's dialogs. dismiss() closes the window and then calls DialogManager's
 * remove with this dialog. dismissSilently() closes it through Dialog.dismiss() alone and skips
 * that removal.
 */
package com.wh.authsdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void dismissSilently() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        DialogManager.getInstance().remove(this);
    }
}

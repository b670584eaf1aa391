/*
 * Each show method builds its dialog, shows it and appends it to the list for its activity. It
 * then records that dialog and its class as current. getCurrentDialog reports the current dialog
 * only to an activity whose list holds it. dismiss closes only the current dialog, dismissAll and
 * removeDialogs close silently and drop their lists, and remove takes one dialog out of every
 * list.
 */
package com.wh.authsdk;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the SDK's dialogs and tracks them per activity. The current dialog is the one shown last;
 * its class outlives its activity so that AuthSDK.resumeDlg can show the same kind again.
 */
public class DialogManager {
    private static volatile DialogManager mInstance;
    /**
     * The map holds each activity and its dialogs until removeDialogs or dismissAll drops them.
     */
    private final Map<Activity, List<BaseDialog>> mDialogs = new HashMap<>();
    private BaseDialog mCurrentDialog;
    private Class mCurrentDialogClass;

    public static DialogManager getInstance() {
        synchronized (DialogManager.class) {
            if (mInstance == null) {
                mInstance = new DialogManager();
            }
        }
        return mInstance;
    }

    public void showTipDialog(Activity activity, String message, TipDialog.ReminderListener listener) {
        show(activity, new TipDialog(activity, message).setListener(listener));
    }

    public void showRealNameDialog(Activity activity, boolean showQuickAuth, RealNameDialog.ResultListener listener, View.OnClickListener cancelListener) {
        RealNameDialog dialog = new RealNameDialog(activity, showQuickAuth).setResultListener(listener);
        dialog.setCancelListener(cancelListener);
        show(activity, dialog);
    }

    public void showQuickAuthDialog(Activity activity, String message, View.OnClickListener manualListener, View.OnClickListener quickListener) {
        QuickAuthDialog dialog = new QuickAuthDialog(activity, message);
        dialog.setManualAuthListener(manualListener);
        dialog.setQuickAuthListener(quickListener);
        show(activity, dialog);
    }

    public void showAntiAddiction(Activity activity, String message, AntiAddictionDialog.ExitListener listener) {
        show(activity, new AntiAddictionDialog(activity, message).setListener(listener));
    }

    private void show(Activity activity, BaseDialog dialog) {
        // The dialog is shown before it is recorded, so if show throws, nothing is added and the
        // current dialog is unchanged.
        dialog.show();
        List<BaseDialog> dialogs = mDialogs.get(activity);
        if (dialogs == null) {
            dialogs = new ArrayList<>();
            mDialogs.put(activity, dialogs);
        }
        dialogs.add(dialog);
        mCurrentDialog = dialog;
        mCurrentDialogClass = dialog.getClass();
    }

    public BaseDialog getCurrentDialog(Activity activity) {
        List<BaseDialog> dialogs = mDialogs.get(activity);
        // If a dialog was shown on the launcher and the game activity asks, the game's list does
        // not contain it, so the answer is null.
        return dialogs != null && dialogs.contains(mCurrentDialog) ? mCurrentDialog : null;
    }

    public Class getCurrentDialogClass() {
        return mCurrentDialogClass;
    }

    /**
     * Returns the first dialog in the activity's list whose class is exactly cls; subclasses do
     * not match.
     */
    public BaseDialog findDialog(Activity activity, Class cls) {
        List<BaseDialog> dialogs = mDialogs.get(activity);
        if (dialogs != null) {
            for (BaseDialog dialog : dialogs) {
                if (dialog.getClass() == cls) {
                    return dialog;
                }
            }
        }
        return null;
    }

    public void dismiss() {
        if (mCurrentDialog != null) {
            mCurrentDialog.dismiss();
        }
        // The current dialog and its class are cleared even when nothing was current.
        mCurrentDialog = null;
        mCurrentDialogClass = null;
    }

    public void dismissAll() {
        for (List<BaseDialog> dialogs : mDialogs.values()) {
            for (BaseDialog dialog : dialogs) {
                dialog.dismissSilently();
            }
        }
        // The lists are cleared only after every dialog in them has been dismissed silently.
        mDialogs.clear();
        mCurrentDialog = null;
        mCurrentDialogClass = null;
    }

    public void remove(BaseDialog dialog) {
        for (List<BaseDialog> dialogs : mDialogs.values()) {
            dialogs.remove(dialog);
        }
        // The current dialog and its class are cleared only when the removed dialog is the current
        // one.
        if (dialog == mCurrentDialog) {
            mCurrentDialog = null;
            mCurrentDialogClass = null;
        }
    }

    /**
     * Closes and forgets a destroyed activity's dialogs; the current dialog's class is kept.
     */
    public void removeDialogs(Activity activity) {
        List<BaseDialog> dialogs = mDialogs.remove(activity);
        if (dialogs == null) {
            return;
        }
        for (BaseDialog dialog : dialogs) {
            dialog.dismissSilently();
        }
        // The current dialog is cleared only if it belonged to this activity. A current dialog on
        // another activity stays current.
        if (dialogs.contains(mCurrentDialog)) {
            mCurrentDialog = null;
        }
    }
}

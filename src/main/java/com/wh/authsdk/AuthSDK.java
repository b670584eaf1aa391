/*
 * Drives the real-name and anti-addiction checks for the host app. init registers lifecycle
 * callbacks that track live activities. On each resume, unless the vs flag is set, a delayed task
 * either syncs once with the server and then runs check, or re-shows whichever dialog was lost.
 * check reads the stored auth result from preferences and picks the visitor tip, real-name,
 * quick-auth or teenager path. For minors, a remaining-time request starts a one-second Timer
 * countdown that ends in the time-over dialog, with dialog work posted to a main-looper Handler.
 */
package com.wh.authsdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AuthSDK {
    /**
     * Timer period in milliseconds; because mSurplusTime drops by one per tick, the countdown
     * treats it as seconds.
     */
    public static final long SECOND = 1000L;

    private static volatile AuthSDK mInstance;
    private Context mContext;
    private Handler mHandler;
    private Timer mTimer;
    /**
     * Remaining play time taken from RemainTimeInfo, decremented once per timer tick; read and
     * written only under this instance's lock.
     */
    private long mSurplusTime;
    /**
     * Activities in first-seen order, updated only from lifecycle callbacks; the last entry is
     * treated as the top activity that hosts dialogs.
     */
    private List<Activity> mActivityList = new ArrayList<>();
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;
    /**
     * True until the first sync task runs; after that, resumes only restore dialogs instead of
     * contacting the server again.
     */
    private boolean mNeedSync = true;
    /**
     * Set when sync schedules its task and never cleared, so the delayed sync work is posted at
     * most once per instance.
     */
    private boolean mReq = false;
    /**
     * Prevents a second Timer from starting; only cancelCountDown clears it.
     */
    private boolean mTimerRunning = false;

    /**
     * Cancels only a running countdown; a cancelled Timer cannot be rescheduled, which is why
     * startCountDown always creates a fresh one.
     */
    private synchronized void cancelCountDown() {
        if (mTimer != null && mTimerRunning) {
            mTimerRunning = false;
            mTimer.cancel();
        }
    }

    /**
     * With no stored result, the quick-auth dialog is offered when third-party auth is available
     * and returns a result, otherwise the visitor tip. An abnormal status leads to the real-name
     * dialog, and a normal minor to the play-time request. A normal adult gets no dialog.
     */
    private void check() {
        DialogManager.getInstance().dismiss();


        if (!needAuth()) {
            return;
        }

        VerifyResult verifyResult = VerifyResult.fromJson(AuthPreferences.getInstance().getDataAuth());
        if (verifyResult == null) {
            if (supportThirdAuth()) {
                // Synchronous query that may write the dacid preference, which the next line reads
                // back.
                ThirdPartyAuthQuery.queryAuthInfo();

                VerifyResult useThirdAuth = VerifyResult.fromJson(AuthPreferences.getInstance().getDacid());
                if (useThirdAuth != null) {
                    //use third auth
                    showUseThirdAuthTipDlg(useThirdAuth);
                    return;
                }
            }

            showAuthTipDlg();
            return;
        }

        if (!verifyResult.isStatusNormal()) {
            showAuthDlg();
            return;
        }

        if (!verifyResult.isAdult()) {
            //check remain game time, show game time over dialog if necessary
            checkTeenagerGameTime();
        }
    }

    /**
     * Null info is handled like time-up. Otherwise the countdown is seeded; if one is already
     * running, only mSurplusTime is replaced and the running timer keeps ticking from the new
     * value.
     */
    private synchronized void checkRemainTime(RemainTimeInfo remainTimeInfo) {
        if (remainTimeInfo == null || remainTimeInfo.isTimeUp()) {
            showTeenagerTimeOverDlg();
        } else {
            mSurplusTime = remainTimeInfo.getRemainTime();
            startCountDown();
        }
    }

    /**
     * Returns null when no tracked activity remains; the dialog methods return early on null, or
     * exit the process in the time-over case.
     */
    private Activity getTopActivity() {
        AuthLogger.log("AuthSDK", mActivityList);

        if (mActivityList.isEmpty()) {
            return null;
        }
        return mActivityList.get(mActivityList.size() - 1);
    }

    public static AuthSDK getInstance() {
        synchronized (AuthSDK.class) {
            if (mInstance == null) {
                mInstance = new AuthSDK();
            }
        }
        return mInstance;
    }


    /**
     * Uses the top activity's package manager; any exception, including one from a null top
     * activity, reports the package as not installed.
     */
    private boolean isInstall(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            getTopActivity().getPackageManager().getPackageInfo(pkg, 0);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Auth is skipped only when the stored flag equals KEY_NO_NEED_AUTH exactly; null or any other
     * value means auth is required.
     */
    private boolean needAuth() {
        String json = AuthPreferences.getInstance().getGameNeedAuth();
        boolean noAuth = json != null && TextUtils.equals(json, VerifyResult.KEY_NO_NEED_AUTH);
        return !noAuth;
    }

    /**
     * Posts to the main handler after 600 ms; the first run syncs with the server, and later runs
     * restore dialogs.
     */
    private void onResume(final Activity activity) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (mNeedSync) {
                    sync();
                } else {
                    resumeDlg();
                }
            }
        };
        HandlerUtils.postDelayed(mHandler, task, 600L);
    }

    /**
     * Accepts the third-party result by storing it as the app's own auth data, so later checks
     * treat the user as verified, then runs the play-time check for minors.
     */
    private void onUseThird(Context ctx, VerifyResult r) {
        DialogManager.getInstance().dismiss();
        ToastUtil.showShortToast(ctx, SdkConfig.DISPLAY_NAME + "快速认证成功，正在开始游戏~");
        AuthPreferences.getInstance().setDataAuth(r.toJson());

        if (!r.isAdult()) {
            //check remain game time, show game time over dialog if necessary
            checkTeenagerGameTime();
        }
    }

    /**
     * Re-shows the dialog type DialogManager last recorded when its instance on the top activity
     * is missing or hidden. Quick-auth falls back to the real-name dialog without the third-party
     * option when no third-party result is stored.
     */
    private void resumeDlg() {
        Class cls = DialogManager.getInstance().getCurrentDialogClass();
        if (cls == null) {
            return;
        }
        Dialog dlg = DialogManager.getInstance().findDialog(getTopActivity(), cls);
        if (dlg == null || !dlg.isShowing()) {
            DialogManager.getInstance().dismiss();
            if (cls == RealNameDialog.class) {
                showAuthDlg();
            } else if (cls == TipDialog.class) {
                showAuthTipDlg();
            } else if (cls == AntiAddictionDialog.class) {
                showTeenagerTimeOverDlg();
            } else if (cls == QuickAuthDialog.class) {
                final VerifyResult verifyResult = VerifyResult.fromJson(AuthPreferences.getInstance().getDacid());
                if (verifyResult != null) {
                    showUseThirdAuthTipDlg(verifyResult);
                } else {
                    showAuthDlg(null);
                }

            }
        }
    }

    /**
     * With no activity to host the notice, the process exits immediately. A non-empty stored
     * teenager notice replaces the built-in text, and the dialog's exit action also ends the
     * process.
     */
    private void showTeenagerTimeOverDlg() {
        Activity ctx = getTopActivity();
        if (ctx == null || ctx.isFinishing()) {
            System.exit(-1);
            return;
        }
        String message = AuthPreferences.getInstance().getTeenagerNotice();
        if (TextUtils.isEmpty(message)) {
            message = "根据未成年人防沉迷保护法，您今日不允许进行登陆，您可在周五，周六，周日及节假日20:00-21:00进行游戏。";
        }
        DialogManager.getInstance().showAntiAddiction(ctx, message, new AntiAddictionDialog.ExitListener() {
            @Override
            public void onExit() {
                System.exit(-1);
            }
        });
    }

    /**
     * The third-party option appears only when support is detected and a stored third-party result
     * parses.
     */
    private void showAuthDlg() {
        VerifyResult verifyResult = null;
        if (supportThirdAuth()) {
            verifyResult = VerifyResult.fromJson(AuthPreferences.getInstance().getDacid());
        }
        showAuthDlg(verifyResult);
    }

    /**
     * The boolean given to the dialog enables the quick-auth option, whose click handler uses the
     * captured verifyResult.
     */
    private void showAuthDlg(final VerifyResult verifyResult) {
        final Activity ctx = getTopActivity();
        if (ctx == null || ctx.isFinishing()) {
            return;
        }
        DialogManager.getInstance().showRealNameDialog(ctx, verifyResult != null, new RealNameDialog.ResultListener() {
            @Override
            public void onResult(boolean adult) {
                DialogManager.getInstance().dismiss();
                // Adults need nothing more; minors go through the server play-time check.
                if (!adult) {
                    checkTeenagerGameTime();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUseThird(ctx, verifyResult);
            }
        });
    }

    /**
     * A non-empty visitor notice from preferences replaces the default text. Exit ends the
     * process, and the auth action opens the real-name dialog.
     */
    private void showAuthTipDlg() {
        Activity ctx = getTopActivity();
        if (ctx == null || ctx.isFinishing()) {
            return;
        }
        String message = AuthPreferences.getInstance().getVisitorNotice();
        if (TextUtils.isEmpty(message)) {
            message = "游客（未实名用户）请完成实名认证才可游戏。";
        }

        DialogManager.getInstance().showTipDialog(ctx, message, new TipDialog.ReminderListener() {
            @Override
            public void onExit() {
                System.exit(-1);
            }

            @Override
            public void onRealNameAuth() {
                showAuthDlg();
            }
        });
    }

    /**
     * Uses the same gating as check but never shows auth dialogs: it returns silently when auth is
     * not needed or nothing is stored.
     */
    private void showTeenagerGameTimeByAuthForNotAdult() {
        if (!needAuth()) {
            return;
        }

        VerifyResult verifyResult = VerifyResult.fromJson(AuthPreferences.getInstance().getDataAuth());
        if (verifyResult == null) {
            return;
        }

        if (verifyResult.isStatusNormal() && !verifyResult.isAdult()) {
            checkTeenagerGameTime();
        }
    }

    private void showUseThirdAuthTipDlg(final VerifyResult verifyResult) {
        final Activity ctx = getTopActivity();
        if (ctx == null || ctx.isFinishing()) {
            return;
        }

        String appName = SdkConfig.DISPLAY_NAME;
        // With an empty display name, the second %s becomes empty and the clause naming the app is
        // dropped from the sentence.
        String tail = TextUtils.isEmpty(appName) ? "" : "已经在" + appName;

        // The first button falls back to manual real-name entry with the same result still
        // offered; the second accepts the third-party result.
        DialogManager.getInstance().showQuickAuthDialog(ctx, String.format("游客（未实名用户）请完成实名认证才可游戏。\n当前游戏已接入%s快速认证服务。" +
                "如果您%s通过了国家网络防沉迷实名认证系统的真实认证，此服务可帮助您:", appName, tail),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAuthDlg(verifyResult);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUseThird(ctx, verifyResult);
                    }
                });
    }

    /**
     * Starts at most one Timer. The first tick fires at once (delay 0). For example, a remaining
     * time of 3 goes 3→2→1→0 and posts the time-over dialog on the third tick, about two seconds
     * after start.
     */
    private synchronized void startCountDown() {
        if (mTimerRunning) {
            return;
        }
        mTimerRunning = true;
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Locks the same monitor as checkRemainTime and cancelCountDown, so a refreshed
                // mSurplusTime cannot interleave with a decrement.
                synchronized (AuthSDK.this) {
                    mSurplusTime -= 1;
                    if (mSurplusTime < 1) {
                        // The dialog is shown on the main thread, while cancelCountDown runs on
                        // the Timer thread, which Timer permits from inside a task.
                        HandlerUtils.post(mHandler, new Runnable() {
                            @Override
                            public void run() {
                                showTeenagerTimeOverDlg();
                            }
                        });
                        cancelCountDown();
                    }
                }
            }
        };
        mTimer.schedule(timerTask, 0, SECOND);
    }

    /**
     * Requires both the stored opt-in flag and the configured package being installed.
     */
    private boolean supportThirdAuth() {
        return AuthPreferences.getInstance().isUseThird() && isInstall(AuthPreferences.getInstance().getFramePkg());
    }

    /**
     * Returns when the top activity already shows a dialog; the empty catch covers a null activity
     * or dialog. Otherwise it posts once, guarded by mReq, after 500 ms. Normal-status adults only
     * clear mNeedSync; everyone else triggers a config refresh followed by check.
     */
    private void sync() {
        try {
            Dialog dialog = DialogManager.getInstance().getCurrentDialog(getTopActivity());
            AuthLogger.log("AuthSDK", dialog);
            if (dialog.isShowing()) {
                return;
            }
        } catch (Exception ex) {

        }
        if (mReq) {
            return;
        }
        mReq = true;
        HandlerUtils.postDelayed(mHandler, new Runnable() {
            @Override
            public void run() {
                VerifyResult verifyResult = VerifyResult.fromJson(AuthPreferences.getInstance().getDataAuth());
                if (verifyResult == null || !verifyResult.isStatusNormal() || !verifyResult.isAdult()) {
                    mNeedSync = false;
                    syncGameAuthInfo();
                } else {
                    mNeedSync = false;
                }
            }
        }, 500L);
    }

    /**
     * Both outcomes continue to check, so a network error still enforces auth from whatever is
     * stored locally, after toasting the error message.
     */
    private void syncGameAuthInfo() {
        ApiRequest request = new PackageConfigRequest(mContext);
        request.setCallback(new ApiRequest.Callback() {
            @Override
            public void onError(int code, String message) {
                ToastUtil.showShortToast(mContext, message);
                check();
            }

            @Override
            public void onSuccess(Object obj) {
                check();
            }
        });
        request.execute();
    }

    /**
     * Any request error is treated as time-up and shows the exiting notice; on success the
     * remaining time goes to the countdown.
     */
    public void checkTeenagerGameTime() {
        ApiRequest request = new PlayGameRequest(mContext);
        request.setCallback(new ApiRequest.Callback() {
            @Override
            public void onError(int code, String message) {
                showTeenagerTimeOverDlg();
            }

            @Override
            public void onSuccess(Object obj) {
                // The cast assumes PlayGameRequest delivers a RemainTimeInfo.
                checkRemainTime((RemainTimeInfo) obj);
            }
        });
        request.execute();
    }

    /**
     * Falls back to the context given to init when no activity is tracked; ThirdPartyAuthQuery
     * uses this for its package manager and content resolver calls.
     */
    public Context getCurrentContext() {
        Context ctx = getTopActivity();
        return ctx == null ? mContext : ctx;
    }

    /**
     * Must run before any check. It creates the main-looper handler that every posted task uses,
     * and HandlerUtils drops posts while that handler is null.
     */
    public void init(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Both create and resume add the activity only if it is absent, so the list holds
                // no duplicates.
                if (!mActivityList.contains(activity)) {
                    mActivityList.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (!mActivityList.contains(activity)) {
                    mActivityList.add(activity);
                }
                // With the vs flag set, activities are still tracked but no auth work is
                // scheduled.
                if (AuthApplication.getIns().isVs()) {
                    return;
                }
                onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            // Removing the activity and its dialogs keeps getTopActivity from returning a
            // destroyed activity.
            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivityList.remove(activity);
                DialogManager.getInstance().removeDialogs(activity);
            }
        };
        // Callbacks are registered only when the application context is an Application; otherwise
        // the activity list stays empty and no dialog can be shown.
        if (context.getApplicationContext() instanceof Application) {
            Application app = (Application) context.getApplicationContext();
            app.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }
    }
}

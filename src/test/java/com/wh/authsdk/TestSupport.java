package com.wh.authsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.time.Instant;
import java.util.function.BooleanSupplier;

/**
 * Helpers for tests that run the SDK and the launcher inside the example game.
 */
public final class TestSupport {

    /**
     * The SDK's singletons outlive a test in Robolectric's sandbox; each test's Application
     * attaches a fresh set after this.
     */
    public static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{AuthApplication.class, AuthSDK.class, AuthPreferences.class, DialogManager.class, DimenUtil.class}) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == c) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Sets the app-op that Environment.isExternalStorageManager reads for the app of that context.
     */
    public static void allFilesAccess(Context context, int mode) {
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                context.getApplicationInfo().uid, context.getPackageName(), mode);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds, while worker threads answer. Real time is
     * read through java.time, since Robolectric gives System's clock the looper's virtual time.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = Instant.now().toEpochMilli() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (Instant.now().toEpochMilli() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The TextView (or EditText, by its hint) showing that text, or null.
     */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (text.equals(String.valueOf(textView.getText())) || text.equals(String.valueOf(textView.getHint()))) {
                return textView;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView findText(Dialog dialog, String text) {
        return findText(dialog.getWindow().getDecorView(), text);
    }

    public static void click(Dialog dialog, String text) {
        findText(dialog, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

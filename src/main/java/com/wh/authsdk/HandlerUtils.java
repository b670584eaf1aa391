/*
 * Null-tolerant wrappers over an Android Handler: each post, send or remove call does nothing when
 * the handler is null, and the zero-delay forms delegate to the delayed ones. As a result, calls
 * made before AuthSDK.init creates its handler are dropped rather than failing.
 */
package com.wh.authsdk;

import android.os.Handler;
import android.os.Message;

public class HandlerUtils {
    /**
     * Builds a new Message rather than taking one from the pool; nothing is sent here.
     */
    public static final Message obtainMessage(int what, int arg1, int arg2) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        return message;
    }

    public static final void post(Handler handler, Runnable runnable) {
        postDelayed(handler, runnable, 0L);
    }

    public static final void postDelayed(Handler handler, Runnable runnable, long delay) {
        if (handler != null) {
            handler.postDelayed(runnable, delay);
        }
    }

    public static final void removeCallback(Handler handler, Runnable runnable) {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * A null token removes every pending callback and message on this handler.
     */
    public static final void removeAllCallbacks(Handler handler) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public static final void removeMessages(Handler handler, int what) {
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    public static final void sendEmptyMessage(Handler handler, int what) {
        sendEmptyMessageDelayed(handler, what, 0L);
    }

    public static final void sendEmptyMessageDelayed(Handler handler, int what, long delay) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delay);
        }
    }

    public static final void sendMessageDelayed(Handler handler, Message message, long delay) {
        if (handler != null) {
            handler.sendMessageDelayed(message, delay);
        }
    }
}

/*
 * Subclasses supply the path and turn the answer's data into a result. execute builds a body
 * holding pkg and lets fillBody add fields. It posts the body on a new thread and hands either the
 * parsed result or an error to the callback on the main looper.
 */
package com.wh.authsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One call to the auth server: a JSON body is POSTed to SdkConfig.SERVER_URL plus getPath() on a
 * worker thread, and the answer {"code":0,"msg":"...","data":{...}} comes back on the main thread.
 */
public abstract class ApiRequest {

    public interface Callback {
        void onError(int code, String message);

        void onSuccess(Object obj);
    }

    protected final Context mContext;
    /**
     * The handler is bound to the main looper when the request is constructed, so callbacks run on
     * the main thread whichever thread calls execute.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The callback is read only when the posted runnable runs. If it is still null then, the
     * result or error is dropped.
     */
    private Callback mCallback;

    public ApiRequest(Context context) {
        mContext = context;
    }

    protected abstract String getPath();

    /**
     * Adds the request's own fields to a body that already holds the game's package.
     */
    protected void fillBody(JSONObject body) throws Exception {
    }

    /**
     * Turns the answer's data into what onSuccess receives; runs on the worker thread.
     */
    protected abstract Object parseData(JSONObject data) throws Exception;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("pkg", mContext.getPackageName());
                    fillBody(body);
                    JSONObject answer = new JSONObject(post(body.toString()));
                    // A missing code counts as -1. For example, {"msg":"x"} produces onError(-1,
                    // "x").
                    int code = answer.optInt("code", -1);
                    if (code != 0) {
                        deliverError(code, answer.optString("msg"));
                        return;
                    }
                    // optJSONObject gives null when data is absent or not an object, and that null
                    // is passed to parseData. Any exception thrown there lands in the catch below.
                    final Object result = parseData(answer.optJSONObject("data"));
                    HandlerUtils.post(mHandler, new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null) {
                                mCallback.onSuccess(result);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Every failure ends here with code -1 and the fixed message. This covers a
                    // non-JSON reply, and an HTTP status of 400 or above, for which getInputStream
                    // throws.
                    AuthLogger.log("AuthSDK", e);
                    deliverError(-1, "网络异常，请稍后重试");
                }
            }
        }).start();
    }

    private void deliverError(final int code, final String message) {
        HandlerUtils.post(mHandler, new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onError(code, message);
                }
            }
        });
    }

    /**
     * Connect and read each time out after 10 seconds. The body is sent as UTF-8, and the whole
     * reply is read into memory before decoding. disconnect runs in finally even when a step
     * throws.
     */
    private String post(String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SdkConfig.SERVER_URL + getPath()).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                answer.write(buffer, 0, len);
            }
            in.close();
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}

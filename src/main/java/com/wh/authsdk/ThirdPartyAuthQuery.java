/*
 * Reads a real-name result from another installed app through its content provider and caches it
 * in preferences as the dacid JSON. queryAuthInfo first checks the provider app's version code,
 * then queries a content URI whose authority is the configured package. On a null cursor, it
 * launches that app with a VIEW intent, waits one second and retries. Path and column names are
 * decoded at run time by XorCodec.
 */
package com.wh.authsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.ByteArrayInputStream;

public class ThirdPartyAuthQuery {

    /**
     * Only versions strictly greater than this code are queried.
     */
    private final static int MIN_VERSION_CODE = 2024041718;

    /**
     * Any exception while reading the column yields -1, which the caller treats as not set.
     */
    @SuppressLint("Range")
    private static final int getIntColumn(Cursor cursor, String name) {
        int value = -1;
        try {
            int columnIndex = cursor.getColumnIndex(name);
            value = cursor.getInt(columnIndex);
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Any exception while reading the column yields null.
     */
    @SuppressLint("Range")
    private static final String getStringColumn(Cursor cursor, String name) {
        String value = null;
        try {
            int columnIndex = cursor.getColumnIndex(name);
            value = cursor.getString(columnIndex);
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * False when the package is missing or its version code does not exceed MIN_VERSION_CODE.
     */
    private static boolean isVersionAboveMinimum(Context packContext, String pack) {
        boolean support = false;
        try {
            int versionCode = packContext.getPackageManager().getPackageInfo(pack, 0).versionCode;
            if (versionCode > MIN_VERSION_CODE) {
                support = true;
            }
        } catch (Exception e) {

        }
        return support;
    }

    public static void queryAuthInfo() {
        final String pack = AuthPreferences.getInstance().getFramePkg();
        Context context = AuthSDK.getInstance().getCurrentContext();
        // Stops early if the provider app is absent or too old, leaving any previously stored
        // result in place.
        if (!isVersionAboveMinimum(context, pack)) {
            return;
        }

        try {
            Uri authUri = new Uri.Builder().scheme("content").authority(pack).path(XorCodec.decodeStream(new ByteArrayInputStream("agpvkdkacvkml".getBytes()))).build();

            Cursor cursor = context.getContentResolver().query(authUri, null, null, null, null);
            if (cursor == null) {//内容提供者不可用，启动对应应用后重试
                AuthLogger.log("AuthSDK", "process not exist");
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(XorCodec.decodeStream(new ByteArrayInputStream("ecogjgnrgp8--kltmig]mln{".getBytes())));
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage(pack);
                    context.startActivity(intent);
                    // Blocks the calling thread for one second so the launched app can publish its
                    // provider before the retry.
                    Thread.sleep(1000);
                    cursor = context.getContentResolver().query(authUri, null, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only the first row is read, and nothing is stored unless its state column equals 1.
            if (cursor.moveToFirst()) {
                int state = getIntColumn(cursor, XorCodec.decodeStream(new ByteArrayInputStream("kq]cwvj".getBytes())));
                if (state == 1) {
                    int adultFlag = getIntColumn(cursor, XorCodec.decodeStream(new ByteArrayInputStream("cwvj]qvcvwq".getBytes())));
                    String birthday = getStringColumn(cursor, XorCodec.decodeStream(new ByteArrayInputStream("`kpvjfc{".getBytes())));

                    // Adult only when the flag column is exactly 1, so a missing flag (-1) counts
                    // as a minor; dashes are stripped from the birthday, and a null birthday
                    // becomes empty.
                    VerifyResult verifyResult = new VerifyResult(adultFlag == 1, birthday == null ? "" : birthday.replaceAll("-", ""));
                    // This is the value check reads back right after queryAuthInfo returns.
                    AuthPreferences.getInstance().setDacid(verifyResult.toJson());
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

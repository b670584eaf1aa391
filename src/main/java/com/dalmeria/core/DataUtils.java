/*
 * Static helpers for the launcher: check for an asset by opening it, read and set a saved
 * extraction flag, and decode Base64 text for the tip dialog.
 */
package com.dalmeria.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;

public class DataUtils {
    public static boolean isAssetFileExists(Context context, String fileName) {
        try {
            // Opening the asset is the existence test. The stream is closed at once, and any
            // IOException, including a missing file, gives false.
            InputStream stream = context.getAssets().open(fileName);
            stream.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isGameResourcesExtracted(Context context) {
        String KEY_PREFIX = "yq";
        // Both flag methods must build the same preferences name and key. The flag defaults to
        // false, and nothing here ever clears it.
        SharedPreferences prefs = context.getSharedPreferences(KEY_PREFIX + "qsdata", Context.MODE_PRIVATE);
        return prefs.getBoolean("game_resources_extracted", false);
    }

    public static void setGameResourcesExtracted(Context context) {
        String KEY_PREFIX = "yq";
        SharedPreferences prefs = context.getSharedPreferences(KEY_PREFIX + "qsdata", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the flag is stored before this returns.
        prefs.edit().putBoolean("game_resources_extracted", true).commit();
    }

    public static String base64Decode(String src) {
        byte[] data = Base64.decode(src, Base64.DEFAULT);
        // The decoded bytes are turned into text with the platform default charset.
        String result = new String(data);
        // A "httq" prefix marks a disguised address: the first five characters are replaced by "http://"
        if (result.startsWith("httq")) {
            result = "http://" + result.substring(5);
        }
        return result;
    }
}

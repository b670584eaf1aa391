/*
 * Stand-in for the frame app's content provider. It answers any query with one row: the state, the
 * adult flag and a birthday (yyyy-MM-dd) that its caller gives it. Its columns carry the names that
 * ThirdPartyAuthQuery asks for, as they reach it through XorCodec's pass-through.
 */
package com.example.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class FrameAuthProvider extends ContentProvider {
    private static Object[] answer = {1, 1, "1990-03-07"};

    public static void answer(int state, int adult, String birthday) {
        answer = new Object[]{state, adult, birthday};
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"kq]cwvj", "cwvj]qvcvwq", "`kpvjfc{"});
        cursor.addRow(answer);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

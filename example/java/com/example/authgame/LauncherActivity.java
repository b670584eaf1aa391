package com.example.authgame;

import android.content.Intent;

import com.dalmeria.core.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The example game's launcher: storage access is checked, game.zip from the assets is extracted
 * into the files folder, and the game activity is opened.
 */
public class LauncherActivity extends BaseActivity {
    @Override
    public boolean needCheckPermission() {
        return true;
    }

    @Override
    public void doStartGame() {
        startActivity(new Intent(this, GameActivity.class));
    }

    @Override
    public void doUnzip() {
        try (ZipInputStream zip = new ZipInputStream(getAssets().open("game.zip"))) {
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                try (OutputStream out = new FileOutputStream(new File(getFilesDir(), entry.getName()))) {
                    int len;
                    while ((len = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

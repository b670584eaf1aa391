/*
 * Shows a single TextView holding a fixed line as its whole content view, which the example run
 * prints as the game screen.
 */
package com.example.authgame;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The example game itself: one line of text.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Example game running");
        setContentView(text);
    }
}

/*
 * Drives one scripted first launch of the example game on Robolectric, answering every prompt as a
 * player would. The launcher starts with all-files access not yet granted. The settings request it
 * raises is answered by granting access and returning RESULT_OK. The extraction prompt and the tip
 * that follows are both accepted. The game activity is then built from the intent the launcher
 * started, and the test waits for the SDK to show a dialog on it. Each screen's visible text is
 * printed through show, which walks the view tree with collect.
 */
package com.example.authgame;

import static com.wh.authsdk.TestSupport.allFilesAccess;
import static com.wh.authsdk.TestSupport.findText;
import static com.wh.authsdk.TestSupport.idle;
import static com.wh.authsdk.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.stubs.AuthServer;
import com.wh.authsdk.DialogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the example game on Robolectric against the stand-in server, as a player who
 * accepts every prompt, and prints what the screen shows. Run with mvn -q test -Dtest=ExampleRun.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void play() throws Exception {
        // The server is created before anything else so that the finally block can stop it even
        // when a later step throws.
        AuthServer server = new AuthServer(AuthServer.loadSettings());
        try {
            ShadowEnvironment.addExternalDir("sdcard");
            ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class);
            // get() returns the activity before setup() drives create, start and resume, so the
            // access mode is in place before any lifecycle callback runs.
            LauncherActivity activity = launcher.get();
            // A new device: all-files access is not granted yet.
            allFilesAccess(activity, AppOpsManager.MODE_DEFAULT);
            launcher.setup();
            show("Launch screen", activity.getWindow().getDecorView());

            idle(1000);
            // getNextStartedActivityForResult gives null when no activity was started for a
            // result, and the use of settings.intent on the next line would then throw
            // NullPointerException.
            ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
            System.out.println("== Settings screen asked for: " + settings.intent.getAction() + " (request " + settings.requestCode + "); the player grants all-files access");
            // Access is switched to MODE_ALLOWED before the result is delivered, so the code
            // handling the result already sees it granted.
            allFilesAccess(activity, AppOpsManager.MODE_ALLOWED);
            shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
            show("Launch screen", activity.getWindow().getDecorView());

            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            show("Extraction prompt", prompt.getWindow().getDecorView());
            System.out.println("== The player presses 解压");
            findText(prompt, "解压").performClick();

            // The printed flag is true only when a dialog other than the prompt became the latest
            // one and is still showing.
            AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("== The launcher's tip shows: " + (tip != prompt && tip.isShowing()) + "; the player presses its left button");
            findText(tip, "知道了").performClick();

            // The game is built from the intent the launcher started. The launcher is then paused,
            // stopped and destroyed, as it would be after a real finish.
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            launcher.pause().stop().destroy();
            show("Game", game.get().getWindow().getDecorView());

            idle(1100);
            // getCurrentDialog returns null until the dialog shown last belongs to the game
            // activity's own list, so this waits for an SDK dialog on the game itself.
            waitFor(() -> DialogManager.getInstance().getCurrentDialog(game.get()) != null);
            Dialog sdkPrompt = DialogManager.getInstance().getCurrentDialog(game.get());
            show("SDK prompt (" + sdkPrompt.getClass().getSimpleName() + ")", sdkPrompt.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /**
     * Continuation lines of multi-line text get the same three-space indent, so each text stays
     * under its heading.
     */
    private static void show(String title, View root) {
        List<String> lines = new ArrayList<>();
        collect(root, lines);
        System.out.println("== " + title + ":");
        for (String line : lines) {
            System.out.println("   " + line.replace("\n", "\n   "));
        }
    }

    private static void collect(View view, List<String> lines) {
        // The walk is depth first, parents before children. Buttons are TextViews and are
        // collected too. Views inside a hidden parent fail isShown, so a hidden subtree adds
        // nothing even though it is still visited.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }
}

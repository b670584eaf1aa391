/*
 * Drives LauncherActivity under Robolectric through its storage-access gate, the one-time
 * extraction prompt and the tip dialog that follows it. Each test sets the all-files-access app-op
 * or the runtime permission through TestSupport before the activity is built, then advances the
 * main looper with idle or waitFor so delayed steps run. setUp turns the SDK's own prompts off and
 * registers an external directory, and tearDown clears the SDK singletons so the next test's
 * Application attaches fresh ones. Assertions read the decor view's text views, the shadow's queue
 * of started activities and the shadow dialog lists.
 */
package com.dalmeria.core;

import static com.wh.authsdk.TestSupport.allFilesAccess;
import static com.wh.authsdk.TestSupport.click;
import static com.wh.authsdk.TestSupport.findText;
import static com.wh.authsdk.TestSupport.idle;
import static com.wh.authsdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.example.authgame.GameActivity;
import com.example.authgame.LauncherActivity;
import com.wh.authsdk.AuthApplication;
import com.wh.authsdk.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * findText compares these exactly against a TextView's text or hint, so any change to the
     * launcher's wording must be copied here.
     */
    private static final String NOTICE = "健康游戏忠告\n\n抵制不良游戏，拒绝盗版游戏。\n注意自我保护，谨防受骗上当。\n适度游戏益脑，沉迷游戏伤身。\n合理安排时间，享受健康生活。";
    private static final String PROGRESS = "正在释放游戏文件，请耐心等待...";
    /**
     * Robolectric's application for the running test; its package name builds the expected
     * settings URI.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The SDK's own prompts are left out of the launcher's screens.
        AuthApplication.setVS(true);
        // Done in setUp so that every test's activity is built after the directory is registered.
        ShadowEnvironment.addExternalDir("sdcard");
    }

    @After
    public void tearDown() throws Exception {
        // Without this, the SDK's static instances from one test would carry into the next test
        // run in the same sandbox.
        TestSupport.resetSingletons();
    }

    private LauncherActivity launch() {
        // setup() runs the activity through create, start, resume and visible; the idle that
        // follows lets posted work due within one second of looper time run.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle(1000);
        return activity;
    }

    @Test
    public void noticeThenSettingsScreenUntilAccessIsHeld() {
        // MODE_IGNORED makes the all-files check fail, so the launcher has to ask for access.
        allFilesAccess(app, AppOpsManager.MODE_IGNORED);
        // Built without launch() so the notice can be checked before the looper moves on.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(findText(root, NOTICE).isShown());
        assertFalse(findText(root, PROGRESS).isShown());

        // One second of looper time lets the launcher leave the notice and start the settings
        // screen.
        idle(1000);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1577, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.intent.getAction());
        // The settings screen must target this app through a package: URI.
        assertEquals("package:" + app.getPackageName(), request.intent.getDataString());

        // Access is granted before the result is delivered, so the check on return finds it held
        // and the progress text replaces the notice.
        allFilesAccess(app, AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertFalse(findText(root, NOTICE).isShown());
        assertTrue(findText(root, PROGRESS).isShown());
    }

    @Test
    public void noSettingsScreenOrALastingDenialStillLeadsOn() {
        allFilesAccess(app, AppOpsManager.MODE_IGNORED);
        // With checkActivities(true), Robolectric throws when no activity resolves an intent, so
        // the settings screen cannot open; the launcher is expected to go on to extraction anyway.
        shadowOf((Application) app).checkActivities(true);
        View root = launch().getWindow().getDecorView();
        assertTrue(findText(root, PROGRESS).isShown());

        // Before API 30 the runtime request is used. Once it is turned off for good, the system
        // answers each request at once with no dialog, and the app's settings page opens instead.
        int sdk = Build.VERSION.SDK_INT;
        // Forces the pre-API-30 path; the finally block restores it because SDK_INT is a static
        // field that later tests read.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            // Activities resolve again, so both the permission request and the details page can be
            // started.
            shadowOf((Application) app).checkActivities(false);
            LauncherActivity activity = launch();
            ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(1199, asked.requestCode);
            // The result arrives while WRITE_EXTERNAL_STORAGE is still not granted, which imitates
            // the instant denial and is expected to open the app's details page.
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
            ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
            // Granted before the details page returns, so the check on return succeeds and
            // extraction starts.
            shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
            assertTrue(findText(activity.getWindow().getDecorView(), PROGRESS).isShown());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void firstLaunchPromptsAndLaterLaunchesExtractAtOnce() throws Exception {
        allFilesAccess(app, AppOpsManager.MODE_ALLOWED);
        // Extraction writes this file into the app's files directory; its presence shows that the
        // resources were unpacked.
        File game = new File(app.getFilesDir(), "game.txt");
        launch();
        // On a first launch with access held, a prompt offers exit and extract, and nothing is
        // written until the user chooses.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(findText(prompt, "退出"));
        assertFalse(game.exists());
        // click idles the looper, so the extraction and its stored flag are expected to be done
        // within that pass.
        click(prompt, "解压");
        assertFalse(prompt.isShowing());
        assertTrue(game.exists());
        assertTrue(DataUtils.isGameResourcesExtracted(app));

        // The file is deleted but the stored flag stays set, so the second launch must extract
        // again without asking, guided by the flag and not by the file.
        game.delete();
        // Dialogs are counted before the relaunch so that only new ones are compared.
        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        // waitFor polls in real time and idles the looper each round, until the file is back and
        // one more dialog has shown.
        waitFor(game::exists);
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
        // The one dialog shown now is the tip, not the prompt.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // The latest dialog has no extract button, so it is the tip and not the prompt.
        assertNull(findText(ShadowAlertDialog.getLatestAlertDialog(), "解压"));
    }

    @Test
    public void tipOpensTheViewerOrStartsTheGame() throws Exception {
        allFilesAccess(app, AppOpsManager.MODE_ALLOWED);
        // Marking extraction as done lets the launch skip the prompt and go straight to the tip.
        DataUtils.setGameResourcesExtracted(app);
        LauncherActivity activity = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();

        View left = findText(tip, "知道了");
        ((ViewGroup) left.getParent()).getChildAt(1).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(tip.isShowing());
        assertFalse(activity.isFinishing());

        // The first button starts GameActivity, finishes the launcher and dismisses the tip.
        left.performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(tip.isShowing());
    }
}

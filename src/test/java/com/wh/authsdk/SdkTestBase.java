package com.wh.authsdk;

import static com.wh.authsdk.TestSupport.idle;
import static com.wh.authsdk.TestSupport.waitFor;
import static org.junit.Assert.assertNull;

import com.example.authgame.GameActivity;
import com.example.stubs.AuthServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the SDK as the example game attaches it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected AuthServer server;
    protected GameActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new AuthServer(AuthServer.loadSettings());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        TestSupport.resetSingletons();
    }

    /**
     * Opens the game's activity and lets the SDK's resume delays pass.
     */
    protected ActivityController<GameActivity> launch() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        idle(1100);
        return controller;
    }

    /**
     * Opens the game's activity and waits for the SDK's first dialog.
     */
    protected BaseDialog launchUntilDialog() throws InterruptedException {
        launch();
        waitFor(() -> current() != null);
        return current();
    }

    /**
     * Opens the game's activity and checks, once the SDK has had time to answer, that no dialog
     * showed.
     */
    protected void launchExpectingNoPrompt() throws InterruptedException {
        launch();
        Thread.sleep(300);
        idle(1000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    protected BaseDialog current() {
        return DialogManager.getInstance().getCurrentDialog(activity);
    }
}

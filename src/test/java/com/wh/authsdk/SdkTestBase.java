package com.wh.authsdk;

import static com.wh.authsdk.TestSupport.idle;
import static com.wh.authsdk.TestSupport.waitFor;

import com.example.authgame.GameActivity;
import com.example.stubs.AuthServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

    protected BaseDialog current() {
        return DialogManager.getInstance().getCurrentDialog(activity);
    }
}

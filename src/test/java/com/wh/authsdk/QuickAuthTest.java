/*
 * Tests the quick-auth path, in which the SDK reads a verification answer from another installed
 * app's content provider. installFrameApp installs a package named by the server's framePkg
 * setting with a chosen version code, turns on useThird and registers FrameAuthProvider under that
 * package as authority, answering state 1, adult 1 and a 1990 birthday. The tests then expect
 * QuickAuthDialog for version 2024041719 and TipDialog for one less.
 */
package com.wh.authsdk;

import static com.wh.authsdk.TestSupport.click;
import static com.wh.authsdk.TestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.example.stubs.FrameAuthProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class QuickAuthTest extends SdkTestBase {

    private void installFrameApp(long versionCode) throws Exception {
        // framePkg is read from the server's settings, so the installed package is the one the SDK
        // is told to query.
        String pkg = server.settings.getString("framePkg");
        server.settings.put("useThird", true);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // The version code decides whether the SDK asks the frame app: 2024041719 is accepted and
        // 2024041718 is not, as the tests show.
        info.setLongVersionCode(versionCode);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        FrameAuthProvider.answer(1, 1, "1990-03-07");
        // The package name serves as authority, so the SDK's query to that package reaches
        // FrameAuthProvider.
        Robolectric.setupContentProvider(FrameAuthProvider.class, pkg);
    }

    @Test
    public void quickAuthStoresTheFrameAppsAnswer() throws Exception {
        installFrameApp(2024041719);
        BaseDialog dialog = launchUntilDialog();
        assertTrue(dialog instanceof QuickAuthDialog);
        click(dialog, "快速认证");
        assertEquals(SdkConfig.DISPLAY_NAME + "快速认证成功，正在开始游戏~", ShadowToast.getTextOfLatestToast());
        VerifyResult stored = VerifyResult.fromJson(AuthPreferences.getInstance().getDataAuth());
        assertTrue(stored.isStatusNormal() && stored.isAdult());
        // The provider's 1990-03-07 birthday is expected to be stored without dashes.
        assertTrue(AuthPreferences.getInstance().getDataAuth().contains("\"birthday\":\"19900307\""));
    }

    @Test
    public void manualAuthOpensTheFormWithItsQuickLink() throws Exception {
        installFrameApp(2024041719);
        click(launchUntilDialog(), "手动认证");
        assertTrue(current() instanceof RealNameDialog);
        // The form reached by manual auth still offers a link back to quick auth.
        assertNotNull(findText(current(), "快速认证>"));
    }

    @Test
    public void olderFrameAppIsNotAsked() throws Exception {
        installFrameApp(2024041718);
        assertTrue(launchUntilDialog() instanceof TipDialog);
    }
}

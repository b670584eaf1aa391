/*
 * Runs the SDK inside GameActivity against the test server and checks which dialog it shows for
 * each stored state, how its buttons move between dialogs and how the real-name form checks input
 * before any request. Each test builds on SdkTestBase, which starts the server, launches the
 * activity and reads the current dialog through DialogManager. The last test calls VerifyResult
 * directly to pin the adult cut-off at exactly 18 years.
 */
package com.wh.authsdk;

import static com.wh.authsdk.TestSupport.click;
import static com.wh.authsdk.TestSupport.findText;
import static com.wh.authsdk.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.example.authgame.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class SdkFlowTest extends SdkTestBase {

    @Test
    public void visitorGetsTheServersNoticeAndRealNameOpensTheForm() throws Exception {
        // With nothing stored, the first dialog is the visitor tip, carrying the notice text that
        // the server sent in its config.
        BaseDialog tip = launchUntilDialog();
        assertTrue(tip instanceof TipDialog);
        assertNotNull(findText(tip, server.settings.getString("visitorNotice")));

        click(tip, "实名认证");
        // The tip closing afterwards leaves the form as the current dialog.
        assertFalse(tip.isShowing());
        Dialog form = current();
        assertTrue(form instanceof RealNameDialog);
        assertTrue(form.isShowing());
        // The manager's record of the current class must agree with the dialog it returns.
        assertEquals(RealNameDialog.class, DialogManager.getInstance().getCurrentDialogClass());
    }

    @Test
    public void closeIconOnlyClosesThePromptWhenAuthMaySkip() throws Exception {
        // authSkip lets the tip be closed; its close icon is the second child of the title's
        // parent.
        server.settings.put("authSkip", true);
        BaseDialog tip = launchUntilDialog();
        ((ViewGroup) findText(tip, "温馨提示").getParent()).getChildAt(1).performClick();
        assertFalse(tip.isShowing());
        // After a skip, no other dialog takes the tip's place.
        assertNull(current());
    }

    @Test
    public void gameThatSetVsGetsNoPrompt() throws Exception {
        // setVS(true) turns all SDK prompts off, which the launcher tests also rely on.
        AuthApplication.setVS(true);
        launchExpectingNoPrompt();
    }

    @Test
    public void storedAdultVerificationShowsNothing() throws Exception {
        // A stored adult result with normal status leaves nothing to ask.
        AuthPreferences.getInstance().setDataAuth(new VerifyResult(true, "19900307").toJson());
        launchExpectingNoPrompt();
    }

    @Test
    public void storedRestrictedVerificationOpensTheForm() throws Exception {
        // Status 2 with an adult result still opens the form, so the status is checked as well as
        // the age.
        AuthPreferences.getInstance().setDataAuth("{\"authStatus\":\"auth_sucess_adult\",\"status\":2}");
        assertTrue(launchUntilDialog() instanceof RealNameDialog);
    }

    @Test
    public void promptShowsAgainOnTheNextActivity() throws Exception {
        ActivityController<GameActivity> first = launch();
        TestSupport.waitFor(() -> current() != null);
        Dialog tip = current();

        // The second activity is created before the first is destroyed, so the prompt has to move
        // to it rather than vanish.
        ActivityController<GameActivity> second = Robolectric.buildActivity(GameActivity.class).setup();
        first.pause().stop().destroy();
        assertFalse(tip.isShowing());
        // 600 ms of looper time lets the SDK's delayed re-show run on the new activity.
        idle(600);
        Dialog again = DialogManager.getInstance().getCurrentDialog(second.get());
        assertTrue(again instanceof TipDialog);
        assertTrue(again.isShowing());
    }

    @Test
    public void formWarnsWithoutSendingARequest() throws Exception {
        BaseDialog tip = launchUntilDialog();
        click(tip, "实名认证");
        Dialog form = current();
        // Each case holds a name, an ID number and the expected toast: an empty name, an empty ID
        // and a 14-digit ID are each refused on the device.
        String[][] cases = {{"", "110101199003071234", "请输入您的真实姓名"},
                {"张三", "", "请输入18位真实有效的身份证号"},
                {"张三", "11010119900307", "请输入18位真实有效的身份证号"}};
        for (String[] c : cases) {
            // Reset so that a toast left from the previous case cannot pass the check.
            ShadowToast.reset();
            // The fields are found by their hints, which stay the same whatever text is set.
            findText(form, "请输入您的真实姓名").setText(c[0]);
            findText(form, "请输入18位真实有效的身份证号").setText(c[1]);
            click(form, "确认提交");
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // A request would leave the submit button disabled until it answers.
            assertTrue(findText(form, "确认提交").isEnabled());
        }
    }

    @Test
    public void adultByBirthdayFrom18Years() {
        DateTimeFormatter format = DateTimeFormatter.BASIC_ISO_DATE;
        // Someone born exactly 18 years ago today counts as adult, a birthday one day later does
        // not, and an unparsable birthday never does.
        LocalDate eighteen = LocalDate.now().minusYears(18);
        assertTrue(VerifyResult.fromJson("{\"birthday\":\"" + eighteen.format(format) + "\"}").isAdult());
        assertFalse(VerifyResult.fromJson("{\"birthday\":\"" + eighteen.plusDays(1).format(format) + "\"}").isAdult());
        assertFalse(VerifyResult.fromJson("{\"birthday\":\"unknown\"}").isAdult());
    }
}

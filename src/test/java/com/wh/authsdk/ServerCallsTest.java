/*
 * Checks how the SDK reacts to each kind of server answer: a config saying no auth is needed, an
 * unreachable server, accepted and refused ID numbers, and a minor's remaining play time. Tests
 * change server.settings before launch, or stop the server, then wait on toasts or on the current
 * dialog. The play-window tests rely on AuthServer's remainTime, which counts seconds to playEnd
 * on listed weekdays inside the window and gives 0 otherwise.
 */
package com.wh.authsdk;

import static com.wh.authsdk.TestSupport.click;
import static com.wh.authsdk.TestSupport.findText;
import static com.wh.authsdk.TestSupport.idle;
import static com.wh.authsdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.authgame.GameActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalTime;

public class ServerCallsTest extends SdkTestBase {

    @Test
    public void noNeedAuthShowsNoPrompt() throws Exception {
        // needAuth is served in /config, and the SDK is expected to store the same value in
        // AuthPreferences.
        server.settings.put("needAuth", VerifyResult.KEY_NO_NEED_AUTH);
        launchExpectingNoPrompt();
        assertEquals(VerifyResult.KEY_NO_NEED_AUTH, AuthPreferences.getInstance().getGameNeedAuth());
    }

    @Test
    public void configErrorIsToastedAndTheDefaultPromptShows() throws Exception {
        // Stopping the server first makes the config request fail, so the SDK falls back to its
        // built-in visitor text.
        server.stop();
        BaseDialog tip = launchUntilDialog();
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertNotNull(findText(tip, "游客（未实名用户）请完成实名认证才可游戏。"));
    }

    private BaseDialog openForm(String name, String idCard) throws Exception {
        click(launchUntilDialog(), "实名认证");
        BaseDialog form = current();
        findText(form, "请输入您的真实姓名").setText(name);
        findText(form, "请输入18位真实有效的身份证号").setText(idCard);
        return form;
    }

    @Test
    public void adultIdIsStoredToastedAndClosesTheDialogs() throws Exception {
        // Characters 7 to 14 of this ID read 19900307, a valid past date, so the server answers
        // adult with status 1.
        BaseDialog form = openForm("张三", "11010119900307123X");
        click(form, "确认提交");
        // The answer comes from a worker thread; waitFor idles the looper until its toast has
        // shown.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        VerifyResult stored = VerifyResult.fromJson(AuthPreferences.getInstance().getDataAuth());
        assertTrue(stored.isStatusNormal() && stored.isAdult());
        assertFalse(form.isShowing());
        assertNull(current());
        // An answer without a status counts as normal, as fromJson reads it.
        Object noStatus = new RealNameAuthRequest(activity, "张三", "11010119900307123X")
                .parseData(new JSONObject("{\"authStatus\":\"auth_sucess_adult\"}"));
        assertTrue(((VerifyResult) noStatus).isStatusNormal());
    }

    @Test
    public void refusedIdAndNetworkErrorKeepTheDialogOpen() throws Exception {
        // 1990-02-30 fails the server's strict date parse, so it answers code 1002 with this
        // message, which the SDK shows as a toast.
        BaseDialog form = openForm("张三", "110101199002301234");
        click(form, "确认提交");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("身份证号无效，请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());

        // With the server down, the same form shows the network-error toast, stays open and stores
        // nothing.
        server.stop();
        ShadowToast.reset();
        findText(form, "110101199002301234").setText("11010119900307123X");
        click(form, "确认提交");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        assertNull(AuthPreferences.getInstance().getDataAuth());
    }

    private void minorPlaysWithin(String start, String end) throws Exception {
        // A minor born in 2015 is stored, so launching has to consult the play window.
        AuthPreferences.getInstance().setDataAuth(new VerifyResult(false, "20150101").toJson());
        // All seven weekdays are listed, so only the start and end times decide remainTime.
        server.settings.put("playDays", new JSONArray("[1,2,3,4,5,6,7]")).put("playStart", start).put("playEnd", end);
    }

    @Test
    public void minorCountsDownToTheNotice() throws Exception {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The window is set once the activity is up, as its start takes a while.
        LocalTime now = LocalTime.now().withNano(0);
        // A window from one second ago to three seconds ahead leaves the server about two to three
        // seconds to report, so the notice should take at least one real second.
        minorPlaysWithin(now.minusSeconds(1).toString(), now.plusSeconds(3).toString());
        idle(1100);
        // Real time is read through java.time, since Robolectric ties System's clock to the
        // looper.
        long started = Instant.now().toEpochMilli();
        waitFor(() -> current() != null);
        assertTrue(Instant.now().toEpochMilli() - started >= 1000);
        assertTrue(current() instanceof AntiAddictionDialog);
        assertNotNull(findText(current(), server.settings.getString("teenagerNotice")));
    }

    @Test
    public void minorWithNoTimeLeftGetsTheNoticeAtOnce() throws Exception {
        // Start equal to end puts every time outside the window, so remainTime is 0 and the notice
        // shows at once.
        minorPlaysWithin("00:00", "00:00");
        assertTrue(launchUntilDialog() instanceof AntiAddictionDialog);
    }
}

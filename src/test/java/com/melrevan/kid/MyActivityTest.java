/*
 * Robolectric tests for MyActivity's startup, sign-in, Unity messages, ad placements, permissions,
 * banner and quit dialog. Each test gets a fresh ad-config server on the fixed port, started
 * before it and stopped after it, and most launch through Launch.start, which grants the asked
 * permissions, and Launch.awaitAdConfigs. Results are read from Robolectric's recorded logs and
 * dialogs and, for private fields, by reflection, so renaming those fields or changing those log
 * messages breaks the tests. Sign-in is steered through HMSAgent.Game's answerLogin and
 * changeAccount.
 */
package com.melrevan.kid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adserver.AdConfigServer;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    private HttpServer server;

    @Before
    public void startAdServer() throws Exception {
        server = AdConfigServer.start(AdConfigServer.load());
    }

    @After
    public void stopAdServer() {
        server.stop(0);
    }

    /**
     * Tests that must answer the permission prompt themselves build the activity directly instead
     * of calling this.
     */
    private ActivityController<MyActivity> launch() throws InterruptedException {
        ActivityController<MyActivity> controller = Launch.start();
        Launch.awaitAdConfigs(controller.get());
        return controller;
    }

    /**
     * Collects every message logged with that tag during the test, in order.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Counts by prefix, so "login: " matches both "login: 0" and "login: 7".
     */
    private static int count(List<String> messages, String prefix) {
        int n = 0;
        for (String message : messages) {
            n += message.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    /**
     * Counts every dialog shown during the test, interstitial or not, so the tests using it open
     * no other dialog before asserting.
     */
    private static int shownInterstitials() {
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void startHostsTheUnityPlayer() throws Exception {
        MyActivity activity = launch().get();
        // HMSAgent.init logs the package name, so this proves MyActivity passed its own
        // application to it.
        assertTrue(logs("HMSAgent").contains("init com.melrevan.kid"));
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The Unity player must be the first child of the content frame, where setContentView puts
        // it.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // Setup ends with a resume, which must have reached the player.
        assertTrue(logs("Unity").contains("resume"));
    }

    @Test
    public void analyticsStartsWithTheFallbackChannelAndTheDeviceAccount() throws Exception {
        launch();
        List<String> analytics = logs("TalkingData");
        // Order matters: the init with the expected app id and channel must be the first
        // TalkingData message and the account call the second, its id any run of non-space
        // characters.
        assertEquals("init appId=KID-TALKINGDATA-APPID channel=白包", analytics.get(0));
        assertTrue(analytics.get(1).matches("account \\S+"));
    }

    @Test
    public void verifiedLoginShowsTheFloatWindowWhileResumed() throws Exception {
        ActivityController<MyActivity> controller = launch();
        // HMSAgent.Game answers login at once, so login and the sign check are done by the time
        // launch returns.
        assertTrue(logs("HMSAgent").contains("checkLoginSign: sign verified"));
        assertTrue(HMSAgent.Game.isFloatWindowShown());
        // Pausing must hide the float window and resuming must show it again.
        controller.pause();
        assertFalse(HMSAgent.Game.isFloatWindowShown());
        controller.resume();
        assertTrue(HMSAgent.Game.isFloatWindowShown());
    }

    @Test
    public void failedLoginIsTriedAgainUntilItSucceeds() throws Exception {
        // Answers are queued: the first login gets 7, the retry gets 0 with a null player, and the
        // third finds the queues empty and gets the default signed-in player, hence three login
        // messages.
        HMSAgent.Game.answerLogin(7, null);
        HMSAgent.Game.answerLogin(0, null);
        launch();
        assertEquals(3, count(logs("HMSAgent"), "login: "));
        assertTrue(HMSAgent.Game.isFloatWindowShown());
    }

    @Test
    public void unverifiedPlayerStaysSignedOut() throws Exception {
        // This player differs from the default only in its third argument, 0 instead of 1, and
        // must never reach the sign check, even after a pause and resume.
        HMSAgent.Game.answerLogin(0, new GameUserData("Guest", "guest-1", 0, 1));
        ActivityController<MyActivity> controller = launch();
        controller.pause().resume();
        assertEquals(0, count(logs("HMSAgent"), "checkLoginSign"));
        assertFalse(HMSAgent.Game.isFloatWindowShown());
    }

    @Test
    public void accountChangeStartsANewLogin() throws Exception {
        launch();
        // changeAccount calls the handler of the last login, so the second login and second
        // verified sign must come from MyActivity's answer to the change.
        HMSAgent.Game.changeAccount();
        assertEquals(2, count(logs("HMSAgent"), "login: "));
        assertEquals(2, count(logs("HMSAgent"), "checkLoginSign: sign verified"));
    }

    @Test
    public void messagesReachTheMainCamera() throws Exception {
        MyActivity activity = launch().get();
        // exitBtnSetActive(true) is expected to send "0" while showBtn(true) sends "1", and
        // pauseGame sends an empty argument.
        activity.exitBtnSetActive(true);
        activity.showBtn(true);
        activity.pauseGame();
        activity.sendGameResult("win");
        List<String> unity = logs("Unity");
        assertTrue(unity.contains("Main Camera.ExitBtnSetActive(\"0\")"));
        assertTrue(unity.contains("Main Camera.ShowMyBtn(\"1\")"));
        assertTrue(unity.contains("Main Camera.PauseGame(\"\")"));
        assertTrue(unity.contains("Main Camera.UseVideoADSCallBack(\"win\")"));
    }

    @Test
    public void everyPlacementHoldsItsServerConfig() throws Exception {
        MyActivity activity = launch().get();
        Properties configs = AdConfigServer.load();
        // Each placement name maps to a field mAdBean_ plus the name and to a server key kid_ plus
        // the name; the bean's open and limit are rebuilt into JSON text, so the properties file
        // must hold exactly {"open":...,"limit":...} with no spaces or other fields.
        for (String name : new String[]{"play", "select", "home", "reSet", "reStart", "winner", "next"}) {
            Object bean = ReflectionHelpers.getField(activity, "mAdBean_" + name);
            assertEquals(configs.getProperty("kid_" + name), "{\"open\":" + ReflectionHelpers.getField(bean, "open")
                    + ",\"limit\":" + ReflectionHelpers.getField(bean, "limit") + "}");
        }
        Object banner = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mBannerAd"), "mAdBean");
        // The banner's bean is expected to have no limit, -1.
        assertEquals(-1, (int) ReflectionHelpers.getField(banner, "limit"));
    }

    @Test
    public void aRefusedPlacementLeavesItAndTheRestUnfilled() throws Exception {
        // The server from @Before is replaced by one whose data lacks kid_home, so that request
        // gets a 404.
        server.stop(0);
        final CountDownLatch asked = new CountDownLatch(1);
        // The latch opens when the server looks up kid_home, that is once the loading thread has
        // reached that request, since nothing else reads that key.
        Properties configs = new Properties() {
            @Override
            public String getProperty(String key) {
                if (key.equals("kid_home")) {
                    asked.countDown();
                }
                return super.getProperty(key);
            }
        };
        configs.putAll(AdConfigServer.load());
        configs.remove("kid_home");
        server = AdConfigServer.start(configs);
        // Launch.awaitAdConfigs is not used, because the banner's bean may never arrive and the
        // wait would then run its full ten seconds.
        MyActivity activity = Launch.start().get();
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        // showMyAd(1) is expected to show while 2, 6 and the banner show nothing, so placements
        // loaded before the refused one are filled and the ones after it stay off.
        activity.showMyAd(1);
        assertEquals(1, shownInterstitials());
        activity.showMyAd(2);
        activity.showMyAd(6);
        assertEquals(1, shownInterstitials());
        activity.showBanner();
        // No bar means showAd found the banner's bean missing or off and returned before building.
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mBannerAd"), "mBar"));
    }

    @Test
    public void showAdShowsAtMostOneInterstitialPerTwoSeconds() throws Exception {
        MyActivity activity = launch().get();
        // The second call, 1.5 s after the first showing, shows nothing; the third, 2.5 s after
        // that showing but only 1 s after the refused call, shows again, so the gap counts from
        // the last showing, not the last call.
        activity.showAd(2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Real sleeps make this test take 2.5 s of wall-clock time.
        Thread.sleep(1500);
        activity.showAd(2);
        assertEquals(1, shownInterstitials());
        Thread.sleep(1000);
        activity.showAd(2);
        assertEquals(2, shownInterstitials());
    }

    @Test
    public void noInterstitialWhenOffPastItsLimitOrOutOfRange() throws Exception {
        MyActivity activity = launch().get();
        // Placements 3 and 7 are expected to be off or used up and -1 to be out of range, so none
        // show.
        activity.showMyAd(3);
        activity.showMyAd(7);
        activity.showMyAd(-1);
        assertEquals(0, shownInterstitials());
        // Three calls to 0 showing twice means placement 0's limit is expected to be 2.
        activity.showMyAd(0);
        activity.showMyAd(0);
        activity.showMyAd(0);
        assertEquals(2, shownInterstitials());
    }

    @Test
    public void interstitialsWaitForEveryAskedPermission() throws Exception {
        // Built without Launch.start, so the permission prompt stays unanswered until the test
        // answers it.
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        Launch.awaitAdConfigs(activity);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Both permissions are expected in one request, in this order.
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[1]);
        // Results arrive one at a time: after only READ_PHONE_STATE the request still waits for
        // the other, so no interstitial shows; after WRITE_EXTERNAL_STORAGE the list is empty and
        // the grant arrives.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.showMyAd(0);
        assertEquals(0, shownInterstitials());
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.showMyAd(0);
        assertEquals(1, shownInterstitials());
    }

    @Test
    public void aDeniedPermissionKeepsInterstitialsOff() throws Exception {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        Launch.awaitAdConfigs(activity);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The first answer refuses WRITE_EXTERNAL_STORAGE, which drops the request; the second,
        // fully granted answer then finds nothing waiting, so interstitials stay off.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        activity.showMyAd(0);
        assertEquals(0, shownInterstitials());
    }

    @Test
    public void bannerShowsAtTheBottomAndCloses() throws Exception {
        MyActivity activity = launch().get();
        activity.showBanner();
        // The bar is read once and kept, so the later checks prove that the same view is hidden
        // and shown again rather than rebuilt.
        View bar = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mBannerAd"), "mBar");
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) bar.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, bar.getVisibility());
        ArrayList<View> ads = new ArrayList<>();
        // Exactly one view whose text contains AD, in any case, is expected inside the bar.
        bar.findViewsWithText(ads, "AD", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, ads.size());
        activity.closeBanner();
        assertEquals(View.GONE, bar.getVisibility());
        activity.showBanner();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void destroyClosesTheInterstitialAndRemovesTheBanner() throws Exception {
        ActivityController<MyActivity> controller = launch();
        controller.get().showMyAd(0);
        controller.get().showBanner();
        // The dialog and bar are captured before destroy, which drops the banner's reference to
        // its bar.
        Dialog interstitial = ShadowDialog.getLatestDialog();
        View bar = ReflectionHelpers.getField(ReflectionHelpers.getField(controller.get(), "mBannerAd"), "mBar");
        // Destroy goes through pause and stop first, in the order Android uses.
        controller.pause().stop().destroy();
        assertFalse(interstitial.isShowing());
        assertNull(bar.getParent());
    }

    @Test
    public void quitDialogCancelClosesAndConfirmFinishes() throws Exception {
        MyActivity activity = launch().get();
        // Each quitGame opens a new dialog, so the latest one is pressed each time: 取消 must close
        // it without finishing the activity, and 确定 must finish it.
        activity.quitGame();
        Launch.click(ShadowDialog.getLatestDialog(), "取消");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        activity.quitGame();
        Launch.click(ShadowDialog.getLatestDialog(), "确定");
        assertTrue(activity.isFinishing());
    }
}

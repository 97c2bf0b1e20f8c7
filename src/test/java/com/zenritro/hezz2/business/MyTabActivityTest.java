/*
 * Covers the account screens reached from the 我的 tab, each test with its own stub server that
 * setUp starts and tearDown stops. A test logs in through LoginActivity with Host.openMainScreen,
 * taps a tab view through open(), and builds the screen that view started from its intent. It then
 * checks texts, toasts, dialogs, notifications and the requests the server recorded. Tests that
 * change account data log out and log in again through logInAgain, so the next log-in shows
 * whether the server kept the change. Robolectric runs no started activity or service by itself,
 * so each test builds the next screen or service from the recorded intent.
 */
package com.zenritro.hezz2.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.business.more.EditPasswordV2Activity;
import com.zenritro.hezz2.business.more.SelfActivity;
import com.zenritro.hezz2.business.more.SelfInfoEditActivity;
import com.zenritro.hezz2.business.more.VersionActivity;
import com.zenritro.hezz2.business.my.HelpActivityWithHtml;
import com.zenritro.hezz2.business.my.UpdataPhoneAct;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.util.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** J17, J18: the account jobs opened from the main screen's 我的 tab, from log-in. */
@RunWith(RobolectricTestRunner.class)
public class MyTabActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
    }

    @After
    public void tearDown() {
        Host.stopServing(server);
    }

    /** Name and phone edited in the profile are saved: the profile shows them on return, the tab after the next log-in. */
    @Test
    public void editsNameAndPhone() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        SelfActivity self = open(main, R.id.iv_user_header, SelfActivity.class);
        self.findViewById(R.id.btn_edit_info).performClick();
        // The profile starts the editor for a result. Its intent is kept so receiveResult can hand
        // the editor's result back to the profile.
        ShadowActivity.IntentForResult edit = shadowOf(self).getNextStartedActivityForResult();
        SelfInfoEditActivity editor = Robolectric.buildActivity(SelfInfoEditActivity.class, edit.intent).setup().get();
        EditText name = editor.findViewById(R.id.et_reachname);
        EditText phone = editor.findViewById(R.id.et_cellphone);
        assertEquals("王清河", name.getText().toString());
        assertEquals("13800000001", phone.getText().toString());
        name.setText("王清流");
        phone.setText("13900000011");
        // In the editor, btn_logout submits the edit. The test then waits for the editor to finish
        // and for the success toast.
        editor.findViewById(R.id.btn_logout).performClick();
        assertTrue(Host.waitFor(editor::isFinishing, Duration.ofSeconds(10)));
        assertEquals("信息修改成功", ShadowToast.getTextOfLatestToast());
        // Robolectric does not deliver results itself. Without this call the profile's
        // onActivityResult never runs and tv_cellphone keeps the old number.
        shadowOf(self).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);
        assertEquals("13900000011", ((TextView) self.findViewById(R.id.tv_cellphone)).getText().toString());
        assertEquals("13900000011", server.received("/uip/smUser/updateById").get(0).get("cellphone"));

        self.findViewById(R.id.btn_logout).performClick();
        // Logging out starts SplashActivity, which the test only checks for and does not build.
        assertEquals(SplashActivity.class.getName(), shadowOf(self).getNextStartedActivity().getComponent().getClassName());
        PagerActivity again = logInAgain("qxz_hz", "123456");
        assertEquals("王清流", ((TextView) Host.tabView(again, R.id.tv_user_name)).getText().toString());
        assertEquals("13900000011", ((TextView) Host.tabView(again, R.id.tv_user_phone)).getText().toString());
    }

    /**
     * A weak password held from before is reported at log-in; its dialog opens the password screen, which
     * refuses a different confirmation, a wrong old password and a weak new one, then logs out: the next
     * log-in needs the new password.
     */
    @Test
    public void changesWeakPassword() throws Exception {
        PagerActivity main = Host.openMainScreen("xc_hz", "1234");
        // The strength check goes over the network after log-in, so the warning shows up some time
        // later.
        assertTrue(Host.waitFor(() -> weakWarnings().size() == 1, Duration.ofSeconds(10)));
        AlertDialog weak = weakWarnings().get(0);
        assertTrue(shadowOf(weak).getMessage().toString().startsWith("您的密码强度较弱（密码不能少于6位），请于"));
        weak.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(Duration.ofMillis(100));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditPasswordV2Activity.class.getName(), edit.getComponent().getClassName());
        EditPasswordV2Activity screen = Robolectric.buildActivity(EditPasswordV2Activity.class, edit).setup().get();

        // A mismatched confirmation is refused locally in tv_ps, with no wait. The wrong old
        // password and the short password come back as toasts from requests, so those cases use
        // waitFor.
        type(screen, "1234", "abc123", "abc124");
        assertEquals("两次密码不相同！", ((TextView) screen.findViewById(R.id.tv_ps)).getText().toString());
        type(screen, "4321", "abc123", "abc123");
        assertTrue(Host.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
        type(screen, "1234", "abc12", "abc12");
        assertTrue(Host.waitFor(() -> "密码不能少于6位".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
        type(screen, "1234", "abc123", "abc123");
        assertTrue(Host.waitFor(() -> "修改成功，请重新登录！".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
        // A successful change logs out: Splash is started and no login user is left.
        assertEquals(SplashActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(ApplicationEx.getInstance().getLoginUser());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("xc_hz");
        ((EditText) login.findViewById(R.id.et_password)).setText("1234");
        login.findViewById(R.id.btn_login).performClick();
        // The old password is refused, so the server really replaced it.
        assertTrue(Host.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
        logInAgain("xc_hz", "abc123");
        // Each log-in asks for the password strength once: two log-ins give two requests. The 500
        // ms idle leaves time for a second warning that must not appear.
        assertTrue(Host.waitFor(() -> server.received("/uip/common/getPasswordStrength").size() == 2, Duration.ofSeconds(10)));
        Host.idleFor(Duration.ofMillis(500));
        assertEquals(1, weakWarnings().size()); // no new warning: the password is no longer weak
    }

    /** 设置密码 in the profile: the SMS code fills in by itself, the new password is set, and the next log-in takes it. */
    @Test
    public void setsPasswordBySmsCode() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        SelfActivity self = open(main, R.id.iv_user_header, SelfActivity.class);
        self.findViewById(R.id.rl_setPwd).performClick();
        UpdataPhoneAct screen = Robolectric.buildActivity(UpdataPhoneAct.class, shadowOf(self).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.cedt_phone)).setText("13800000001");
        screen.findViewById(R.id.btn_send_msg).performClick();
        EditText code = screen.findViewById(R.id.cedt_code);
        // The app fills the code field on its own. server.sms returns the code the stub sent to
        // that number, so the two can be compared.
        assertTrue(Host.waitFor(() -> code.getText().length() == 6, Duration.ofSeconds(10)));
        assertEquals(server.sms("13800000001"), code.getText().toString());
        ((EditText) screen.findViewById(R.id.edt_img_code)).setText("qx2024");
        screen.findViewById(R.id.btn_save).performClick();
        assertTrue(Host.waitFor(screen::isFinishing, Duration.ofSeconds(10)));
        assertEquals("更换成功！", ShadowToast.getTextOfLatestToast());

        PagerActivity again = logInAgain("qxz_hz", "qx2024");
        assertEquals("王清河", ((TextView) Host.tabView(again, R.id.tv_user_name)).getText().toString());
    }

    /** 操作手册 loads the server's help page. */
    @Test
    public void showsHelpPage() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        HelpActivityWithHtml help = open(main, R.id.rl_operation, HelpActivityWithHtml.class);
        String url = shadowOf((WebView) help.findViewById(R.id.wv_help)).getLastLoadedUrl();
        assertEquals(server.url() + "/hzz/help-pro.html", url);
        // Fetches the loaded URL directly to check the stub's content type and body, since the
        // shadowed WebView renders nothing.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals("text/html;charset=UTF-8", page.getContentType());
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>河长通操作手册</h1>"));
    }

    /** 检查更新 shows the manifest's version and the server's newer one; its download is refused as not signed like the app. */
    @Test
    public void checksForUpdate() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        VersionActivity version = open(main, R.id.rl_version, VersionActivity.class);
        TextView text = version.findViewById(R.id.versiontitle);
        // 1.0.0 comes from the manifest and 1.1.0 from the server's update.xml, which the check
        // reads asynchronously.
        assertTrue(Host.waitFor(() -> "当前版本号:1.0.0\n发现新版本:1.1.0".equals(text.getText().toString()), Duration.ofSeconds(10)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复已知问题，提升稳定性。", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(Duration.ofMillis(100));

        // The positive button only records a startService. The test finds UpdateService's intent
        // among the started services and runs the command itself.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(i -> UpdateService.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 3 is the download's. text() returns null while that notification is
        // missing, so waitFor keeps polling instead of throwing.
        assertTrue(Host.waitFor(() -> "下载失败！".equals(text(shadowOf(notifications).getNotification(3))), Duration.ofSeconds(10)));
        assertEquals(1, server.received("/hzz/update/hezz2-1.1.0.apk").size());
        // After the failure the APK file must not be left in external storage.
        assertFalse(new java.io.File(Environment.getExternalStorageDirectory(), "hzz/hezz2-1.1.0.apk").exists());
    }

    /** Leaving 检查更新 before the server answers shows no update dialog over the closed screen. */
    @Test
    public void leavingTheUpdateCheckShowsNoDialog() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Two tasks each hold a worker thread until countDown or 10 s. The version check queued
        // behind them cannot reach the server until after the back press.
        CountDownLatch slowNetwork = new CountDownLatch(1); // both worker threads wait, and the check with them
        for (int i = 0; i < 2; i++) ToolUtil.executorService.submit(() -> slowNetwork.await(10, TimeUnit.SECONDS));
        VersionActivity version = open(main, R.id.rl_version, VersionActivity.class);
        version.findViewById(R.id.btn_back).performClick();
        slowNetwork.countDown();
        assertTrue(Host.waitFor(() -> server.received("/hzz/update/update.xml").size() == 1, Duration.ofSeconds(10)));
        Host.idleFor(Duration.ofMillis(500));
        assertTrue(version.isFinishing());
        // Compares by identity: the latest dialog must still be the one from before the screen
        // opened.
        assertTrue("an update dialog over the closed screen", before == ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The next log-in, from a fresh login screen (the screens started before are gone). */
    private static PagerActivity logInAgain(String account, String password) throws Exception {
        // openMainScreen peeks at the next started activity. Clearing the earlier starts makes
        // sure it finds the new log-in's PagerActivity and not a Splash intent left over.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Host.openMainScreen(account, password);
    }

    /** The weak-password warnings shown so far. */
    private static List<AlertDialog> weakWarnings() {
        List<AlertDialog> warnings = new ArrayList<>();
        // ShadowDialog keeps every dialog shown so far, so the list counts warnings from earlier
        // log-ins too.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).startsWith("您的密码强度较弱")) {
                warnings.add((AlertDialog) dialog);
            }
        }
        return warnings;
    }

    /**
     * Returns null for a missing notification, and the string form of EXTRA_TEXT otherwise.
     */
    private static String text(Notification notification) {
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Taps a view of the 我的 tab and opens the screen it starts. */
    private static <T extends Activity> T open(PagerActivity main, int id, Class<T> type) {
        // tabView searches every tab's window, because each tab is its own root for findViewById.
        // The assertion makes a wrong screen fail here, not in a later cast.
        Host.tabView(main, id).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static void type(EditPasswordV2Activity screen, String old, String password, String again) {
        ((EditText) screen.findViewById(R.id.et_oldpwd)).setText(old);
        ((EditText) screen.findViewById(R.id.et_newpwd)).setText(password);
        ((EditText) screen.findViewById(R.id.et_newpwd2)).setText(again);
        // All three fields are set fresh before each tap, so every try stands alone.
        screen.findViewById(R.id.btn_edit_pwd).performClick();
    }
}

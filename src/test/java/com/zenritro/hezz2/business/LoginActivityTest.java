/*
 * Robolectric tests that drive LoginActivity through its widgets against a stub HTTP server
 * started before each test and stopped after it. They click the login button and wait for
 * background replies by polling toasts or the next started activity through Host.waitFor. They
 * then check the user held by ApplicationEx, the user_data preferences and the requests the server
 * logged. nextScreen is the shared final check: a successful login both starts one activity and
 * finishes the login screen.
 */
package com.zenritro.hezz2.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.business.socialsupervision.SupervisionMainActivity;
import com.zenritro.hezz2.entity.User;

import org.robolectric.RobolectricTestRunner;
import org.junit.runner.RunWith;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import stubserver.StubServer;

/** The login job: LoginActivity typed into as a user would, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * New for each test; its log of received requests is what the assertions read.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
    }

    @After
    public void tearDown() {
        Host.stopServing(server);
    }

    /** Empty fields are refused, a wrong password shows the server's refusal, the right one opens the main screen. */
    @Test
    public void logsInWithAccountAndPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("__flag__", true)).setup().get();
        EditText account = login.findViewById(R.id.et_account);
        EditText password = login.findViewById(R.id.et_password);

        // Nothing is typed yet; the empty-account refusal is checked at once, with no wait, so it
        // happens before any request.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        account.setText("qxz_hz");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        password.setText("654321");
        login.findViewById(R.id.btn_login).performClick();
        // The wrong password is answered asynchronously, so the toast is polled for up to 10
        // seconds, and afterwards no user may be set.
        assertTrue(Host.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
        assertNull(ApplicationEx.getInstance().getLoginUser());

        password.setText("123456");
        ((CheckBox) login.findViewById(R.id.cb_save_pwd)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        // The save box is ticked before this login, which is why the password and the save_pwd
        // flag are expected in preferences below.
        assertEquals(PagerActivity.class.getName(), nextScreen(login));
        User user = ApplicationEx.getInstance().getLoginUser();
        assertEquals("王清河", user.getName());
        assertEquals("HZ;", user.getRoles());
        SharedPreferences data = login.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        assertEquals(user.getKey(), data.getString("user_key", null));
        assertEquals("qxz_hz", data.getString("account", null));
        assertEquals("123456", data.getString("password", null));
        assertTrue(data.getBoolean("save_pwd", false));
        // Index 1 is the second /login/validate request, the successful one; the first carried the
        // wrong password, and the empty-field clicks sent nothing.
        assertEquals("qxz_hz", server.received("/login/validate").get(1).get("username"));
    }

    /** The social supervisor gets his own main screen; a profile without an ID number goes to CompletionInfoActivity first. */
    @Test
    public void nextScreenFollowsRoleAndProfile() throws Exception {
        // Each call uses a fresh LoginActivity and the same password, so only the account decides
        // which screen follows.
        assertEquals(SupervisionMainActivity.class.getName(), nextScreen(logIn("shjd01")));
        assertEquals(CompletionInfoActivity.class.getName(), nextScreen(logIn("dc_hz")));
    }

    /** By SMS code: the code becomes a temporary password, the account is looked up by phone, and the next start opens this way. */
    @Test
    public void logsInByCodeWithTemporaryPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches the form to login by code before the phone and code fields are filled.
        login.findViewById(R.id.tv_login_way).performClick();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        login.findViewById(R.id.tv_get_code).performClick();
        assertTrue(Host.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
        ((EditText) login.findViewById(R.id.et_code)).setText(smsCode("13800000001"));
        login.findViewById(R.id.btn_login).performClick();

        assertEquals(PagerActivity.class.getName(), nextScreen(login));
        assertEquals("qxz_hz", ApplicationEx.getInstance().getLoginUser().getUsername());
        SharedPreferences data = login.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        assertTrue(data.getBoolean("isneed_temppwd", false));
        assertEquals("13800000001", data.getString("save_phone", null));
        // A second LoginActivity reads the saved preferences and must open with the by-code form
        // visible.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, again.findViewById(R.id.ll_by_code).getVisibility());
    }

    /**
     * Submits without waiting; callers pass the activity to nextScreen, which does the waiting.
     */
    private LoginActivity logIn(String account) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private static String nextScreen(LoginActivity login) throws InterruptedException {
        // peek leaves the intent queued while polling; getNextStartedActivity below consumes it,
        // so each login's next screen can be read only once.
        assertTrue(Host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, Duration.ofSeconds(10)));
        assertTrue(login.isFinishing());
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    /** What the SMS would bring: the server's current code for the phone (a new request replaces it). */
    private String smsCode(String phone) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/login/code").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("phone=" + phone).getBytes());
        }
        // The reply is parsed as JSON whose data field holds the code; an HTTP error status makes
        // getInputStream throw and fails the test.
        String reply = new String(c.getInputStream().readAllBytes(), "UTF-8");
        return com.alibaba.fastjson.JSON.parseObject(reply).getString("data");
    }
}

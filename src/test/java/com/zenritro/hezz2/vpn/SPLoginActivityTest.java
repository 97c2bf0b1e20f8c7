package com.zenritro.hezz2.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.garvira.sportal.sdk.SPVPNClient;
import com.garvira.sportal.sdk.app.SPLoginActivity;
import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** The VPN SDK's login, against the native gateway stand-in (account vpnuser / vpnpass on 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class SPLoginActivityTest {

    /** Gateway page, then account page: an empty name and a wrong password are refused, the right one opens the app. */
    @Test
    public void logsInOnTheLoginScreen() throws Exception {
        Host.mountStorage(); // the SDK keeps its error log on the device's storage
        // With this grant, Robolectric's shadow application reports write access to external
        // storage as granted when a permission is checked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent().setClassName("com.zenritro.hezz2", SPLoginActivity.class.getName());
        // setup() takes the activity through create, start, resume and visible, so the gateway
        // page is on screen before any field is filled.
        SPLoginActivity screen = Robolectric.buildActivity(SPLoginActivity.class, intent).setup().get();
        // A single fixed pause; unlike the until calls below, it checks no condition.
        Host.idleFor(Duration.ofMillis(200));
        ((EditText) screen.findViewById(R.id.sportal_login_edit_vpnhost)).setText("127.0.0.1");
        ((EditText) screen.findViewById(R.id.sportal_login_edit_vpnport)).setText("443");
        screen.findViewById(R.id.sportal_login_btn_connect).performClick();
        // The username field appears only with the account page, so this waits for the connect
        // step; until gives up after 100 rounds, and assertTrue then fails.
        assertTrue(until(() -> screen.findViewById(R.id.sportal_login_edit_username) != null));
        EditText user = screen.findViewById(R.id.sportal_login_edit_username);
        EditText password = screen.findViewById(R.id.sportal_login_edit_password);

        user.setText("");
        password.setText("vpnpass");
        screen.findViewById(R.id.sportal_login_btn_login).performClick();
        // Read without waiting, so the empty-name refusal must already be showing when
        // performClick returns.
        assertEquals("请输入正确的用户名", message());

        user.setText("vpnuser");
        password.setText("wrong");
        screen.findViewById(R.id.sportal_login_btn_login).performClick();
        // The empty-name dialog is still the latest one, so the test waits for the text to change
        // rather than for any dialog.
        assertTrue(until(() -> "用户名或密码错误".equals(message())));

        password.setText("vpnpass");
        screen.findViewById(R.id.sportal_login_btn_login).performClick();
        // peek leaves the intent queued; getNextStartedActivity below takes it off the shadow's
        // queue.
        assertTrue(until(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.zenritro.hezz2.business.LoginActivity", next.getComponent().getClassName());
        assertEquals("vpnuser", next.getStringExtra("vpn_username"));
    }

    /** SPVPNClient.login as the app calls it: the result comes back to SplashActivity's callback, which shows it. */
    @Test
    public void reportsTheLoginToTheCaller() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.zenritro.hezz2", "com.zenritro.hezz2.business.SplashActivity");
        Activity splash = Robolectric.buildActivity(Host.activityClass(intent), intent).setup().get();
        Properties p = new Properties();
        p.setProperty("vpn_host", "127.0.0.1");
        p.setProperty("vpn_port", "443");
        p.setProperty("auth_server", "本地认证");
        p.setProperty("auth_username", "vpnuser");
        p.setProperty("auth_password", "vpnpass");
        // The cast throws ClassCastException unless the built activity implements
        // OnVPNLoginCallback.
        SPVPNClient.login(splash, p, (SPVPNClient.OnVPNLoginCallback) splash);
        assertTrue(until(() -> "VPN服务器登录成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog without a message gives the four-letter text "null" here, not null, because
        // String.valueOf turns a null CharSequence into that word.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The SDK posts its results to the main thread with short delays: lets time pass until the condition holds. */
    private static boolean until(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 100 ms, about 10 s of idled time; a condition that is already true
        // idles nothing.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Host.idleFor(Duration.ofMillis(100));
        }
        // Checked once more so that a condition met during the last idle still counts.
        return condition.getAsBoolean();
    }
}

/*
 * Walks the forgotten-password flow from the login screen to the reset screen, through the SMS
 * permission request, a wrong code and the right one. It ends with a login that uses the code as
 * the new password. The grant and its callback are driven by hand, because Robolectric does not
 * answer permission requests itself. The code is read from the stub server, so the test never
 * depends on its value.
 */
package com.zenritro.hezz2.business.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.LoginActivity;
import com.zenritro.hezz2.business.PagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** J17: 忘记密码 on the login screen resets the password to the SMS code, with which the user then logs in. */
@RunWith(RobolectricTestRunner.class)
public class GetbackPasswordActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
    }

    @After
    public void tearDown() {
        Host.stopServing(server);
    }

    @Test
    public void resetsPasswordWithSmsCode() throws Exception {
        // A plain login screen, built without an Intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        GetbackPasswordActivity getback = Robolectric.buildActivity(GetbackPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) getback.findViewById(R.id.input_phone_et)).setText("13800000001");
        // Asking for a code first requests the SMS permissions, with request code 100.
        getback.findViewById(R.id.tv_getauth).performClick();
        // the user allows the SMS permissions the screen asks for
        String[] sms = {Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};
        // The request code is checked so the callback below answers that same request.
        assertEquals(100, shadowOf(getback).getLastRequestedPermission().requestCode);
        // Granting in the application's shadow makes later permission checks pass. The callback is
        // then called by hand with matching grant results.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(sms);
        getback.onRequestPermissionsResult(100, sms, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(Host.waitFor(() -> "获取验证码成功!".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));

        // The code the stub server sent to this number.
        String code = server.sms("13800000001");
        EditText auth = getback.findViewById(R.id.input_auth_et);
        // One extra digit makes the code wrong whatever its value, e.g. 4821 becomes 48219.
        auth.setText(code + "9");
        getback.findViewById(R.id.find_pass_bt).performClick();
        assertTrue(Host.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
        auth.setText(code);
        getback.findViewById(R.id.find_pass_bt).performClick();
        assertTrue(Host.waitFor(() -> "密码已重置成功!".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
        // The reset screen closes after a successful reset.
        assertTrue(getback.isFinishing());

        // Empties the queue of started Intents left by the login and reset screens before the next
        // login.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The SMS code now works as the password.
        PagerActivity main = Host.openMainScreen("qxz_hz", code);
        // The user name on the main screen's tab confirms the login succeeded.
        assertEquals("王清河", ((TextView) Host.tabView(main, R.id.tv_user_name)).getText().toString());
    }
}

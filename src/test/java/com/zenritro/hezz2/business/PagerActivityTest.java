package com.zenritro.hezz2.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zenritro.hezz2.Host.tabView;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.business.more.SelfActivity;
import com.zenritro.hezz2.business.patrol.AddPatrolLogActivity;
import com.zenritro.hezz2.entity.Permissions;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.service.TrailMapService;

import org.robolectric.RobolectricTestRunner;
import org.junit.runner.RunWith;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** The main screen job: after logging in, the four tabs show what the server holds for the user. */
@RunWith(RobolectricTestRunner.class)
public class PagerActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
    }

    @After
    public void tearDown() {
        Host.stopServing(server);
    }

    /** Home lists the user's reaches with their counts, the work grid the modules the server sends; logging out returns to the start. */
    @Test
    public void showsReachesAndModulesThenLogsOut() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");

        assertTrue(Host.waitFor(() -> count(main, R.id.lv_patrol_my) == 2 && count(main, R.id.gv_patrol_daily) == 6, Duration.ofSeconds(10)));
        ListView reaches = Host.tabView(main, R.id.lv_patrol_my);
        GridView patrol = Host.tabView(main, R.id.gv_patrol_daily);
        Reach reach = (Reach) reaches.getAdapter().getItem(0);
        TextView target = reaches.getAdapter().getView(0, null, reaches).findViewById(R.id.tv_target_new);
        assertEquals("应巡：" + reach.getPatrolMarkNum(), target.getText().toString());
        assertEquals("清溪河清溪镇段", reach.getReachName());
        assertEquals("巡河管理", ((TextView) Host.tabView(main, R.id.tv_title1)).getText().toString());
        assertEquals("巡河", ((Permissions) patrol.getAdapter().getItem(0)).getName());
        assertEquals("王清河", ((TextView) Host.tabView(main, R.id.tv_user_name)).getText().toString());

        // The network goes: the user is told and is offline until it returns.
        Host.setNetwork(false);
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
        assertFalse(ApplicationEx.getInstance().getLoginUser().isOnline());
        Host.setNetwork(true);
        assertTrue(ApplicationEx.getInstance().getLoginUser().isOnline());

        // A running trail whose log is not stored: tapping a reach opens nothing.
        TrailMapService.isStartTrail = true;
        TrailMapService.worklogId = "no-such-log";
        try {
            reaches.performItemClick(reaches.getChildAt(0), 0, reaches.getAdapter().getItemId(0));
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            TrailMapService.isStartTrail = false;
            TrailMapService.worklogId = "";
        }

        Host.tabView(main, R.id.iv_user_header).performClick();
        Intent self = shadowOf(main).getNextStartedActivity();
        assertEquals(SelfActivity.class.getName(), self.getComponent().getClassName());
        SelfActivity profile = Robolectric.buildActivity(SelfActivity.class, self).setup().get();
        profile.findViewById(R.id.btn_logout).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertNull(ApplicationEx.getInstance().getLoginUser());
    }

    /** Back in the app, a reach whose log is on the server opens that log to edit, not a new log. */
    @Test
    public void reachWithServerLogOpensItAfterReturning() throws Exception {
        ActivityController<PagerActivity> shown = Host.startMainScreen("dc_hz", "123456");
        PagerActivity main = shown.get();
        assertTrue(Host.waitFor(() -> count(main, R.id.lv_patrol_my) == 1, Duration.ofSeconds(10)));

        // The user leaves the app and comes back: the home tab reloads the logs written on the server.
        shown.pause().stop().restart().resume();
        assertTrue(Host.waitFor(() -> !server.received("/patrolMgr/v1/worklog/listSelfLog").isEmpty(), Duration.ofSeconds(10)));
        Host.idleFor(Duration.ofSeconds(1));
        ListView reaches = Host.tabView(main, R.id.lv_patrol_my);
        reaches.performItemClick(reaches.getChildAt(0), 0, reaches.getAdapter().getItemId(0));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AddPatrolLogActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Edit", opened.getStringExtra("__activity_mode__"));
    }

    private static int count(PagerActivity main, int id) {
        AdapterView<?> list = Host.tabView(main, id);
        return list == null ? -1 : list.getCount();
    }

    /** Without a logged-in user the main screen hands over to the login screen (and does not end the app). */
    @Test
    public void withoutUserReturnsToLogin() {
        ActivityController<PagerActivity> controller = Robolectric.buildActivity(PagerActivity.class).create();
        assertTrue(controller.get().isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();
    }
}

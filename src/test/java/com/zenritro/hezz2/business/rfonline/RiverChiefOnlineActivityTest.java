/*
 * Shows the county office (qxq_hzb) watching the online-chiefs module while the town chief logs in
 * and out, with both sessions sharing one process and one stub server. The leader's module is
 * opened and set to town level first. Then the chief's login, and later his logout, are confirmed
 * through the online and offline requests the server has recorded, and only after that is the
 * leader's list refreshed. Refreshing calls the swipe layout's listener directly, so each refresh
 * happens at a known point rather than on a gesture.
 */
package com.zenritro.hezz2.business.rfonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.PagerActivity;
import com.zenritro.hezz2.business.more.SelfActivity;
import com.zenritro.hezz2.entity.Permissions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.StubServer;

/** J14: the county office (qxq_hzb) follows the chiefs online (在线河长) while the town chief (qxz_hz) logs in and out. */
@RunWith(RobolectricTestRunner.class)
public class RiverChiefOnlineActivityTest {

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
    public void listsTheChiefsOnlineUntilOneLogsOut() throws Exception {
        PagerActivity leader = Host.openMainScreen("qxq_hzb", "123456");
        // The grid fills in asynchronously, so the test waits until it exists and has items before
        // scanning it.
        assertTrue(Host.waitFor(() -> Host.tabView(leader, R.id.gv_control_manage) != null
                && ((GridView) Host.tabView(leader, R.id.gv_control_manage)).getCount() > 0, Duration.ofSeconds(10)));
        GridView grid = Host.tabView(leader, R.id.gv_control_manage);
        // Every item named 在线河长 is tapped, since the loop has no break. A duplicate name would
        // start the module twice.
        for (int i = 0; i < grid.getCount(); i++) {
            if ("在线河长".equals(((Permissions) grid.getItemAtPosition(i)).getName())) {
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.ll_item).performClick();
            }
        }
        Intent module = shadowOf(leader).getNextStartedActivity();
        // The module's Intent names its target through its action string, not through a component.
        assertEquals(RiverChiefOnlineActivity.class.getName(), module.getAction());
        RiverChiefOnlineActivity online = Robolectric.buildActivity(RiverChiefOnlineActivity.class, module).setup().get();
        TextView intro = online.findViewById(R.id.introduce_tv);
        ListView list = online.findViewById(R.id.lv_online);
        // the office's own level first: the county has no chief of its own
        assertTrue(((RadioButton) online.findViewById(R.id.rb_level_county)).isChecked());
        // The city radio is hidden, so the county level is the highest this office can pick.
        assertEquals(View.GONE, online.findViewById(R.id.rb_level_city).getVisibility());
        assertTrue(Host.waitFor(() -> "该行政区域内河长总数0,巡河河长数0".equals(intro.getText().toString()), Duration.ofSeconds(10)));
        // At town level the area has two chiefs, none of them patrolling, so the empty view shows.
        online.findViewById(R.id.rb_level_town).performClick();
        assertTrue(Host.waitFor(() -> "该行政区域内河长总数2,巡河河长数0".equals(intro.getText().toString()), Duration.ofSeconds(10)));
        assertEquals(View.VISIBLE, online.findViewById(R.id.ll_empty).getVisibility());

        // the town chief logs in on his phone: the main screen reports him online
        PagerActivity chief = Host.openMainScreen("qxz_hz", "123456");
        // Counts every online report this test has caused so far. Refreshing before the second
        // report arrives could still show no one online.
        assertTrue(Host.waitFor(() -> server.received("/patrolMgr/v1/patrol/online").size() == 2, Duration.ofSeconds(10)));
        refresh(online);
        assertTrue(Host.waitFor(() -> list.getCount() == 1, Duration.ofSeconds(10)));
        assertEquals("该行政区域内河长总数2,巡河河长数1", intro.getText().toString());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("王清河", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("镇长", ((TextView) row.findViewById(R.id.duty_tv)).getText().toString());
        // The chief's distance is rendered as 0米.
        assertEquals("0米", ((TextView) row.findViewById(R.id.distance_tv)).getText().toString());

        // he logs out; the leader's screen (closed with every screen of this one process, as the two
        // phones share it) still asks with the leader's own key on the next pull
        Host.tabView(chief, R.id.iv_user_header).performClick();
        SelfActivity self = Robolectric.buildActivity(SelfActivity.class, shadowOf(chief).getNextStartedActivity()).setup().get();
        self.findViewById(R.id.btn_logout).performClick();
        // Waits for the single offline report before refreshing, so the refreshed list already
        // reflects the logout.
        assertTrue(Host.waitFor(() -> server.received("/patrolMgr/v1/patrol/offline").size() == 1, Duration.ofSeconds(10)));
        refresh(online);
        assertTrue(Host.waitFor(() -> list.getCount() == 0, Duration.ofSeconds(10)));
        assertEquals("该行政区域内河长总数2,巡河河长数0", intro.getText().toString());
        assertEquals(View.VISIBLE, online.findViewById(R.id.ll_empty).getVisibility());
    }

    /** The list pulled down, as a user refreshes it. */
    private static void refresh(RiverChiefOnlineActivity online) {
        // mListener is SwipeRefreshLayout's own field name, read by reflection so onRefresh can be
        // called without a drag.
        SwipeRefreshLayout swipe = online.findViewById(R.id.swip_layout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }
}

/*
 * Drives two main-screen entry points under Robolectric against a stub server that is started
 * before each test and stopped after it. Each test logs in through Host.openMainScreen and waits
 * out the first-login sync. It then taps an entry, builds the started activity from the captured
 * Intent, waits for its reach list to fill, and compares the reach names read through names.
 * Choosing a row builds NewPatrolWorkLogActivity from the chooser's next started Intent, and the
 * test checks the reach name that screen shows. The second test also rebuilds the chooser from the
 * same Intent to see the state column change after a log was opened.
 */
package com.zenritro.hezz2.business.patrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.PagerActivity;
import com.zenritro.hezz2.entity.Permissions;
import com.zenritro.hezz2.entity.Reach;

import org.robolectric.RobolectricTestRunner;
import org.junit.runner.RunWith;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** J3's other entries on the main screen: the home tab's 更多 and the work grid's 督查巡河 (inspection patrol). */
@RunWith(RobolectricTestRunner.class)
public class PatrolEntriesTest {

    /**
     * Assigned in setUp and passed to Host.stopServing in tearDown, so each test runs against its
     * own server.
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

    /** A town chief's 更多 lists the reaches of his town, his two among them; one opens a new log. */
    @Test
    public void homeMoreListsTheReachesOfTheTown() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        Host.idleFor(Duration.ofSeconds(2)); // its first-login sync
        Host.tabView(main, R.id.iv_more).performClick();
        // The tab click starts the activity through the application, so the Intent is read from
        // the application's shadow rather than from main.
        Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ReachChooseOtherActivity chooser = Robolectric.buildActivity(ReachChooseOtherActivity.class, more).setup().get();
        ListView list = chooser.findViewById(R.id.lv_reach);
        // The list fills asynchronously; waitFor polls for up to ten seconds, and assertTrue fails
        // the test if no row ever appears.
        assertTrue(Host.waitFor(() -> list.getCount() > 0, Duration.ofSeconds(10)));
        assertEquals(List.of("清溪河清溪镇段", "白溪清溪镇段", "清溪河东村段"), names(list));

        // Position 1 is the second expected name, 白溪清溪镇段, which the log screen must then show in
        // tv_reachname.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The chooser's Intent goes through Host.delivered before the log screen is built from it.
        Activity log = Robolectric.buildActivity(NewPatrolWorkLogActivity.class, Host.delivered(shadowOf(chooser).getNextStartedActivity())).setup().get();
        assertEquals("白溪清溪镇段", ((TextView) log.findViewById(R.id.tv_reachname)).getText().toString());

        // with the server out of reach, 更多 lists the reaches the home tab cached
        StubServer gone = Host.serve();
        Host.stopServing(gone);
        Host.tabView(main, R.id.iv_more).performClick();
        ListView cached = Robolectric.buildActivity(ReachChooseOtherActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get().findViewById(R.id.lv_reach);
        assertTrue(Host.waitFor(() -> cached.getCount() > 0, Duration.ofSeconds(10)));
        // Two names rather than the three listed from the server: 清溪河东村段 is absent, so this list
        // is the home tab's cached one, not the town's list.
        assertEquals(List.of("清溪河清溪镇段", "白溪清溪镇段"), names(cached));
    }

    /** The county office's inspection patrol lists every reach of the county and opens a new log, which the list then marks. */
    @Test
    public void inspectionPatrolOpensALogForAReachOfTheRegion() throws Exception {
        PagerActivity main = Host.openMainScreen("qxq_hzb", "123456");
        Host.idleFor(Duration.ofSeconds(2)); // its first-login sync
        GridView modules = Host.tabView(main, R.id.gv_patrol_daily);
        // The position is found by the module's name rather than a fixed index, so the test does
        // not depend on the grid's order.
        int position = 0;
        while (!"督查巡河".equals(((Permissions) modules.getItemAtPosition(position)).getName())) {
            position++;
        }
        // The click goes to the ll_item view inside the adapter's cell, not to the GridView
        // itself.
        modules.getAdapter().getView(position, null, modules).findViewById(R.id.ll_item).performClick();
        Intent module = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // resolveActivity maps the Intent to a manifest entry, which checks that it opens
        // ReachChooseSuperviseActivity even if the Intent does not name that class.
        assertEquals(ReachChooseSuperviseActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(module, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        ReachChooseSuperviseActivity chooser = Robolectric.buildActivity(ReachChooseSuperviseActivity.class, module).setup().get();
        ListView list = chooser.findViewById(R.id.lv_reach);
        assertTrue(Host.waitFor(() -> list.getCount() > 0, Duration.ofSeconds(10)));
        // Four reaches, one more than the town chief saw, because this account covers the whole
        // county.
        assertEquals(List.of("清溪河清溪镇段", "白溪清溪镇段", "清溪河东村段", "清溪河白沙镇段"), names(list));

        // Index 3 picks 清溪河白沙镇段, the reach that is missing from the town chief's list.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        NewPatrolWorkLogActivity log = Robolectric.buildActivity(NewPatrolWorkLogActivity.class, Host.delivered(shadowOf(chooser).getNextStartedActivity())).setup().get();
        assertEquals("清溪河白沙镇段", ((TextView) log.findViewById(R.id.tv_reachname)).getText().toString());
        // The log screen is left through its back button without anything being filled in, yet the
        // check below still expects 已写 for that reach.
        log.findViewById(R.id.btn_back).performClick();

        // A new chooser built from the same module Intent reloads the list, and that reload is
        // where the mark shows.
        ListView again = Robolectric.buildActivity(ReachChooseSuperviseActivity.class, module).setup().get().findViewById(R.id.lv_reach);
        assertTrue(Host.waitFor(() -> again.getCount() == 4, Duration.ofSeconds(10)));
        // Row 3 is the reach whose log was just opened; row 0 is checked as 未写 for contrast.
        assertEquals("已写", ((TextView) again.getAdapter().getView(3, null, again).findViewById(R.id.tv_state)).getText().toString());
        assertEquals("未写", ((TextView) again.getAdapter().getView(0, null, again).findViewById(R.id.tv_state)).getText().toString());
    }

    /**
     * Casts each row's item to Reach and collects its name in list order; an empty ListView gives
     * an empty list.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((Reach) list.getItemAtPosition(i)).getReachName());
        }
        return names;
    }
}

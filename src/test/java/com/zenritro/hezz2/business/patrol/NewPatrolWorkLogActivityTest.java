package com.zenritro.hezz2.business.patrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.service.TrailMapService;

import org.robolectric.RobolectricTestRunner;
import org.junit.runner.RunWith;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** J3: a town chief picks a reach, patrols it with GPS fixes, ends the patrol and submits the log. */
@RunWith(RobolectricTestRunner.class)
public class NewPatrolWorkLogActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
        // The location singleton outlives Robolectric's per-test application: start it afresh.
        Field instance = LocationHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Host.logIn("qxz_hz", "123456");
    }

    @After
    public void tearDown() {
        Host.stopServing(server);
    }

    @Test
    public void patrolRecordsTheTrailAndUploadsTheLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReachChooseActivity chooser = Robolectric.buildActivity(ReachChooseActivity.class).setup().get();
        ListView list = chooser.findViewById(R.id.lv_reach);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() > 0, Duration.ofSeconds(10)));
        int position = 0;
        while (!"reach-qx-town".equals(((Reach) list.getAdapter().getItem(position)).getId())) {
            position++;
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent open = shadowOf(chooser).getNextStartedActivity();
        assertEquals(NewPatrolWorkLogActivity.class.getName(), open.getComponent().getClassName());

        NewPatrolWorkLogActivity screen = Robolectric.buildActivity(NewPatrolWorkLogActivity.class, open).setup().get();
        Button patrol = screen.findViewById(R.id.btn_patrol);
        Host.idleFor(Duration.ofSeconds(1));
        patrol.performClick();
        Intent start = shadowOf(app).getNextStartedService();
        while (!TrailMapService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService(); // the push stand-in starts too
        }
        String recordId = start.getStringExtra("trail_record_id");
        ServiceController<TrailMapService> service = Robolectric.buildService(TrailMapService.class, start).create().startCommand(0, 1);
        assertEquals("结束巡河", patrol.getText().toString());

        // Four GPS fixes ten seconds and about 40 m apart along the reach.
        Host.walk(0, 4);
        assertEquals(4, TrailMapService.trailPointList.size());

        patrol.performClick();
        assertEquals(TrailMapService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        Host.idleFor(Duration.ofSeconds(1));
        assertEquals("开始巡河", patrol.getText().toString());

        screen.findViewById(R.id.btn_report).performClick();
        assertTrue(Host.waitFor(screen::isFinishing, Duration.ofSeconds(20)));

        List<Map<String, String>> logs = server.received("/patrolMgr/v1/worklog/addnew");
        assertEquals(1, logs.size());
        Map<String, String> log = logs.get(0);
        assertEquals("reach-qx-town", log.get("reachId"));
        assertTrue(Double.parseDouble(log.get("distanceTotal")) > 50);
        List<Map<String, String>> trails = server.received("/patrolMgr/v1/patrol/add");
        assertEquals(1, trails.size());
        assertEquals(recordId, trails.get(0).get("patrolId"));
        assertEquals(log.get("workLogId"), trails.get(0).get("workLogId"));
        JSONArray points = JSON.parseArray(trails.get(0).get("points"));
        assertEquals(4, points.size());
    }
}

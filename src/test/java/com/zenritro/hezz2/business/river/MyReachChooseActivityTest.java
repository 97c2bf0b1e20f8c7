/*
 * Opens the my-reaches module as qxz_hz and checks both of its tabs. The tabs run as child
 * activities under MyReachChooseActivity's LocalActivityManager: the list under subActivity1 and
 * the map under subActivity0. A tapped reach opens RiverInfoActivity, whose fields and chairman
 * grid must match the stub server's data, and tapping a chairman starts a dial Intent. Activities
 * started from the child tabs are read from the application's queue, not from the choose activity.
 */
package com.zenritro.hezz2.business.river;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Reach;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.StubServer;

/** J13: qxz_hz opens 我的河道, sees his two reaches on the list and the map, and opens one with its details and chairmen. */
@RunWith(RobolectricTestRunner.class)
public class MyReachChooseActivityTest {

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
    public void opensAReachWithItsDetailsAndChairmen() throws Exception {
        Intent module = Host.openModule(Host.openMainScreen("qxz_hz", "123456"), R.id.gv_help_function, "我的河道");
        MyReachChooseActivity choose = Robolectric.buildActivity(MyReachChooseActivity.class, module).setup().get();
        ReachListActivity list = (ReachListActivity) choose.getLocalActivityManager().getActivity("subActivity1");
        ListView reaches = list.findViewById(R.id.lv_reach);
        assertTrue(Host.waitFor(() -> reaches.getCount() == 2, Duration.ofSeconds(10)));
        // The two reaches can arrive in either order, so the row is picked by its id.
        int position = "reach-qx-town".equals(((Reach) reaches.getItemAtPosition(0)).getId()) ? 0 : 1;
        reaches.performItemClick(reaches.getAdapter().getView(position, null, reaches), position, position);
        // The child list activity starts the info screen, so the Intent is taken from the
        // application rather than from choose.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RiverInfoActivity.class.getName(), open.getComponent().getClassName());

        RiverInfoActivity info = Robolectric.buildActivity(RiverInfoActivity.class, open).setup().get();
        TextView name = info.findViewById(R.id.tv_rname);
        // The name is polled for, and the other fields are read once it appears, on the assumption
        // that they arrive in the same answer.
        assertTrue(Host.waitFor(() -> "清溪河清溪镇段".equals(name.getText().toString()), Duration.ofSeconds(10)));
        assertEquals("上溪桥", text(info, R.id.tv_rstart));
        assertEquals("出境断面", text(info, R.id.tv_rend));
        assertEquals("6.2千米", text(info, R.id.tv_rlength));
        assertEquals("镇街级", text(info, R.id.tv_level));
        GridView chairmen = info.findViewById(R.id.gv_chairmans);
        assertEquals(1, chairmen.getCount());
        // With one chairman listed, the no-chairman hint stays hidden.
        assertEquals(View.GONE, info.findViewById(R.id.tv_no_chairman).getVisibility());
        View chairman = chairmen.getAdapter().getView(0, null, chairmen);
        assertEquals("镇街级河长", ((TextView) chairman.findViewById(R.id.tv_clevel)).getText().toString());
        assertEquals("王清河", ((TextView) chairman.findViewById(R.id.tv_cname)).getText().toString());
        // Tapping a chairman's row dials his number, so it needs no call permission.
        chairman.findViewById(R.id.ll).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        // the map tab draws both reaches, each with its name
        choose.findViewById(R.id.map).performClick();
        // The map child exists once its tab is clicked. Its layers are read through the field
        // names lineLayer and textLayer.
        ReachMapActivity map = (ReachMapActivity) choose.getLocalActivityManager().getActivity("subActivity0");
        GraphicsLayer lines = ReflectionHelpers.getField(map, "lineLayer");
        GraphicsLayer names = ReflectionHelpers.getField(map, "textLayer");
        // Each reach needs both a line and a name label, so both layers must reach two graphics.
        assertTrue(Host.waitFor(() -> lines.getGraphicIDs().length == 2 && names.getGraphicIDs().length == 2, Duration.ofSeconds(10)));
        // The reach request sent to the server asked for geometry, with geoNeed set to Y.
        assertEquals("Y", server.received("/logworklog/reach").get(0).get("geoNeed"));
    }

    private static String text(RiverInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }
}

/*
 * Walks three read-only screens after one login. The river directory from the help grid lists four
 * reaches with their regions and opens one. The chairman directory lists two chairmen, and its
 * call button starts a dial intent. The river archive screen is built with no intent and sums up
 * each river. Each list loads asynchronously, so counts are polled before rows are read, and rows
 * are inflated through the adapter's getView to read the text a user would see.
 */
package com.zenritro.hezz2.business.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.PagerActivity;
import com.zenritro.hezz2.business.river.ReachDocActivity;
import com.zenritro.hezz2.entity.DirectoryChairman;
import com.zenritro.hezz2.entity.DirectoryRiver;
import com.zenritro.hezz2.entity.RiverDocInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** J13: the river and chairman directories list by region and open one; the river archives sum up each river. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryActivitiesTest {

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
    public void listsRiversAndChairmenByRegionAndOpensOne() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        DirectoryRiverActivity rivers = Robolectric.buildActivity(DirectoryRiverActivity.class, Host.openModule(main, R.id.gv_help_function, "河流名录")).setup().get();
        ListView riverList = rivers.findViewById(R.id.id_listview);
        // Rows are read only after the list from the stub server holds all four reaches.
        assertTrue(Host.waitFor(() -> riverList.getCount() == 4, Duration.ofSeconds(10)));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            DirectoryRiver r = (DirectoryRiver) riverList.getItemAtPosition(i);
            // The region comes from the item object and the reach text from an inflated row, so
            // both the data and how it is bound to the row are checked.
            shown.add(r.getRegionName() + " " + ((TextView) riverList.getAdapter().getView(i, null, riverList).findViewById(R.id.tv_reach)).getText());
        }
        assertEquals(List.of("清溪镇 清溪河清溪镇段", "清溪镇 白溪清溪镇段", "东村 清溪河东村段", "白沙镇 清溪河白沙镇段"), shown);
        // Position 2 is 东村's reach, so the detail screen must show 清溪河东村段 and 东村.
        riverList.performItemClick(riverList.getAdapter().getView(2, null, riverList), 2, 2);
        // The recorded intent is used to build the detail screen.
        Intent open = shadowOf(rivers).getNextStartedActivity();
        DirectoryRiverDetailActivity river = Robolectric.buildActivity(DirectoryRiverDetailActivity.class, open).setup().get();
        assertEquals("清溪河东村段", ((TextView) river.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("东村", ((TextView) river.findViewById(R.id.tv_region)).getText().toString());

        // the chairmen, each with his region, post and reaches; the call button dials him
        DirectoryChairmanActivity chairmen = Robolectric.buildActivity(DirectoryChairmanActivity.class, Host.openModule(main, R.id.gv_help_function, "河长名录")).setup().get();
        ListView chairmanList = chairmen.findViewById(R.id.id_listview);
        assertTrue(Host.waitFor(() -> chairmanList.getCount() == 2, Duration.ofSeconds(10)));
        // Row 1 is the second chairman; row 0 is checked field by field below.
        assertEquals("李东溪", ((DirectoryChairman.DirectoryChairmanBean) chairmanList.getItemAtPosition(1)).getName());
        View row = chairmanList.getAdapter().getView(0, null, chairmanList);
        // Six text views joined by spaces. tvreachIds1 and tvreachIds2 hold the chairman's two
        // reaches.
        assertEquals("王清河 清溪镇 镇街级河长 镇长 清溪河清溪镇段 白溪清溪镇段", text(row, R.id.tv_name) + " " + text(row, R.id.tvregionName) + " "
                + text(row, R.id.tvgradeName) + " " + text(row, R.id.tvposition) + " " + text(row, R.id.tvreachIds1) + " " + text(row, R.id.tvreachIds2));
        row.findViewById(R.id.iv_call).performClick();
        Intent dial = shadowOf(chairmen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in; it does not
        // place the call.
        assertEquals("tel:13800000001", dial.getDataString());

        // the river archives (their only starter, a city dashboard tab, is never shown)
        ReachDocActivity docs = Robolectric.buildActivity(ReachDocActivity.class).setup().get();
        ListView docList = docs.findViewById(R.id.lv_water);
        assertTrue(Host.waitFor(() -> docList.getCount() == 2, Duration.ofSeconds(10)));
        RiverDocInfo qx = (RiverDocInfo) docList.getItemAtPosition(0);
        // The first archive row must read 3 for getArNum, 2 for getCeNum and Ⅳ类 for the water
        // level.
        assertEquals("清溪河 3 2 Ⅳ类", qx.getRiverName() + " " + qx.getArNum() + " " + qx.getCeNum() + " " + qx.getWaterLevel());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

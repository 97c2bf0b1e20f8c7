/*
 * Opens the 考核通报 module as a town user and checks the bulletin list and one bulletin's text
 * against the stub server. The list screen is built from the module's Intent and its rows are read
 * through the adapter. The clicked row's started Intent builds the detail screen.
 */
package com.zenritro.hezz2.business.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.PagerActivity;
import com.zenritro.hezz2.entity.Bulletin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.StubServer;

/** J12: the work grid's 考核通报 module lists the assessment bulletins, newest first, and opens one's text. */
@RunWith(RobolectricTestRunner.class)
public class BulletinKhtbListActivityTest {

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
    public void listsBulletinsAndOpensOne() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        BulletinKhtbListActivity bulletins = Robolectric.buildActivity(BulletinKhtbListActivity.class,
                Host.openModule(main, R.id.gv_help_function, "考核通报")).setup().get();
        ListView list = bulletins.findViewById(R.id.listview);
        // Waits for both bulletins; the checks below expect the newer one first.
        assertTrue(Host.waitFor(() -> list.getCount() == 2, Duration.ofSeconds(10)));
        // The list request must have asked the server for type 4.
        assertEquals("4", server.received("/bulletin/v1/bulletin/selectByFirst").get(0).get("type"));
        // Rows are built straight from the adapter with no recycled view, so the check does not
        // depend on the ListView's laid-out children.
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.notice_title);
        assertEquals("2024年4月河长履职考核通报", title.getText().toString());
        assertEquals("2024年一季度河长制工作考核通报", ((Bulletin) list.getItemAtPosition(1)).getTitle());

        // Clicks the second, older bulletin, passing a freshly built row view for it.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        BulletinKhtbDetailActivity detail = Robolectric.buildActivity(BulletinKhtbDetailActivity.class,
                shadowOf(bulletins).getNextStartedActivity()).setup().get();
        // trim lets whitespace around the shown content pass.
        assertEquals("一季度考核结果：清溪镇第一，白沙镇第二。", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString().trim());
    }
}

/*
 * Checks the notice screen opened from the home tab's bell against a local StubServer: the list
 * loads four notices, then the region picker narrows it first to a county and then to one of its
 * towns, each choice sending a new announcement/list request. A pull to refresh is triggered by
 * calling the layout's private listener, and the one remaining notice is opened in its detail
 * screen. The titles helper reads items through the adapter, so it counts them whether or not rows
 * are laid out.
 */
package com.zenritro.hezz2.business.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.PagerActivity;
import com.zenritro.hezz2.entity.Notice;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** J12: the home tab's bell lists the server's notices newest first, narrows them to a picked region and opens one. */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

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
    public void listsNoticesByRegionAndOpensOne() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        Host.tabView(main, R.id.iv_user_notice).performClick();
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = notices.findViewById(R.id.lv_notice);
        // The list fills after the first announcement/list request returns, so its count is
        // polled.
        assertTrue(Host.waitFor(() -> list.getCount() == 4, Duration.ofSeconds(10)));
        assertEquals(List.of("关于开展汛前河道清障的通知", "白沙镇河道保洁检查情况", "巡河日志填写要求", "一季度水质通报"), titles(list));

        // the county: the city's own notice drops out
        notices.findViewById(R.id.btn_region).performClick();
        View picker = notices.findViewById(R.id.fgmt_citypicker);
        ((WheelView) picker.findViewById(R.id.wv_county)).setCurrentItem(1); // where a user's scroll ends
        picker.findViewById(R.id.btn_ok).performClick();
        assertTrue(Host.waitFor(() -> list.getCount() == 3, Duration.ofSeconds(10)));
        assertEquals("清溪区", ((TextView) notices.findViewById(R.id.tv_regionname)).getText().toString());
        // get(1) is the request made by the county choice; get(0) was the initial load.
        assertEquals("120102000000", server.received("/office/v1/announcement/list").get(1).get("region"));
        assertEquals(List.of("关于开展汛前河道清障的通知", "白沙镇河道保洁检查情况", "巡河日志填写要求"), titles(list));

        // a pull to refresh with nothing newer on the server keeps each notice once
        SwipeRefreshLayout swipe = notices.findViewById(R.id.swipe_notice);
        swipe.setRefreshing(true);
        // setRefreshing alone does not call the listener, so the private mListener is invoked
        // directly; the wait ends when the screen clears the refreshing flag after reloading.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(Host.waitFor(() -> !swipe.isRefreshing(), Duration.ofSeconds(10)));
        assertEquals(List.of("关于开展汛前河道清障的通知", "白沙镇河道保洁检查情况", "巡河日志填写要求"), titles(list));

        // one of its towns
        notices.findViewById(R.id.btn_region).performClick();
        ((WheelView) picker.findViewById(R.id.wv_town)).setCurrentItem(2);
        // Town index 2 is 白沙镇, which narrows the list to its single notice.
        picker.findViewById(R.id.btn_ok).performClick();
        assertTrue(Host.waitFor(() -> list.getCount() == 1, Duration.ofSeconds(10)));
        assertEquals("白沙镇", ((TextView) notices.findViewById(R.id.tv_regionname)).getText().toString());

        // A freshly built view for position 0 is passed as the clicked row, and the detail
        // activity is built from the Intent the click starts.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, shadowOf(notices).getNextStartedActivity()).setup().get();
        assertEquals("白沙镇河道保洁检查情况", ((TextView) detail.findViewById(R.id.notice_title)).getText().toString());
        assertEquals("4月中旬白沙镇各河段保洁检查全部合格，白沙渡口漂浮物需加密打捞。",
                ((TextView) detail.findViewById(R.id.notice_content)).getText().toString().trim());
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        // Each adapter item is cast to Notice, for positions 0 to getCount() minus 1.
        for (int i = 0; i < list.getCount(); i++) out.add(((Notice) list.getItemAtPosition(i)).getTitle());
        return out;
    }
}

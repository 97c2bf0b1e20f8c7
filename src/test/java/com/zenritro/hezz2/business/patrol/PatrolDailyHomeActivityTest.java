/*
 * Tests the 巡河日志 module: its own-log tab and its 下级 tab, which lists subordinates with their logs
 * and comments. Each test logs in through Host.openMainScreen, opens the module from the work grid
 * and reads tab lists through Host.tabView. newLog opens a fresh log for a reach through the 巡河
 * chooser; tapping back on it leaves a draft, which the tests rely on to fill the list. The first
 * test uploads one patrol and keeps one draft, then checks the listed rows, the trail tab,
 * deletion of the draft and the embedded page's lifecycle; the others check an outfall's event
 * report and a comment round trip.
 */
package com.zenritro.hezz2.business.patrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.business.PagerActivity;
import com.zenritro.hezz2.business.event.EventReportActivity;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.service.TrailMapService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** J4: the work grid's 巡河日志, one's own logs and one's subordinates' logs with their comments. */
@RunWith(RobolectricTestRunner.class)
public class PatrolDailyHomeActivityTest {

    /**
     * The stub server for the current test.
     */
    private StubServer server;
    /**
     * The per-test application; its shadow records the activities and services started from it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null); // outlives Robolectric's per-test application
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Host.stopServing(server);
    }

    /**
     * A town chief uploads a patrol of 清溪河清溪镇段 and leaves a new log of 白溪清溪镇段 as a draft: 我的 lists the
     * draft and the uploaded log of this month with their reach and length; the uploaded one opens with its trail;
     * the draft is deleted by a long press.
     */
    @Test
    public void ownLogsListTheUploadedOneAndADraftIsDeleted() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        // A new log of 清溪河清溪镇段 whose patrol is run, ended and uploaded below.
        NewPatrolWorkLogActivity patrol = newLog(main, "reach-qx-town");
        patrol.findViewById(R.id.btn_patrol).performClick();
        // Only the TrailMapService intent is wanted among the recorded starts, so others are
        // skipped.
        Intent trail = shadowOf(app).getNextStartedService();
        while (!TrailMapService.class.getName().equals(trail.getComponent().getClassName())) {
            trail = shadowOf(app).getNextStartedService(); // the push stand-in starts too
        }
        ServiceController<TrailMapService> service = Robolectric.buildService(TrailMapService.class, trail).create().startCommand(0, 1);
        // Four fixes, enough for the patrol to be kept when ended.
        Host.walk(0, 4);
        // Ending the patrol and destroying the service, then idling, leaves the log ready to
        // submit.
        patrol.findViewById(R.id.btn_patrol).performClick();
        service.destroy();
        Host.idleFor(Duration.ofSeconds(1));
        Host.idleFor(Duration.ofMillis(600)); // past DateUtil's double-tap guard
        patrol.findViewById(R.id.btn_report).performClick();
        // A finishing screen means the log was accepted for upload.
        assertTrue(Host.waitFor(patrol::isFinishing, Duration.ofSeconds(20)));
        // The second log is left with back, which is what makes it the draft the list shows.
        newLog(main, "reach-bx-town").findViewById(R.id.btn_back).performClick();

        ActivityController<PatrolDailyHomeActivity> shown = Robolectric.buildActivity(PatrolDailyHomeActivity.class,
                Host.openModule(main, R.id.gv_patrol_daily, "巡河日志")).setup();
        PatrolDailyHomeActivity home = shown.get();
        assertEquals("巡河日志", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        ListView logs = Host.tabView(home, R.id.lv_daily);
        assertTrue(Host.waitFor(() -> logs.getCount() == 2, Duration.ofSeconds(10)));
        // The draft is listed first, then the uploaded log, each with its reach name and upload
        // state.
        assertEquals(List.of("白溪清溪镇段 未上传", "清溪河清溪镇段 已上传"), rows(logs));
        View uploaded = logs.getAdapter().getView(1, null, logs);
        // The uploaded row's title holds the chief's name, the reach and 巡河日志.
        assertTrue(text(uploaded, R.id.daily_title_tv).contains(" 王清河 清溪河清溪镇段 巡河日志"));
        // The length is shown in whole metres, e.g. 共:120m.
        assertTrue(text(uploaded, R.id.patrol_distance_tv).matches("共:\\d+m"));

        // The row is opened through the application, so its intent is read from the application's
        // shadow.
        logs.performItemClick(uploaded, 1, 1);
        AddPatrolLogActivity log = Robolectric.buildActivity(AddPatrolLogActivity.class,
                Host.delivered(shadowOf(app).getNextStartedActivity())).setup().get();
        assertEquals("清溪河清溪镇段", text(log, R.id.tv_reachname));
        log.findViewById(R.id.iv_patrol).performClick();
        // tv_label only exists once the trail tab has loaded, so the test polls until it is found.
        assertTrue(Host.waitFor(() -> log.findViewById(R.id.tv_label) != null, Duration.ofSeconds(10)));
        assertEquals("巡河轨迹1", text(log, R.id.tv_label));
        log.findViewById(R.id.iv_instructions).performClick(); // one's own log takes no comment
        assertNull(log.findViewById(R.id.comment_btn));

        // The long-press listener is called directly for row 0, the draft, then the confirm
        // dialog's positive button deletes it.
        logs.getOnItemLongClickListener().onItemLongClick(logs, logs.getAdapter().getView(0, null, logs), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> logs.getCount() == 1, Duration.ofSeconds(10)));
        assertEquals(List.of("清溪河清溪镇段 已上传"), rows(logs));
        // No Daily other than type 2 remains in the local database, so the deleted draft's row is
        // gone.
        assertEquals(0, ApplicationEx.getInstance().getDbUtils().findAll(Daily.class).stream().filter(d -> d.getType() != 2).count());

        // the log page pauses and closes with the screen
        Activity self = ReflectionHelpers.<LocalActivityManager>getField(home, "mLocal").getActivity("self");
        // Pausing the screen must pause the hosted page, and destroying it must destroy that page
        // too.
        shown.pause();
        assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(self, "isResumed"));
        shown.stop().destroy();
        assertTrue(self.isDestroyed());
    }

    /**
     * A draft log of 清溪河清溪镇段 opened from 我的 shows the reach's outfall under 排口; its 上报事件 opens the event
     * report for that outfall and the log.
     */
    @Test
    public void draftLogsOutfallReportsAnEvent() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        // Back on a new log leaves a draft, the only row expected below.
        newLog(main, "reach-qx-town").findViewById(R.id.btn_back).performClick();
        PatrolDailyHomeActivity home = Robolectric.buildActivity(PatrolDailyHomeActivity.class,
                Host.openModule(main, R.id.gv_patrol_daily, "巡河日志")).setup().get();
        ListView logs = Host.tabView(home, R.id.lv_daily);
        assertTrue(Host.waitFor(() -> logs.getCount() == 1, Duration.ofSeconds(10)));
        logs.performItemClick(logs.getAdapter().getView(0, null, logs), 0, 0);
        AddPatrolLogActivity log = Robolectric.buildActivity(AddPatrolLogActivity.class,
                Host.delivered(shadowOf(app).getNextStartedActivity())).setup().get();
        // The 排口 tab lists the reach's outfall, with 上报事件 shown for it.
        log.findViewById(R.id.iv_outfall).performClick();
        assertEquals("上溪桥雨水排口", text(log, R.id.tv_name));
        assertEquals(View.VISIBLE, log.findViewById(R.id.btn_event).getVisibility());
        log.findViewById(R.id.btn_event).performClick(); // 上报事件 opens the event report, not the log again
        Intent report = shadowOf(log).getNextStartedActivity();
        assertEquals(EventReportActivity.class.getName(), report.getComponent().getClassName());
        // The event report receives the outfall's id and the draft's id, so the event is tied to
        // both.
        assertEquals("of-qx-1", report.getStringExtra("componentid"));
        assertEquals(((Daily) logs.getItemAtPosition(0)).getId(), report.getStringExtra("workid"));
    }

    /**
     * A town chief's 下级 lists the log writers of his villages with their logs this month; 李东溪's opens his
     * logs, and his morning log opens with its details, trail, photo and the chief's comment; a comment the chief
     * adds is kept and shown when the log opens again.
     */
    @Test
    public void subordinatesLogsOpenWithTheirTrailPhotosAndComments() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        PatrolDailyHomeActivity home = Robolectric.buildActivity(PatrolDailyHomeActivity.class,
                Host.openModule(main, R.id.gv_patrol_daily, "巡河日志")).setup().get();
        // Switches to the 下级 tab.
        home.findViewById(R.id.radio_lower).performClick();
        ListView subordinates = Host.tabView(home, R.id.lv_chairman);
        assertTrue(Host.waitFor(() -> subordinates.getCount() == 3, Duration.ofSeconds(10))); // 李东溪, 刘小溪 (东村), 孙西溪 (西村)
        View chief = subordinates.getAdapter().getView(0, null, subordinates);
        // Name, this month's log count and village, joined with spaces: 李东溪 has two logs in 东村.
        assertEquals("李东溪 2 东村", text(chief, R.id.river_chiefname_tv) + " " + text(chief, R.id.daily_count_tv) + " " + text(chief, R.id.river_chief_address_tv));
        // The second subordinate has written no log this month.
        assertEquals("0", text(subordinates.getAdapter().getView(1, null, subordinates), R.id.daily_count_tv));

        subordinates.performItemClick(chief, 0, 0);
        // The subordinate's log list is opened through the application, so its intent comes from
        // the application's shadow.
        PatrolSubDailyListActivity list = Robolectric.buildActivity(PatrolSubDailyListActivity.class,
                Host.delivered(shadowOf(app).getNextStartedActivity())).setup().get();
        ListView logs = list.findViewById(R.id.lv_component);
        // Row 1 is the morning log whose start time ends 08:00:00.
        assertTrue(Host.waitFor(() -> logs.getCount() == 2, Duration.ofSeconds(10)));
        View morning = logs.getAdapter().getView(1, null, logs);
        assertTrue(text(morning, R.id.start_time_content).endsWith(" 08:00:00"));
        assertEquals("共:1.52km", text(morning, R.id.patrol_distance_tv));

        logs.performItemClick(morning, 1, 1);
        AddPatrolLogActivity log = Robolectric.buildActivity(AddPatrolLogActivity.class,
                Host.delivered(shadowOf(list).getNextStartedActivityForResult().intent)).setup().get();
        assertEquals("东村水闸前有少量漂浮物，已通知保洁员打捞。", text(log, R.id.et_content));
        assertEquals("1.6公里", text(log, R.id.tv_reachlength));
        GridView photos = log.findViewById(R.id.gv_photo);
        assertTrue(Host.waitFor(() -> photos.getCount() == 1, Duration.ofSeconds(10)));
        // The photo is loaded from the server, seen as a request for its file.
        assertTrue(Host.waitFor(() -> !server.received("/fm/icon/worklog-dc-1.png").isEmpty(), Duration.ofSeconds(10))); // the photo is fetched to show
        log.findViewById(R.id.iv_patrol).performClick();
        // The trail tab shows the same 1.52km as the list row.
        assertTrue(Host.waitFor(() -> "1.52km".equals(text(log, R.id.tv_distince)), Duration.ofSeconds(10)));
        log.findViewById(R.id.iv_instructions).performClick();
        ViewGroup comments = log.findViewById(R.id.id_listview);
        assertTrue(Host.waitFor(() -> comments.getChildCount() == 1, Duration.ofSeconds(10)));
        assertEquals("王清河", text(comments.getChildAt(0), R.id.tvChairmanName));
        assertEquals("东村水闸前的漂浮物当天清理，下周复查。", text(comments.getChildAt(0), R.id.tvContent));

        log.findViewById(R.id.comment_btn).performClick(); // an empty comment is refused
        assertTrue(Host.waitFor(() -> "批示失败".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
        ((TextView) log.findViewById(R.id.comment_content)).setText("漂浮物清理后拍照上传");
        log.findViewById(R.id.comment_btn).performClick();
        // The new comment is appended after the existing one.
        assertTrue(Host.waitFor(() -> comments.getChildCount() == 2, Duration.ofSeconds(10)));
        assertEquals("批示完成", ShadowToast.getTextOfLatestToast());
        // A new log screen is built for the same row, so the two comments it shows come from the
        // server, not the earlier screen.
        logs.performItemClick(logs.getAdapter().getView(1, null, logs), 1, 1); // opened again, the comment is kept
        AddPatrolLogActivity again = Robolectric.buildActivity(AddPatrolLogActivity.class,
                Host.delivered(shadowOf(list).getNextStartedActivityForResult().intent)).setup().get();
        again.findViewById(R.id.iv_instructions).performClick();
        ViewGroup kept = again.findViewById(R.id.id_listview);
        assertTrue(Host.waitFor(() -> kept.getChildCount() == 2, Duration.ofSeconds(10)));
        assertEquals("王清河 漂浮物清理后拍照上传", text(kept.getChildAt(1), R.id.tvChairmanName) + " " + text(kept.getChildAt(1), R.id.tvContent));
    }

    /** Opens the work grid's 巡河 and picks the reach: its new log. */
    private NewPatrolWorkLogActivity newLog(PagerActivity main, String reach) throws Exception {
        Host.idleFor(Duration.ofMillis(600)); // past DateUtil's double-tap guard
        // The same work grid holds the 巡河 cell, which opens the reach chooser.
        ReachChooseActivity chooser = Robolectric.buildActivity(ReachChooseActivity.class, Host.openModule(main, R.id.gv_patrol_daily, "巡河")).setup().get();
        ListView reaches = chooser.findViewById(R.id.lv_reach);
        assertTrue(Host.waitFor(() -> reaches.getCount() > 0, Duration.ofSeconds(10)));
        int i = 0;
        // Linear search by id; a missing reach runs past the end of the list and throws.
        while (!reach.equals(((Reach) reaches.getItemAtPosition(i)).getId())) {
            i++;
        }
        reaches.performItemClick(reaches.getAdapter().getView(i, null, reaches), i, i);
        NewPatrolWorkLogActivity log = Robolectric.buildActivity(NewPatrolWorkLogActivity.class, Host.delivered(shadowOf(chooser).getNextStartedActivity())).setup().get();
        // Gives the new log screen a second for its startup work.
        Host.idleFor(Duration.ofSeconds(1));
        return log;
    }

    /** Each listed log's reach and upload state. */
    private static List<String> rows(ListView logs) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < logs.getCount(); i++) {
            Daily daily = (Daily) logs.getItemAtPosition(i);
            // Each row reads as reach name and patrol state, e.g. 清溪河清溪镇段 已上传.
            rows.add(daily.getReachname() + " " + daily.getPatrolstate());
        }
        return rows;
    }

    /**
     * Accepts an Activity or a View and searches under it; any other object throws
     * ClassCastException.
     */
    private static String text(Object root, int id) {
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}

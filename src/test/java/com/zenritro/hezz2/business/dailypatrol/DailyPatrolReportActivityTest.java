/*
 * Runs a daily patrol as qxz_hz, opened from the work grid. The patrol starts its tracking
 * service, receives four GPS fixes and is ended. A problem with a fixed deduction and a photo is
 * then added and listed. The patrol is submitted through the submit screen's region, river and
 * reach dialogs. Finally the test checks the trail, the patrol record, the problem and the photo
 * as the server received them. The uuid stored in shared preferences ties the trail, the record
 * and the problem together. follow runs the services the app starts, while pick, chooseItem and
 * chooseAndConfirm stand in for the user at pickers and dialogs.
 */
package com.zenritro.hezz2.business.dailypatrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.PagerActivity;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.service.DailyPatrolService;
import com.zenritro.hezz2.service.UploadDailyPatrolProblemService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import stubserver.StubServer;

/** J5: qxz_hz walks a daily patrol from the work grid, records a scored problem with a photo and submits it all. */
@RunWith(RobolectricTestRunner.class)
public class DailyPatrolReportActivityTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
        // Clears LocationHelper's static instance, so the next use creates a new helper against
        // this test's application rather than reusing an existing one.
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null);
        Host.mountStorage();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Host.stopServing(server);
    }

    @Test
    public void patrolWithScoredProblemIsSubmitted() throws Exception {
        DailyPatrolReportActivity patrol = openFromWorkGrid();

        // start, walk four fixes about 40 m apart, end
        patrol.findViewById(R.id.img_start).performClick();
        // follow finds DailyPatrolService among the started services and runs it. Its controller
        // is destroyed once the patrol ends.
        ServiceController<DailyPatrolService> trail = follow(DailyPatrolService.class);
        TextView distance = patrol.findViewById(R.id.tv_distance);
        LocationManager locations = app.getSystemService(LocationManager.class);
        for (int i = 0; i < 4; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // Each step moves 0.0004° east and 0.0001° south. At about 30.2° latitude that is
            // roughly 38.5 m east and 11.1 m south, about 40 m per step. Three steps therefore
            // cover about 120 m, which clears the 100 m assertion.
            fix.setLongitude(120.095 + i * 0.0004);
            fix.setLatitude(30.205 - i * 0.0001);
            // Each fix has a 5 m accuracy, a time 10 s after the previous one and the current
            // elapsed-realtime stamp, so it reads as a fresh, precise GPS fix.
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis() + i * 10000L);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix);
            // Idling 10 s lets the service and the screen handle each fix before the next one
            // arrives.
            Host.idleFor(Duration.ofSeconds(10));
        }
        // The shown text doubles as the failure message. The trailing "m" is stripped before
        // parsing the metres.
        assertTrue(distance.getText().toString(), Integer.parseInt(distance.getText().toString().replace("m", "")) > 100);
        patrol.findViewById(R.id.img_end).performClick();
        // Destroying the controller ends the service just as Android would once the patrol is
        // ended.
        trail.destroy();
        Host.idleFor(Duration.ofSeconds(1));

        // a problem on the reach, chosen from the server's lists, with its fixed deduction and a photo
        patrol.findViewById(R.id.img_report_problem).performClick();
        DailyPatrolAddProblemActivity problem = Robolectric.buildActivity(DailyPatrolAddProblemActivity.class,
                shadowOf(patrol).getNextStartedActivity()).setup().get();
        // Regions list seven places, 清溪镇 has two rivers and 白溪 has one reach in that town. That
        // reach is later sent as reachId "reach-bx-town".
        assertEquals(Arrays.asList("示范省", "示范市", "清溪区", "清溪镇", "东村", "西村", "白沙镇"), pick(problem, R.id.rl_region, R.id.fgmt_regionpicker, "清溪镇"));
        assertEquals(Arrays.asList("清溪河", "白溪"), pick(problem, R.id.rl_river, R.id.fgmt_riverpicker, "白溪"));
        assertEquals(Arrays.asList("白溪清溪镇段"), pick(problem, R.id.rl_reach, R.id.fgmt_reachpicker, "白溪清溪镇段"));
        ((EditText) problem.findViewById(R.id.et_problem_description)).setText("桥下漂浮物成片");
        problem.findViewById(R.id.ll_choose_problem_type).performClick();
        chooseItem("河面有漂浮物");
        // mDeductScore is set once the type's scoring loads. For this fixed-deduction type it
        // becomes 2, which is sent as buckleScores "2".
        assertTrue(Host.waitFor(() -> (int) ReflectionHelpers.getField(problem, "mDeductScore") == 2, Duration.ofSeconds(10)));
        assertEquals("扣分类型：固定扣分", ((TextView) problem.findViewById(R.id.tv_score_type)).getText().toString());
        problem.findViewById(R.id.iv_take_photo).performClick();
        chooseItem("拍照");
        Host.takePhoto(problem);
        problem.findViewById(R.id.iv_save_problem).performClick();
        // A problem with region, river, reach, description, type and photo is accepted, and the
        // add screen finishes.
        assertTrue(problem.isFinishing());

        patrol.findViewById(R.id.img_problem_list).performClick();
        DailyPatroProblemListActivity list = Robolectric.buildActivity(DailyPatroProblemListActivity.class,
                shadowOf(patrol).getNextStartedActivity()).setup().get();
        RecyclerView problems = list.findViewById(R.id.recycler_view);
        // The adapter count is available at once, but row views exist only after layout, so the
        // test waits for them before reading their text.
        assertEquals(1, problems.getAdapter().getItemCount());
        Host.waitFor(() -> problems.getChildCount() == 1, Duration.ofSeconds(2));
        assertEquals("白溪清溪镇段", ((TextView) problems.getChildAt(0).findViewById(R.id.tv_reach_name)).getText().toString());
        assertEquals("河面有漂浮物", ((TextView) problems.getChildAt(0).findViewById(R.id.tv_problem_content)).getText().toString());

        // submit: no reach chosen is refused; one of the river's two reaches is sent
        String recordId = app.getSharedPreferences("user_data", 0).getString("daily_patrol_uuid", "");
        patrol.findViewById(R.id.send).performClick();
        Intent open = shadowOf(patrol).getNextStartedActivityForResult().intent;
        DailyPatrolSubmitActivity submit = Robolectric.buildActivity(DailyPatrolSubmitActivity.class, open).setup().get();
        // The submit screen loads its regions from the server, so the region dialog is opened only
        // after mSelectRegions is filled.
        assertTrue(Host.waitFor(() -> !ReflectionHelpers.<List<?>>getField(submit, "mSelectRegions").isEmpty(), Duration.ofSeconds(10)));
        submit.findViewById(R.id.rl_region).performClick();
        chooseAndConfirm("清溪镇");
        submit.findViewById(R.id.rl_river).performClick();
        chooseAndConfirm("清溪河(清溪镇)");
        Thread.sleep(600); // DateUtil ignores any tap within 0.5 s of the last one, on any screen
        submit.findViewById(R.id.btn_submit).performClick();
        // Region and river alone are refused with the reach prompt.
        assertEquals("请选择巡查河段", ShadowToast.getTextOfLatestToast());
        submit.findViewById(R.id.rl_reach_choose).performClick();
        // The reach dialog lists both reaches of 清溪河 in 清溪镇. The second is chosen, and it is later
        // sent as reachId "reach-qx-dc".
        List<String> reaches = chooseAndConfirm("清溪河东村段(清溪镇)");
        assertEquals(Arrays.asList("清溪河清溪镇段(清溪镇)", "清溪河东村段(清溪镇)"), reaches);
        submit.findViewById(R.id.rl_river).performClick();
        chooseAndConfirm("清溪河(清溪镇)"); // rivers confirmed again: the reaches are to be chosen again
        Thread.sleep(600);
        // Resetting the toasts means the assertion below can only pass on a new toast, not on the
        // identical text left from the first refusal.
        ShadowToast.reset();
        submit.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择巡查河段", ShadowToast.getTextOfLatestToast());
        submit.findViewById(R.id.rl_reach_choose).performClick();
        chooseAndConfirm("清溪河东村段(清溪镇)");
        Thread.sleep(600); // a second tap within 0.5 s is ignored
        submit.findViewById(R.id.btn_submit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(Duration.ofMillis(200));
        // The upload service is found among the started intents and run the way Android runs it.
        ServiceController<UploadDailyPatrolProblemService> upload = follow(UploadDailyPatrolProblemService.class);
        // Both conditions must hold: the submit screen is finishing and exactly one photo upload
        // has arrived.
        assertTrue(Host.waitFor(() -> submit.isFinishing() && server.received("/eventMgr/v1/event/uploadFiles").size() == 1, Duration.ofSeconds(20)));
        upload.destroy();
        // Returning the submit screen's result to the patrol screen closes the patrol, so the next
        // send is refused.
        shadowOf(patrol).receiveResult(open, shadowOf(submit).getResultCode(), shadowOf(submit).getResultIntent());
        patrol.findViewById(R.id.send).performClick();
        assertEquals("请先开始巡查", ShadowToast.getTextOfLatestToast()); // the submitted patrol is closed

        Map<String, String> sentTrail = server.received("/patrolMgr/v1/patrol/add").get(0);
        assertEquals(recordId, sentTrail.get("patrolId"));
        // The trail holds the four fixes fed in above.
        assertEquals(4, JSON.parseArray(sentTrail.get("points")).size());
        Map<String, String> record = server.received("/patrol/v1/ExeAssPatrolRecord/add").get(0);
        // The record takes region, river and reach from the submit screen's dialogs.
        assertEquals("120102001000", record.get("regionId"));
        assertEquals("river-qx", record.get("riverId"));
        assertEquals("reach-qx-dc", record.get("reachId"));
        assertEquals(recordId, record.get("locusId"));
        Map<String, String> sent = server.received("/patrol/v1/ExeAssPatrol/add").get(0);
        // The problem keeps the reach chosen on the add screen, not the one chosen at submission.
        assertEquals("reach-bx-town", sent.get("reachId"));
        assertEquals("q1", sent.get("riverQuestionId"));
        assertEquals("2", sent.get("buckleScores"));
        assertEquals("桥下漂浮物成片", sent.get("description"));
        assertEquals(recordId, sent.get("recordId"));
        assertTrue(server.received("/eventMgr/v1/event/uploadFiles").get(0).get("files").endsWith(".jpg"));
    }

    /** Logs in as a user types, then taps 日常巡查 in the work grid. */
    private DailyPatrolReportActivity openFromWorkGrid() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        Intent open = Host.openModule(main, R.id.gv_patrol_daily, "日常巡查");
        return Robolectric.buildActivity(DailyPatrolReportActivity.class, open).setup().get();
    }

    /** The service the app just started, run as Android runs it. */
    private <T extends android.app.Service> ServiceController<T> follow(Class<T> type) {
        Intent start = shadowOf(app).getNextStartedService();
        while (!type.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService(); // the push stand-in starts too
        }
        return Robolectric.buildService(type, start).create().startCommand(0, 1);
    }

    /** Opens a wheel picker by its row, turns it to the label and confirms; the labels it listed. */
    private List<String> pick(DailyPatrolAddProblemActivity screen, int row, int picker, String label) throws Exception {
        View view = screen.getSupportFragmentManager().findFragmentById(picker).getView();
        WheelView wheel = view.findViewById(R.id.wv_common);
        List<String> labels = new ArrayList<>();
        assertTrue(Host.waitFor(() -> ReflectionHelpers.getField(wheel, "mAdapter") != null, Duration.ofSeconds(10)));
        AbstractWheelTextAdapter adapter = ReflectionHelpers.getField(wheel, "mAdapter");
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            labels.add(String.valueOf(adapter.getLabel(i)));
        }
        screen.findViewById(row).performClick();
        Host.idleFor(Duration.ofMillis(200));
        wheel.setCurrentItem(labels.indexOf(label));
        view.findViewById(R.id.btn_ok).performClick();
        Host.idleFor(Duration.ofSeconds(1));
        return labels;
    }

    /**
     * Clicks the item of the latest list dialog whose text matches. indexOf gives -1 when the item
     * is absent.
     */
    private static void chooseItem(String item) {
        ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(item));
    }

    /** Ticks one item of the latest multi-choice dialog, confirms and waits out the loading; the items it listed. */
    private static List<String> chooseAndConfirm(String item) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        List<String> items = new ArrayList<>();
        for (CharSequence c : shadowOf(dialog).getItems()) {
            items.add(c.toString());
        }
        shadowOf(dialog).clickOnItem(items.indexOf(item));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), Duration.ofSeconds(10)));
        return items;
    }
}

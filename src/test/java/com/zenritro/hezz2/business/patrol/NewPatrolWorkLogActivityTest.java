/*
 * Drives the new patrol log screen against a stub server. setUp logs in as qxz_hz, keeps the
 * returned key for direct server queries and opens the log of reach-qx-town through the reach
 * chooser, so every test starts on that screen. A patrol starts through startPatrol, which taps
 * the patrol button and builds TrailMapService from the intent the tap recorded, because
 * Robolectric records service starts without running them; Host.walk then feeds fixes that end up
 * in TrailMapService.trailPointList. Each test ends its patrol by tapping the button again and
 * destroying the service controller. The first test also reads the stored log back through get.
 */
package com.zenritro.hezz2.business.patrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Polyline;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.OutfallActivity;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.common.ShowDialogPhotoActivity;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.service.UploadFileService;
import com.zenritro.hezz2.view.PatrolCheckitemView;

import org.robolectric.RobolectricTestRunner;
import org.junit.runner.RunWith;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import stubserver.StubServer;

/** J3: a town chief picks a reach, patrols it with GPS fixes, ends the patrol and submits the log. */
@RunWith(RobolectricTestRunner.class)
public class NewPatrolWorkLogActivityTest {

    /**
     * The stub server for the current test, queried through received(path) for what the app
     * posted.
     */
    private StubServer server;
    /**
     * The per-test application; its shadow records the services started and stopped through it.
     */
    private Application app;
    /**
     * The log screen opened by openLog in setUp, shared by every step of a test.
     */
    private NewPatrolWorkLogActivity screen;
    /**
     * The key returned by Host.logIn; get sends it as Access-Token to read the server's data as
     * this user.
     */
    private String user;

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
        // The location singleton outlives Robolectric's per-test application: start it afresh.
        Field instance = LocationHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // Login comes before openLog, so the chooser it builds loads reaches as this user.
        user = Host.logIn("qxz_hz", "123456").getKey();
        openLog();
    }

    @After
    public void tearDown() {
        Host.stopServing(server);
    }

    /**
     * During the patrol a photo is taken and viewed, an outfall is checked and the trail map shows
     * the trail; the patrol ends offline, the log is refused until the network is back, then it
     * goes up with its trail, outfall check and photo.
     */
    @Test
    public void patrolEndedOfflineIsUploadedWhenTheNetworkReturns() throws Exception {
        Button patrol = screen.findViewById(R.id.btn_patrol);
        // recordId is read right after the start, while the service holds this patrol's record;
        // the server's trail is later matched against it.
        ServiceController<TrailMapService> service = startPatrol();
        String recordId = TrailMapService.recordId;
        // While a patrol runs the same button reads 结束巡河.
        assertEquals("结束巡河", patrol.getText().toString());
        // Four fixes give four trail points; the trail map and the uploaded trail both expect
        // four.
        Host.walk(0, 4);
        assertEquals(4, TrailMapService.trailPointList.size());

        // a photo taken shows in the log and opens in the viewer
        GridView photos = screen.findViewById(R.id.gv_photo);
        // With no photo yet, cell 0 is the add cell, which starts the picker for a result.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        ArrayList<LocalMedia> taken = new ArrayList<>();
        taken.add(new LocalMedia(Host.photoFile().getPath()));
        // Simulates the picker returning one LocalMedia for Host.photoFile, delivered against the
        // intent the add cell started.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(PictureSelectorActivity.EXTRA_RESULT_MEDIA, taken));
        assertEquals(2, photos.getCount()); // the photo and the add cell
        // Now cell 0 is the photo, so the same click opens the viewer instead of the picker.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        Activity viewer = Robolectric.buildActivity(ShowDialogPhotoActivity.class, Host.delivered(shadowOf(screen).getNextStartedActivity())).setup().get();
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.tv_photo_index)).getText().toString());

        // check items: 无异常 tapped off stays on, and an emoji typed inside the remark goes alone
        PatrolCheckitemView items = ReflectionHelpers.getField(screen, "viewCheckitem");
        // Clicking a checked 无异常 box would normally clear it; the assertion requires it to stay
        // checked.
        CheckBox calm = items.findViewWithTag("ci-water");
        calm.performClick();
        assertTrue(calm.isChecked());
        // The last row of the check item view is the remark row, and its second child is the text
        // field.
        EditText other = (EditText) ((ViewGroup) items.getChildAt(items.getChildCount() - 1)).getChildAt(1);
        other.setText("岸边有垃圾");
        // Inserts a surrogate-pair emoji at index 2; the text is expected back unchanged, so only
        // the emoji is dropped and the characters around it stay.
        other.getText().insert(2, "\uD83D\uDE00");
        assertEquals("岸边有垃圾", other.getText().toString());

        // the outfall page shows the outfall's details and keeps its check
        screen.findViewById(R.id.btn_detail).performClick();
        // The outfall page is started for a result; its intent is kept so a result can be
        // delivered for it later.
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        OutfallActivity outfall = Robolectric.buildActivity(OutfallActivity.class, Host.delivered(edit.intent)).setup().get();
        ((CheckBox) ((ViewGroup) outfall.findViewById(R.id.fl_checkitems)).getChildAt(2)).setChecked(true);
        ((EditText) outfall.findViewById(R.id.edt_content)).setText("排口有异味");
        outfall.findViewById(R.id.btn_detail).performClick();
        Activity detail = Robolectric.buildActivity(OutfallDetailyActivity.class, Host.delivered(shadowOf(outfall).getNextStartedActivity())).setup().get();
        TextView name = detail.findViewById(R.id.outfall_name);
        assertTrue(Host.waitFor(() -> "上溪桥雨水排口".equals(name.getText().toString()), Duration.ofSeconds(10)));
        // The result is delivered as cancelled with no data, yet the check must still show on the
        // log screen, so the check is kept without the result data.
        outfall.findViewById(R.id.save).performClick();
        shadowOf(screen).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        CheckBox smell = (CheckBox) ((ViewGroup) screen.findViewById(R.id.fl_checkitems)).getChildAt(2);
        assertEquals("有异味", smell.getText().toString());
        assertTrue(smell.isChecked());

        // the trail map draws the trail and the photo taken on it
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.ll_trail)).getChildAt(0)).getChildAt(0).performClick();
        TrailMapActivity map = Robolectric.buildActivity(TrailMapActivity.class, Host.delivered(shadowOf(screen).getNextStartedActivity())).setup().get();
        GraphicsLayer line = ReflectionHelpers.getField(map, "lineLayer");
        // The drawn polyline has one point per fix fed above.
        assertEquals(4, ((Polyline) line.getGraphic(line.getGraphicIDs()[0]).getGeometry()).getPointCount());
        assertEquals(1, ((GraphicsLayer) ReflectionHelpers.getField(map, "photoLayer")).getGraphicIDs().length);

        // ended offline: the log waits for the network
        Host.setNetwork(false);
        patrol.performClick();
        // Ending the patrol stops TrailMapService; Robolectric only records the stop, so
        // service.destroy runs the service's own teardown.
        assertEquals(TrailMapService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Lets the end-of-patrol handling finish before the button text is read.
        Host.idleFor(Duration.ofSeconds(1));
        assertEquals("开始巡河", patrol.getText().toString());
        screen.findViewById(R.id.btn_report).performClick();
        // The tap time lets the retry wait until 600 ms have passed.
        long tapped = System.currentTimeMillis();
        assertEquals("请链接网络", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Offline, nothing reaches the log endpoint.
        assertEquals(0, server.received("/patrolMgr/v1/worklog/addnew").size());

        Host.setNetwork(true);
        // waitFor serves here as a clock; its result is ignored and the loop just lets 600 ms
        // pass.
        Host.waitFor(() -> System.currentTimeMillis() - tapped > 600, Duration.ofSeconds(2)); // past the double-tap guard
        screen.findViewById(R.id.btn_report).performClick();
        // The latest toast is the failure message, so a refused submit shows its reason.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), Host.waitFor(screen::isFinishing, Duration.ofSeconds(20)));
        // Submitting starts the upload service but Robolectric does not run it; building it here
        // makes the photo upload happen.
        Robolectric.buildService(UploadFileService.class, nextService(UploadFileService.class)).create().startCommand(0, 1);
        assertTrue(Host.waitFor(() -> server.received("/patrolMgr/v1/logAccessory/upload").size() == 1, Duration.ofSeconds(10)));

        // the server's log list holds the log, with its trail, outfall check and photo
        String logId = server.received("/patrolMgr/v1/worklog/addnew").get(0).get("workLogId");
        // The explicit type argument lets the chained getJSONArray call compile against get's
        // generic result.
        JSONObject log = this.<JSONObject>get("/patrolMgr/v1/worklog/listSelfLog?pageNumber=1&pageSize=10").getJSONArray("list").getJSONObject(0);
        assertEquals(logId, log.getString("id"));
        assertEquals("reach-qx-town", log.getString("reachid"));
        // The distance computed from the four fixes must exceed 50.
        assertTrue(log.getDoubleValue("distancetotal") > 50);
        JSONArray trails = get("/patrolMgr/v1/patrol/getWorkLogLocus?workLogId=" + logId);
        // The stored trail carries the record id captured when the patrol started.
        assertEquals(recordId, trails.getJSONObject(0).getString("id"));
        assertEquals(4, trails.getJSONObject(0).getJSONArray("coords").size());
        JSONArray pictures = get("/patrolMgr/v1/logAccessory/list?type=PIC&workLogId=" + logId);
        assertEquals(recordId, pictures.getJSONObject(0).getString("patrolid"));
        // The uploaded picture is fetchable: its accessoryurl, appended to HOST_URL_IMAGE3,
        // answers 200.
        assertEquals(200, ((HttpURLConnection) new URL(Config.HOST_URL_IMAGE3 + pictures.getJSONObject(0).getString("accessoryurl")).openConnection()).getResponseCode());
        JSONArray checkItems = JSON.parseArray(server.received("/patrolMgr/v1/worklog/addnew").get(0).get("checkItems"));
        // The first check item goes up checked (1), and the third carries the remark typed with
        // the emoji removed.
        assertEquals(1, checkItems.getJSONObject(0).getIntValue("checked"));
        assertEquals("岸边有垃圾", checkItems.getJSONObject(2).getString("remark"));
        // The second /outfall request is the check tied to this log, with the content typed on the
        // outfall page.
        Map<String, String> check = server.received("/outfall").get(1);
        assertEquals(logId, check.get("worklogid"));
        assertEquals("排口有异味", check.get("content"));
        // The outfall's check items are grouped with children; the second child of the first group
        // is sent as checked.
        assertEquals(1, JSON.parseArray(check.get("checkitems")).getJSONObject(0).getJSONArray("children").getJSONObject(1).getIntValue("checked"));
    }

    /** A patrol ended after two fixes is dropped as too short, and a log without a trail is not submitted. */
    @Test
    public void tooShortPatrolIsRefused() throws Exception {
        // Only two fixes are walked, too few for the patrol to be kept.
        ServiceController<TrailMapService> service = startPatrol();
        Host.walk(0, 2);
        screen.findViewById(R.id.btn_patrol).performClick();
        service.destroy();
        Host.idleFor(Duration.ofSeconds(1));
        assertEquals("巡河距离太短，请检查GPS功能是否正常", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_report).performClick();
        // With the short trail dropped, the log has no trail and submitting is refused before any
        // request.
        assertEquals("轨迹数量不能为0", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.received("/patrolMgr/v1/worklog/addnew").size());
    }

    /** While the patrol runs its trail is reported every 50 seconds, each time once. */
    @Test
    public void runningPatrolReportsItsTrailOnce() throws Exception {
        ServiceController<TrailMapService> service = startPatrol();
        Host.walk(0, 2);
        // With the first report about 50 s in and the next about 50 s later, 30 s idle plus up to
        // 110 s of waiting covers both.
        Host.idleFor(Duration.ofSeconds(30)); // the report timer starts 50 s into the patrol
        assertTrue(Host.waitFor(() -> server.received("/patrolMgr/v1/patrol/add").size() >= 2, Duration.ofSeconds(110)));
        // One more second of idling, then exactly two, so neither report was sent twice.
        Host.idleFor(Duration.ofSeconds(1));
        assertEquals(2, server.received("/patrolMgr/v1/patrol/add").size()); // two reports, one record each
        // Ending the patrol and destroying the service keeps its report timer from running on.
        screen.findViewById(R.id.btn_patrol).performClick();
        service.destroy();
    }

    /** Picks reach-qx-town in the work grid's reach chooser and opens its new log. */
    private void openLog() throws Exception {
        ReachChooseActivity chooser = Robolectric.buildActivity(ReachChooseActivity.class).setup().get();
        ListView list = chooser.findViewById(R.id.lv_reach);
        // A non-empty adapter means the reaches have arrived from the server.
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() > 0, Duration.ofSeconds(10)));
        int position = 0;
        // Linear search by id; if reach-qx-town is missing, getItem runs past the end and throws.
        while (!"reach-qx-town".equals(((Reach) list.getAdapter().getItem(position)).getId())) {
            position++;
        }
        // The position is passed as both position and row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent open = shadowOf(chooser).getNextStartedActivity();
        assertEquals(NewPatrolWorkLogActivity.class.getName(), open.getComponent().getClassName());
        screen = Robolectric.buildActivity(NewPatrolWorkLogActivity.class, Host.delivered(open)).setup().get();
        // Gives the new log screen a second for its startup work before a test touches it.
        Host.idleFor(Duration.ofSeconds(1));
    }

    /** Taps 开始巡河 and runs the trail service it starts. */
    private ServiceController<TrailMapService> startPatrol() {
        screen.findViewById(R.id.btn_patrol).performClick();
        // startCommand(0, 1) passes flags 0 and start id 1, running onStartCommand as a single
        // start would.
        return Robolectric.buildService(TrailMapService.class, nextService(TrailMapService.class)).create().startCommand(0, 1);
    }

    private Intent nextService(Class<?> type) {
        // Skips every recorded service start of another type; if none matches,
        // getNextStartedService returns null and the loop throws.
        Intent start = shadowOf(app).getNextStartedService();
        while (!type.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService(); // the push stand-in starts too
        }
        return start;
    }

    /** What the server answers the app for a v1 path, as its data. */
    @SuppressWarnings("unchecked")
    private <T> T get(String path) throws Exception {
        // Queries the server directly as the logged-in user, reads the whole body as UTF-8 and
        // returns its data member cast to the caller's type, so a wrong type surfaces as
        // ClassCastException at the caller.
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.HOST_URLs3 + path).openConnection();
        connection.setRequestProperty("Access-Token", user);
        try (java.io.InputStream in = connection.getInputStream()) {
            return (T) JSON.parseObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).get("data");
        }
    }
}

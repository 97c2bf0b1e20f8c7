/*
 * Tests event reporting from the report screen in three cases: an online submit that posts the
 * event and uploads its photo, an offline submit that stores it and sends it once the network
 * returns, and a batch send from MyEventActivity. One stub server is shared by the whole class, so
 * each test first records how many requests an endpoint already got and asserts against that base,
 * not absolute counts. Before each test the user logs in and the event types are fetched and
 * stored locally, which the type picker needs. fillForm builds the screen and fills type, place,
 * description and one photo, leaving the submit to the caller.
 */
package com.zenritro.hezz2.business.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.EventType;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.util.ToolUtil;

import org.robolectric.RobolectricTestRunner;
import org.junit.runner.RunWith;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import stubserver.StubServer;

/** J6: qxz_hz reports an event from the map tab's button, online and offline. */
@RunWith(RobolectricTestRunner.class)
public class EventReportActivityTest {

    private static StubServer server;
    private ApplicationEx app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = (StubServer) Host.startServerIfNeeded();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Host.stop(server);
    }

    /** Logs in as LoginActivity does and keeps the event types as the first-login sync does. */
    @Before
    public void login() throws Exception {
        Host.pointConfigAtServer();
        // The chosen photo must be readable from external storage, so storage is marked mounted
        // before each test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = ApplicationEx.getInstance();
        Host.logIn("qxz_hz", "123456");
        // Fetches the event types from the server and saves each as an EventType; saveOrUpdate
        // lets this setup run before every test without adding duplicate rows.
        JSONArray types = new JSONObject(ToolUtil.getWebGetData(com.zenritro.hezz2.base.Config.HOST_URLs3 + "/eventMgr/v1/event/getEventTypes")).getJSONArray("data");
        for (int i = 0; i < types.length(); i++) {
            EventType type = new EventType();
            type.setId(types.getJSONObject(i).getString("id"));
            type.setpId(types.getJSONObject(i).getString("pId"));
            type.setName(types.getJSONObject(i).getString("name"));
            app.getDbUtils().saveOrUpdate(type);
        }
    }

    @Test
    public void reportOnlineSendsEventAndPhoto() throws Exception {
        // Base counts taken before submitting, since earlier tests on the shared server already
        // posted to these endpoints.
        int sent = server.received("/event/new").size(), filesSent = server.received("/eventMgr/v1/event/uploadFiles").size();
        EventReportActivity activity = fillForm("河岸有垃圾堆放");
        activity.findViewById(R.id.btn_submit).performClick();

        assertTrue(Host.waitFor(() -> activity.isFinishing(), Duration.ofSeconds(20)));
        List<Map<String, String>> events = server.received("/event/new");
        assertEquals(sent + 1, events.size());
        Map<String, String> posted = events.get(sent);
        // The type id comes from the picker's first item and the reach from the logged-in user's
        // reach; 120.11 is the longitude fillForm returned from the map.
        assertEquals("1001", posted.get("typeid"));
        assertEquals("reach-qx-town", posted.get("reachid"));
        assertEquals("河岸有垃圾堆放", posted.get("content"));
        assertEquals("120.11", posted.get("longitude"));
        assertEquals("u-town-hz", posted.get("userid"));
        List<Map<String, String>> files = server.received("/eventMgr/v1/event/uploadFiles");
        assertEquals(filesSent + 1, files.size());
        // The upload is tied to the same event id as the post, and the stored file path starts
        // with /upload/.
        assertEquals(posted.get("eventid"), files.get(filesSent).get("eventId"));
        assertTrue(files.get(filesSent).get("files").startsWith("/upload/"));
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        // uploaded events leave nothing behind for MyEventActivity
        assertEquals(0, app.getDbUtils().count(Selector.from(Event.class)));
    }

    @Test
    public void reportOfflineIsKeptAndSentWhenTheNetworkReturns() throws Exception {
        int sent = server.received("/event/new").size();
        // Sending on the network's return needs the app's manifest receivers to be active, so they
        // are registered before the network is switched off.
        Host.registerManifestReceivers();
        Host.setNetwork(false);
        EventReportActivity activity = fillForm("排污口有异味");
        activity.findViewById(R.id.btn_submit).performClick();

        assertTrue(Host.waitFor(() -> activity.isFinishing(), Duration.ofSeconds(20)));
        // Nothing reaches the server while offline; the event is stored locally instead.
        assertEquals(sent, server.received("/event/new").size());
        // Pending events are the ones stored with type 0; the photo is linked to its event through
        // the flag column.
        Event saved = app.getDbUtils().findFirst(Selector.from(Event.class).where("type", "=", 0));
        assertNotNull(saved);
        assertEquals("排污口有异味", saved.getContent());
        PhotoInfo photo = app.getDbUtils().findFirst(Selector.from(PhotoInfo.class).where("flag", "=", saved.getId()));
        // The stored photo path must still point at an existing file, since it is uploaded only
        // later.
        assertTrue(new File(photo.getAccessoryurl()).exists());

        Host.setNetwork(true);
        assertTrue(Host.waitFor(() -> server.received("/event/new").size() == sent + 1, Duration.ofSeconds(20)));
        // The resend uses the id given when the event was stored offline, so the server sees one
        // event, not a new one.
        assertEquals(saved.getId(), server.received("/event/new").get(sent).get("eventid"));
    }

    @Test
    public void uploadAllSendsEveryEventSavedOffline() throws Exception {
        int sent = server.received("/event/new").size();
        // Both reports are submitted offline, each stored as pending rather than posted.
        Host.setNetwork(false);
        for (String content : new String[] {"河面有油污", "护栏损坏"}) {
            EventReportActivity activity = fillForm(content);
            activity.findViewById(R.id.btn_submit).performClick();
            assertTrue(Host.waitFor(activity::isFinishing, Duration.ofSeconds(20)));
        }
        EventHomeActivity home = Robolectric.buildActivity(EventHomeActivity.class).setup().get();
        home.findViewById(R.id.ll_myevent).performClick();
        MyEventActivity mine = Robolectric.buildActivity(MyEventActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = mine.findViewById(R.id.id_listview);
        assertTrue(Host.waitFor(() -> list.getCount() == 2, Duration.ofSeconds(10)));
        // Sending with the network still down is refused with a toast and sends nothing.
        mine.findViewById(R.id.send).performClick();
        assertEquals("网络异常，请检查网络连接", ShadowToast.getTextOfLatestToast());

        Host.setNetwork(true);
        String key = app.getLoginUser().getKey();
        app.getLoginUser().setKey("expired"); // the server refuses both: they stay pending under their ids
        mine.findViewById(R.id.send).performClick();
        // With a rejected key both posts reach the server (base + 2) yet fail; the idle lets the
        // screen handle the replies before the checks that both stay stored and listed.
        assertTrue(Host.waitFor(() -> server.received("/event/new").size() == sent + 2, Duration.ofSeconds(20)));
        Host.idleFor(Duration.ofSeconds(1));
        assertEquals(2, app.getDbUtils().count(Selector.from(Event.class).where("type", "=", 0)));
        assertEquals(2, list.getCount());
        app.getLoginUser().setKey(key);
        mine.findViewById(R.id.send).performClick();
        // With the real key back, two more posts (base + 4) succeed and the list empties.
        assertTrue(Host.waitFor(() -> server.received("/event/new").size() == sent + 4 && list.getCount() == 0, Duration.ofSeconds(20)));
        // Every event row is gone from the database, not just the pending ones.
        assertEquals(0, app.getDbUtils().count(Selector.from(Event.class)));
    }

    /** Opens the screen as the map tab does and fills type, place, description and one photo. */
    private EventReportActivity fillForm(String content) throws Exception {
        // Built with a plain intent, as the map tab starts it, with no extras.
        EventReportActivity activity = Robolectric.buildActivity(EventReportActivity.class,
                new Intent(app, EventReportActivity.class)).setup().get();
        TextView reach = activity.findViewById(R.id.tv_reach);
        assertTrue(Host.waitFor(() -> "清溪河清溪镇段".equals(reach.getText().toString()), Duration.ofSeconds(10)));

        activity.findViewById(R.id.tv_event_type).performClick();
        Host.idleFor(Duration.ofMillis(200));
        activity.getSupportFragmentManager().findFragmentById(R.id.fgmt_eventtypepicker).getView().findViewById(R.id.btn_ok).performClick();
        // OK without scrolling takes the first type, whose label is checked here and whose id 1001
        // the online test expects.
        assertEquals("河道保洁 - 水面漂浮物", ((TextView) activity.findViewById(R.id.tv_event_type)).getText().toString());

        activity.findViewById(R.id.tv_location).performClick();
        Intent map = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EventMapActivity.class.getName(), map.getComponent().getClassName());
        // Delivers coordinates 120.11 and 30.2 back through receiveResult, as if the map screen
        // had returned them.
        shadowOf(activity).receiveResult(map, 10008, new Intent().putExtra("Longitude", 120.11).putExtra("Latitude", 30.2));

        ((EditText) activity.findViewById(R.id.et_content)).setText(content);

        RecyclerView photos = (RecyclerView) ((android.view.ViewGroup) activity.findViewById(R.id.recycler_view)).getChildAt(0);
        // The add-photo cell appears only after layout; the short wait's result is not asserted,
        // and the click below fails if the cell never appears.
        Host.waitFor(() -> photos.getChildCount() > 0, Duration.ofSeconds(2));
        photos.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(Host.photoFile().getPath());
        // Returns one picked file, the way the photo picker answers, under
        // PhotoPicker.KEY_SELECTED_PHOTOS.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, picked));
        return activity;
    }
}

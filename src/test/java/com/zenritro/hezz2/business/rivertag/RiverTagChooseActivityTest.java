/*
 * Walks two river-drawing modules of the work grid against a stub server, with simulated GPS
 * positions supplied by Host.walk. logIn opens the main screen, waits for the six-module grid and
 * seven regions, and then runs the services the app asked to start, because Robolectric only
 * records such requests. runStartedServices is called again after each plot starts, so that
 * TrailMapService really runs. tap, opened and open find a module by name, check that the started
 * Intent's action names the expected screen class, and build that screen. Each test checks the
 * fields of the requests sent, and counts receivers for refreshRiver before and after destroying
 * the module to show that it unregisters.
 */
package com.zenritro.hezz2.business.rivertag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Polyline;
import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.business.PagerActivity;
import com.zenritro.hezz2.business.rivercollect.FillRiverInfoActivity;
import com.zenritro.hezz2.business.rivercollect.RiverCollectMapActivity;
import com.zenritro.hezz2.business.rivercollect.RiverCollectTagChooseActivity;
import com.zenritro.hezz2.business.rivercollect.RiverCollectTrailMapActivity;
import com.zenritro.hezz2.business.mediarecord.PopupWindowFactory;
import com.zenritro.hezz2.entity.AdminRegion;
import com.zenritro.hezz2.entity.Permissions;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.service.NewHzOnlineLocationService;
import com.zenritro.hezz2.service.TrailMapService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import stubserver.StubServer;

/** J10: qxz_hz re-draws a reach's course (河道标绘) and collects a new river (河道采集) by walking them with GPS fixes. */
@RunWith(RobolectricTestRunner.class)
public class RiverTagChooseActivityTest {

    private StubServer server;
    /**
     * The test's application, whose shadow supplies the recorded service starts and the registered
     * receivers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PagerActivity main;
    /**
     * Kept so tearDown can destroy it; it stays null in any test where no trail service was
     * started.
     */
    private ServiceController<TrailMapService> trailService;

    /** Logs in through LoginActivity; the main screen starts GPS (the online location service) and syncs the regions. */
    @Before
    public void logIn() throws Exception {
        server = Host.serve();
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null); // it outlives each test's application
        main = Host.openMainScreen("qxz_hz", "123456");
        // The grid is null until the work tab's window exists, so it is checked for null before
        // its count.
        assertTrue(Host.waitFor(() -> grid() != null && grid().getCount() == 6 && regions() == 7, Duration.ofSeconds(20)));
        // Starts the location service that the main screen asked for.
        runStartedServices();
    }

    @After
    public void tearDown() {
        if (trailService != null) trailService.destroy();
        Host.stopServing(server);
    }

    @Test
    public void drawsAReachCourseByGpsTrail() throws Exception {
        ActivityController<RiverTagChooseActivity> opened = opened("河道标绘", RiverTagChooseActivity.class);
        RiverTagChooseActivity chooser = opened.get();
        ListView list = chooser.findViewById(R.id.lv_reach);
        // The chief's two reaches; the second test later expects a third.
        assertTrue(Host.waitFor(() -> list.getCount() == 2, Duration.ofSeconds(10)));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("清溪河清溪镇段", ((TextView) row.findViewById(R.id.tv_reach)).getText().toString());
        // The length is shown as text in kilometres, for example 6.2公里.
        assertEquals("6.2公里", ((TextView) row.findViewById(R.id.tv_length)).getText().toString());

        RiverMapActivity map = openReach(chooser);
        // The Polyline is fetched once and then polled, so the wait relies on the activity filling
        // this same object with the four points the server holds.
        Polyline course = ReflectionHelpers.getField(map, "polyline");
        assertTrue(Host.waitFor(() -> course.getPointCount() == 4, Duration.ofSeconds(10))); // the course the server holds
        // the reach's start point is changed on the map screen's panel
        map.findViewById(R.id.left_iv).performClick();
        // The pop field is read by reflection to reach the panel's content view.
        View panel = ((PopupWindowFactory) ReflectionHelpers.getField(map, "pop")).getPopupWindow().getContentView();
        // change_iv1 makes the start point editable; save_iv1 then sends /reach/modify, and the
        // toast 数据修改成功 follows.
        panel.findViewById(R.id.change_iv1).performClick();
        ((EditText) panel.findViewById(R.id.origin_et)).setText("上溪新桥");
        panel.findViewById(R.id.save_iv1).performClick();
        assertTrue(Host.waitFor(() -> "数据修改成功".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
        assertEquals("上溪新桥", server.received("/reach/modify").get(0).get("startpoint"));

        Host.walk(0, 1); // plotting needs a location fix
        map.findViewById(R.id.start_plot).performClick();
        // Starting a plot shows this warning at once, before the trail screen is built.
        assertEquals("标绘过程中无法记录巡河轨迹", ShadowToast.getTextOfLatestToast());
        Intent plot = shadowOf(map).getNextStartedActivity();
        // Runs the TrailMapService start that the plot button just asked for, so positions get
        // recorded for the trail screen.
        runStartedServices();
        RiverTrailMapActivity trail = Robolectric.buildActivity(RiverTrailMapActivity.class, plot).setup().get();

        // while a river is tagged, the work grid's patrol does not start
        assertNull(tap("巡河"));
        // tap returned null because the patrol module started nothing, and the toast 河道标注中 is
        // shown instead.
        assertEquals("河道标注中", ShadowToast.getTextOfLatestToast());

        Host.walk(1, 2);
        trail.findViewById(R.id.stop_plot).performClick();
        assertEquals("轨迹点不能为空", ShadowToast.getTextOfLatestToast()); // one point is too few
        // Judging by the points sent, step i gives longitude 120.095 + 0.0004·i. walk(1,2) and
        // walk(2,5) give steps 1 to 4, which makes four points; the point from walk(0,1) was taken
        // before plotting and is not in the trail.
        Host.walk(2, 5);
        assertEquals(4, ((Polyline) ReflectionHelpers.getField(trail, "polyline")).getPointCount());
        trail.findViewById(R.id.left_iv).performClick();
        PopupWindowFactory pop = ReflectionHelpers.getField(trail, "mPop");
        ((EditText) pop.getPopupWindow().getContentView().findViewById(R.id.river_length_et)).setText("6.5");
        upload(trail);
        Map<String, String> sent = server.received("/reach/data").get(0);
        assertEquals("reach-qx-town", sent.get("reachid"));
        assertEquals("6.5", sent.get("length"));
        assertEquals("上溪新桥", sent.get("startpoint")); // the start point saved before plotting stays
        // Each point is written as longitude,latitude followed by a semicolon, in walking order.
        assertEquals("120.0954,30.2049;120.0958,30.2048;120.0962,30.2047;120.0966,30.2046;", sent.get("data"));

        // the server now returns the drawn course for the reach
        RiverMapActivity again = openReach(chooser);
        Polyline drawn = ReflectionHelpers.getField(again, "polyline");
        // Waiting for a first x of 120.0954, the first plotted point, tells the drawn course apart
        // from the one shown before.
        assertTrue(Host.waitFor(() -> drawn.getPointCount() == 4 && drawn.getPoint(0).getX() == 120.0954, Duration.ofSeconds(10)));
        View shown = ((PopupWindowFactory) ReflectionHelpers.getField(again, "pop")).getPopupWindow().getContentView();
        assertEquals("上溪新桥", ((TextView) shown.findViewById(R.id.begin)).getText().toString());

        // closed, the module no longer listens for reach changes
        long listening = listeners("refreshRiver");
        // Destroying the chooser must unregister its refreshRiver receiver, so one fewer remains.
        opened.destroy();
        assertEquals(listening - 1, listeners("refreshRiver"));
    }

    @Test
    public void collectsANewRiverByGpsTrail() throws Exception {
        ActivityController<RiverCollectTagChooseActivity> opened = opened("河道采集", RiverCollectTagChooseActivity.class);
        RiverCollectTagChooseActivity collect = opened.get();
        // No collected river is pending before the form is used.
        assertEquals(0, ((ListView) collect.findViewById(R.id.lv_reach)).getCount());
        collect.findViewById(R.id.btn_add).performClick();
        FillRiverInfoActivity form = Robolectric.buildActivity(FillRiverInfoActivity.class, shadowOf(collect).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.et_rivername)).setText("新塘河");
        ((EditText) form.findViewById(R.id.et_startname)).setText("新塘桥");
        ((EditText) form.findViewById(R.id.et_endname)).setText("入清溪河口");
        form.findViewById(R.id.et_adminregion).performClick();
        Fragment picker = form.getSupportFragmentManager().findFragmentById(R.id.fgmt_regionpicker);
        // Host.pick chooses each grid level by its label: city, then county, then town.
        Host.pick(picker, R.id.gv_city, "示范市");
        Host.pick(picker, R.id.gv_county, "清溪区");
        Host.pick(picker, R.id.gv_town, "清溪镇");
        picker.getView().findViewById(R.id.btn_submit).performClick();
        assertEquals("清溪镇", ((EditText) form.findViewById(R.id.et_adminregion)).getText().toString());
        // iv_start starts the map preview and finishes the form; the Intent is kept so the preview
        // can be built later.
        form.findViewById(R.id.iv_start).performClick();
        Intent preview = shadowOf(form).getNextStartedActivity();
        assertTrue(form.isFinishing());
        // kept on the device until it is sent: the module lists it
        ListView pending = open("河道采集", RiverCollectTagChooseActivity.class).findViewById(R.id.lv_reach);
        // The river is listed before anything is sent, straight from what the form kept on the
        // device.
        assertEquals("新塘河", ((Reach) pending.getAdapter().getItem(0)).getReachName());
        // the open module lists it on a refresh, and once closed no longer listens for one
        app.sendBroadcast(new Intent("refreshRiver"));
        // The broadcast is handled during this idle, so the list of the already-open module is
        // refreshed.
        Host.idleFor(Duration.ofMillis(200));
        // collect was built before the form saved its river, so it shows 新塘河 only because of the
        // refresh.
        assertEquals("新塘河", ((Reach) ((ListView) collect.findViewById(R.id.lv_reach)).getAdapter().getItem(0)).getReachName());
        long listening = listeners("refreshRiver");
        opened.destroy();
        assertEquals(listening - 1, listeners("refreshRiver"));

        Host.walk(-1, 0); // a fix short of where the collection starts
        RiverCollectMapActivity map = Robolectric.buildActivity(RiverCollectMapActivity.class, preview).setup().get();
        // the positioning button marks where the chief stands
        map.findViewById(R.id.img_positioning).performClick();
        GraphicsLayer here = ReflectionHelpers.getField(map, "locationLayer");
        // Tapping positioning puts one graphic on locationLayer for the position from walk(-1,0).
        assertEquals(1, here.getGraphicIDs().length);
        map.findViewById(R.id.start_plot).performClick();
        Intent plot = shadowOf(map).getNextStartedActivity();
        // Runs the trail service that start_plot asked for before the trail screen is built.
        runStartedServices();
        RiverCollectTrailMapActivity trail = Robolectric.buildActivity(RiverCollectTrailMapActivity.class, plot).setup().get();
        // Three steps, 0 to 2, give the three points sent below, from 120.095 to 120.0958.
        Host.walk(0, 3);
        upload(trail);
        Map<String, String> sent = server.received("/reach/collectData").get(0);
        assertEquals("120102001000", sent.get("regionId"));
        assertEquals("120.095,30.205;120.0954,30.2049;120.0958,30.2048;", sent.get("points"));

        // kept by the server: 河道标绘 lists it in the chief's town, 河道采集 no longer holds it
        ListView reaches = open("河道标绘", RiverTagChooseActivity.class).findViewById(R.id.lv_reach);
        // Three reaches now, with the new river at index 2 after the chief's two.
        assertTrue(Host.waitFor(() -> reaches.getCount() == 3, Duration.ofSeconds(10)));
        Reach river = (Reach) reaches.getAdapter().getItem(2);
        assertEquals("新塘河", river.getReachName());
        assertEquals("入清溪河口", river.getEndPoint());
        // No length was typed for this river; the test expects about 0.08, within 0.005.
        assertEquals(0.08, river.getLength(), 0.005);
        assertEquals(0, ((ListView) open("河道采集", RiverCollectTagChooseActivity.class).findViewById(R.id.lv_reach)).getCount());
    }

    /** Ends the plot and confirms the upload: the screen closes on the server's answer. */
    private static void upload(Activity trail) throws InterruptedException {
        // stop_plot opens a confirmation dialog, and its positive button sends the trail.
        trail.findViewById(R.id.stop_plot).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(trail::isFinishing, Duration.ofSeconds(10)));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the work grid's module; the Intent it starts, if any. */
    private Intent tap(String name) {
        // Every cell whose module has that name is clicked; the method returns main's next started
        // Intent, or null if nothing was started.
        GridView grid = grid();
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((Permissions) grid.getItemAtPosition(i)).getName())) {
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.ll_item).performClick();
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    private <T extends Activity> T open(String module, Class<T> screen) {
        return opened(module, screen).get();
    }

    private <T extends Activity> ActivityController<T> opened(String module, Class<T> screen) {
        Intent intent = tap(module);
        // Modules start their screens by an Intent whose action is the screen's class name, which
        // is what is asserted here.
        assertEquals(screen.getName(), intent.getAction());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** How many receivers listen for the action. */
    private long listeners(String action) {
        // Counts the receivers registered on the application whose IntentFilter includes the
        // action.
        return shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.intentFilter.hasAction(action)).count();
    }

    private RiverMapActivity openReach(RiverTagChooseActivity chooser) {
        ListView list = chooser.findViewById(R.id.lv_reach);
        // Always opens the first reach, 清溪河清溪镇段 in these tests.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return Robolectric.buildActivity(RiverMapActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
    }

    /** Runs the services the app asked for, as Android does: the online location service starts GPS, TrailMapService records. */
    private void runStartedServices() {
        // Drains the queue of recorded service starts; a service other than the two named here is
        // taken off the queue and not run.
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            String name = s.getComponent().getClassName();
            if (name.equals(TrailMapService.class.getName())) {
                // startCommand is given flags 0 and start id 1, so the service gets a start as
                // Android would deliver it.
                trailService = Robolectric.buildService(TrailMapService.class, s).create().startCommand(0, 1);
            } else if (name.equals(NewHzOnlineLocationService.class.getName())) {
                // The location service is only created, with no start command.
                Robolectric.buildService(NewHzOnlineLocationService.class, s).create();
            }
        }
    }

    /** The work tab's module grid: each tab is an activity's window inside the pager. */
    private GridView grid() {
        // Scans the pager's children for gv_patrol_daily and returns null while no tab has built
        // the grid.
        ViewGroup pager = main.findViewById(R.id.mypager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = pager.getChildAt(i).findViewById(R.id.gv_patrol_daily);
            if (grid != null) return grid;
        }
        return null;
    }

    private static long regions() {
        try {
            // Counts the AdminRegion rows in the app's database; any exception gives -1, so waits
            // that compare with 7 simply keep polling.
            return ApplicationEx.getInstance().getDbUtils().count(AdminRegion.class);
        } catch (Exception e) {
            return -1;
        }
    }
}

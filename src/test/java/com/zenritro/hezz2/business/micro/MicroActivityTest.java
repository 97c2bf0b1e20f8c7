/*
 * Drives the 剿劣 module under Robolectric against a stub server that is started before each test
 * and stopped after it, and checks what the app shows alongside the parameters the server
 * received. The first test goes from map to list to details to the label screen and back. The
 * second test, run as the county chief, picks a town in the title bar and expects a second
 * /micro/my request for that town. setUp clears static state that outlives each test's
 * application, mounts external storage and registers a media provider. ShadowForgottenReceiver
 * stands in for every BroadcastReceiver through the class's Config annotation.
 */
package com.zenritro.hezz2.business.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.PagerActivity;
import com.zenritro.hezz2.business.mytag.MyTagActivityTest;
import com.zenritro.hezz2.entity.Micro;
import com.zenritro.hezz2.map.LocationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kankan.wheel.widget.WheelView;
import stubserver.StubServer;

/** J24: qxz_hz opens 剿劣 from the work grid, sees his town's water bodies on the map and in the list, opens one and labels it. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = MicroActivityTest.ShadowForgottenReceiver.class)
public class MicroActivityTest {

    /**
     * The stub server for the current test; received(path) returns the parameter maps of every
     * request it got on that path, in order.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
        BaseConstant.regionid = ""; // a fresh start: the main screen's map tab fills it with the user's region
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounts external storage two directories above Config.CameraSavePath, so the camera save
        // path lies inside the mounted storage.
        ShadowEnvironment.setExternalStorageDirectory(new File(Config.CameraSavePath).getParentFile().getParentFile().toPath());
        // Nulling the singleton makes the next access build it against this test's application,
        // and the flag is reset with it, so no location state carries over from an earlier test.
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null);
        LocationHelper.isOk = false;
        // Registers the media provider from MyTagActivityTest under MediaStore.AUTHORITY, so the
        // app's MediaStore calls have a provider to reach under Robolectric.
        Robolectric.setupContentProvider(MyTagActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        // Stopping the server here lets the next test's Host.serve start a fresh one.
        Host.stopServing(server);
    }

    @Test
    public void townsWaterBodiesShowAndALabelIsKept() throws Exception {
        // openModule's result is passed as the launch intent, so the activity starts with whatever
        // the work grid's 剿劣 cell put into it.
        MicroActivity micro = Robolectric.buildActivity(MicroActivity.class,
                Host.openModule(Host.openMainScreen("qxz_hz", "123456"), R.id.gv_micro, "剿劣")).setup().get();

        // the map: the town's two water bodies, their update time and the town's totals
        MicroMapBaseFragment map = (MicroMapBaseFragment) micro.getSupportFragmentManager().findFragmentById(R.id.llmicro_container);
        // The layer is private, so it is read by reflection; the marks arrive asynchronously,
        // which is why waitFor polls for them instead of asserting once.
        GraphicsLayer marks = ReflectionHelpers.getField(map, "mMicroSymbolLayer");
        assertTrue(Host.waitFor(() -> marks.getGraphicIDs().length == 2, Duration.ofSeconds(10)));
        // The first request carries the region the main screen filled in for qxz_hz; the second
        // test expects the same code once the county chief picks 清溪镇.
        assertEquals("120102001000", server.received("/micro/my").get(0).get("region"));
        assertTrue(Host.waitFor(() -> text(map.getView(), R.id.tv_newtime).startsWith("更新时间：2024-05-18"), Duration.ofSeconds(10)));
        // The totals live in a child fragment of the map's popup, so they are looked up through
        // popupFragment's child fragment manager.
        Fragment spread = map.popupFragment.getChildFragmentManager().findFragmentById(R.id.ll_container);
        assertTrue(Host.waitFor(() -> "2".equals(text(spread.getView(), R.id.tv_micro_count)), Duration.ofSeconds(10)));
        assertEquals(2, ((ListView) spread.getView().findViewById(R.id.lv_micropopup)).getCount()); // 东村, 西村

        // the list
        micro.findViewById(R.id.list).performClick();
        // Gives the tab switch time to replace the map fragment before id_listview is read.
        Host.idleFor(Duration.ofMillis(300));
        ListView list = micro.findViewById(R.id.id_listview);
        assertTrue(Host.waitFor(() -> list.getCount() == 2, Duration.ofSeconds(10)));
        assertEquals("东村北侧沟渠", ((Micro) list.getItemAtPosition(0)).getName());
        list.performItemClick(null, 0, 0);

        // its details
        ActivityController<MicroDetailActivity> shown = Robolectric.buildActivity(MicroDetailActivity.class, shadowOf(micro).getNextStartedActivity()).setup();
        MicroDetailActivity detail = shown.get();
        assertTrue(Host.waitFor(() -> "东村北侧沟渠".equals(text(detail, R.id.tv_name)), Duration.ofSeconds(10)));
        assertEquals("示范市清溪区清溪镇东村", text(detail, R.id.tv_area));
        assertEquals("清淤并截污纳管", text(detail, R.id.tv_measure));
        assertEquals("未剿灭", text(detail, R.id.tv_state));
        // No photo has been taken yet, so the placeholder text is expected.
        assertEquals("剿劣前照片：暂无剿劣前照片", text(detail, R.id.tv_localphoto));

        // a label: nothing chosen, a photo chosen but none taken, then the place and a photo
        Host.idleFor(Duration.ofMillis(600));
        detail.findViewById(R.id.btn_label).performClick();
        // The details are paused while the label screen runs and resumed afterwards, so their
        // resume path runs again after the label is sent, which is where the new photo is
        // expected.
        shown.pause();
        MicroLabelActivity label = Robolectric.buildActivity(MicroLabelActivity.class, Host.delivered(shadowOf(detail).getNextStartedActivity())).setup().get();
        assertEquals("劣V类水标注", text(label, R.id.tv_title));
        assertEquals("东村北侧沟渠", text(label, R.id.tv_name));
        Thread.sleep(600);
        label.findViewById(R.id.btn_label).performClick();
        // With no content checked the label is refused with a toast and nothing is sent.
        assertEquals("请先选择标注内容!", ShadowToast.getTextOfLatestToast());
        label.findViewById(R.id.cb_photo).performClick();
        Thread.sleep(600);
        label.findViewById(R.id.btn_label).performClick();
        assertEquals("请先拍摄至少一张照片!", ShadowToast.getTextOfLatestToast());
        GridView photos = label.findViewById(R.id.tag_grid);
        photos.performItemClick(null, 0, 0);
        // The photo cell opens a chooser dialog; its first item is picked and Host.takePhoto
        // supplies the picture.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Host.takePhoto(label);
        Host.idleFor(Duration.ofMillis(300));
        // Two cells: the taken photo plus the add cell.
        assertEquals(2, photos.getCount());
        // One location fix is fed so the place can be labelled; the longitude 120.095 checked
        // below comes from it.
        Host.walk(0, 1);
        label.findViewById(R.id.cb_local).performClick();
        Thread.sleep(600);
        label.findViewById(R.id.btn_label).performClick();
        // A successful label finishes the screen, so isFinishing signals that the request went
        // through.
        assertTrue(Host.waitFor(label::isFinishing, Duration.ofSeconds(10)));
        assertEquals("标注成功!", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = server.received("/micro/label").get(0);
        assertEquals("mi1", sent.get("micro"));
        assertEquals(120.095, Double.parseDouble(sent.get("longitude")), 1e-9);
        assertTrue(sent.get("files").startsWith("/upload/"));

        // it is kept: back on the details, the photo is shown among those before the clean-up
        shown.resume();
        GridView before = detail.findViewById(R.id.tag_grid);
        // The adapter stays null until the photos load, so both the adapter and the count are
        // polled.
        assertTrue(Host.waitFor(() -> before.getAdapter() != null && before.getCount() == 1, Duration.ofSeconds(10)));
        assertEquals("剿劣前照片：", text(detail, R.id.tv_localphoto));
        assertEquals(View.VISIBLE, before.getVisibility());
    }

    /** The county's chief (level 3; the town chief's level 4 ignores region changes) picks a town: its map reloads. */
    @Test
    public void aPickedTownReloadsTheMap() throws Exception {
        PagerActivity main = Host.openMainScreen("qxq_hzb", "123456");
        // Waits for the seven regions before opening the module, so the module and its picker
        // start after the sync.
        assertTrue(Host.waitFor(() -> Host.regions() == 7, Duration.ofSeconds(20))); // the first login's sync
        MicroActivity micro = Robolectric.buildActivity(MicroActivity.class, Host.openModule(main, R.id.gv_micro, "剿劣")).setup().get();
        // The first /micro/my request is the map's initial load; the reload for the picked town is
        // the second.
        assertTrue(Host.waitFor(() -> server.received("/micro/my").size() == 1, Duration.ofSeconds(10)));

        // 清溪镇 in the title bar's picker; the user sends the loading spinner away with back, and the map still reloads for the town
        micro.findViewById(R.id.btn_region).performClick();
        // Lets the picker fragment attach before its view is read.
        Host.idleFor(Duration.ofMillis(300));
        View region = micro.getSupportFragmentManager().findFragmentById(R.id.fgmt_citypicker).getView();
        ((WheelView) region.findViewById(R.id.wv_town)).setCurrentItem(1);
        region.findViewById(R.id.btn_ok).performClick();
        Host.idleFor(Duration.ofMillis(300));
        assertEquals("清溪镇", text(micro, R.id.tv_regionname));
        // Dismisses the loading dialog with back; the reload is still expected, so dismissing it
        // must not cancel the request.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue("the map was not reloaded for the picked town", Host.waitFor(() -> server.received("/micro/my").size() == 2, Duration.ofSeconds(8)));
        // The reload carries the same region code the town chief's map used in the first test.
        assertEquals("120102001000", server.received("/micro/my").get(1).get("region"));
    }

    /**
     * Reads a TextView's text from an activity; a view of another type throws ClassCastException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Same as the activity overload, but searches under a view such as a fragment's root.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Host side: Android drops a broadcast whose receiver was unregistered before it arrived (the
     * list tab's click unregisters the map's receivers as its fragment goes); Robolectric delivers it.
     */
    @Implements(BroadcastReceiver.class)
    public static class ShadowForgottenReceiver extends ShadowBroadcastReceiver {
        /**
         * The receiver instance this shadow belongs to, compared by identity with the registered
         * ones.
         */
        @RealObject
        private BroadcastReceiver real;

        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            // Delivers the broadcast only if this receiver is still registered with the
            // application; otherwise it returns without calling super, so a receiver the map
            // fragment unregistered never runs.
            for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                if (registered.broadcastReceiver == real) {
                    super.onReceive(context, intent, abort);
                    return;
                }
            }
        }
    }
}

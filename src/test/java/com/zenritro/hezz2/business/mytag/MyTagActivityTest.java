/*
 * Exercises the tag (我的标注) module after login. The list and map tabs each load three seeded tags.
 * A new publicity card is refused without a location fix and again without a reach, then created
 * with a photo once both are given. The test then checks the request the stub server received and
 * that the card shows on its reach, in the reloaded list and map, and in its detail screen. setUp
 * resets the location singleton and registers a minimal media provider so the camera step can run.
 * Helpers drive the login, the simulated GPS fix, the reach wheel and the camera result.
 */
package com.zenritro.hezz2.business.mytag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.PagerActivity;
import com.zenritro.hezz2.entity.Component;
import com.zenritro.hezz2.map.LocationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import stubserver.StubServer;

/** J9: qxz_hz opens 我的标注 from the work grid, sees his tags on the map and in the list, and adds a publicity card. */
@RunWith(RobolectricTestRunner.class)
public class MyTagActivityTest {

    private StubServer server;
    /**
     * Activities started from the tag screens are read from this application's shadow instead of
     * from each activity's.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
        // External storage is reported as mounted, so storage-state checks see it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The location singleton outlives Robolectric's per-test application: start it afresh.
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null);
        // The static isOk flag is cleared too, so its value cannot carry over from an earlier
        // test.
        LocationHelper.isOk = false;
        // Registers MediaProvider under the media store authority so that calls into that
        // authority during the camera step reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        Host.stopServing(server);
    }

    @Test
    public void seededTagsShowAndANewCardIsKeptOnItsReach() throws Exception {
        MyTagActivity tags = openFromWorkGrid();
        // MyTagActivity hosts its tabs as child activities in a LocalActivityManager. subActivity1
        // is the list tab, and subActivity0, used below, is the map.
        TagListActivity list = (TagListActivity) tags.getLocalActivityManager().getActivity("subActivity1");
        ExpandableListView groups = list.findViewById(R.id.lv_component);
        // Tags load asynchronously, so the wait ends once three rows across all groups are
        // present.
        assertTrue(Host.waitFor(() -> names(groups).size() == 3, Duration.ofSeconds(10)));
        // The order is group by group and then child by child, as names builds it.
        assertEquals(List.of("河道公示牌:清溪河清溪镇段公示牌", "河道公示牌:白溪清溪镇段公示牌", "排放水口:清溪镇污水厂排放口"), names(groups));

        tags.findViewById(R.id.map).performClick();
        // Clicking the map tab creates the map child activity, whose private tagLayer is then read
        // by reflection.
        TagMapActivity map = (TagMapActivity) tags.getLocalActivityManager().getActivity("subActivity0");
        GraphicsLayer marks = ReflectionHelpers.getField(map, "tagLayer");
        assertTrue(Host.waitFor(() -> marks.getGraphicIDs().length == 3, Duration.ofSeconds(10)));

        // without a location fix there is no new tag; with one, 新建标注 opens the form
        Host.idleFor(Duration.ofMillis(600));
        tags.findViewById(R.id.btn_new_tag).performClick();
        assertEquals("未获取到位置", ShadowToast.getTextOfLatestToast());
        // A refused tap starts no activity, which is checked on the application's shadow.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Longitude 120.1162 and latitude 30.1921 reappear below in the add request and on the
        // detail screen.
        fix(120.1162, 30.1921);
        Host.idleFor(Duration.ofMillis(600));
        tags.findViewById(R.id.btn_new_tag).performClick();
        AddTagActivity add = Robolectric.buildActivity(AddTagActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("河道公示牌", ((TextView) add.findViewById(R.id.tv_type)).getText().toString());

        // no reach chosen gives no name: refused
        add.findViewById(R.id.add_tag).performClick();
        assertEquals("请选择河道", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The form lists the chosen reach's existing cards. Wheel index 1 selects 白溪清溪镇段, which
        // has one seeded card.
        ListView cards = add.findViewById(R.id.lv_mygsp);
        pickReach(add, 1);
        assertEquals("白溪清溪镇段", ((TextView) add.findViewById(R.id.tv_myHedao)).getText().toString());
        // The reach's cards load asynchronously after the pick.
        assertTrue(Host.waitFor(() -> cards.getCount() == 1, Duration.ofSeconds(10)));

        add.findViewById(R.id.add_tag).performClick();
        // With a reach chosen, the same button opens the card form, which carries the reach name.
        AddBiaozhuActivity card = Robolectric.buildActivity(AddBiaozhuActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("白溪清溪镇段", ((TextView) card.findViewById(R.id.tv_reach)).getText().toString());
        takePhoto(card);
        card.findViewById(R.id.add_tag).performClick();
        // Submitting is asynchronous, so the test waits up to 20 seconds for the form to finish.
        assertTrue(Host.waitFor(card::isFinishing, Duration.ofSeconds(20)));
        assertEquals("标注成功", ShadowToast.getTextOfLatestToast());

        List<Map<String, String>> added = server.received("/component/v1/component/add");
        assertEquals(1, added.size());
        // The posted name is the reach name 白溪清溪镇段 followed by 公示牌.
        assertEquals("白溪清溪镇段公示牌", added.get(0).get("name"));
        assertEquals("70010000000000000000000000000000", added.get(0).get("subclassid"));
        // reachid carries the picked reach's id, not its name.
        assertEquals("reach-bx-town", added.get(0).get("reachid"));
        // The longitude comes from the simulated fix and is compared as a double within 1e-9.
        assertEquals(120.1162, Double.parseDouble(added.get(0).get("longitude")), 1e-9);
        // The add request's fileUrl must equal the file field the server recorded for the photo
        // upload, which ties the card to its photo.
        assertEquals(server.received("/uip/fileUpload/upload").get(0).get("file"), added.get(0).get("fileUrl"));

        // it is kept on its reach: back on the form, it is listed among the reach's cards
        pickReach(add, 1);
        // The reach now has two cards: the seeded one and the new one at position 1.
        assertTrue(Host.waitFor(() -> cards.getCount() == 2, Duration.ofSeconds(10)));
        assertEquals("白溪清溪镇段公示牌", ((Component) cards.getItemAtPosition(1)).getName());
        add.findViewById(R.id.btn_back).performClick();
        // Back closes the form, after which the list and the map are expected to reload.
        assertTrue(add.isFinishing());

        // the list and the map have reloaded and show it
        assertTrue(Host.waitFor(() -> names(groups).size() == 4 && marks.getGraphicIDs().length == 4, Duration.ofSeconds(10)));
        assertTrue(names(groups).contains("河道公示牌:白溪清溪镇段公示牌"));
        // Map graphics are matched by their graphic_name attribute, since the layer assigns their
        // ids.
        assertTrue(Arrays.stream(marks.getGraphicIDs()).anyMatch(id -> "白溪清溪镇段公示牌".equals(marks.getGraphic(id).getAttributeValue("graphic_name"))));

        // its detail, from the list tab (started afresh), shows what was entered
        tags.findViewById(R.id.list).performClick();
        // The list tab is looked up again after the tab click, so the checks read the child
        // activity that is current then.
        ExpandableListView shown = tags.getLocalActivityManager().getActivity("subActivity1").findViewById(R.id.lv_component);
        assertTrue(Host.waitFor(() -> names(shown).size() == 4, Duration.ofSeconds(10)));
        int child = 0;
        // The new card's place within group 0 is not fixed, so children are scanned until one's
        // image URL equals the uploaded fileUrl.
        while (!added.get(0).get("fileUrl").equals(((Component) shown.getExpandableListAdapter().getChild(0, child)).getImgUrl())) {
            child++;
        }
        // A child has a flat list position only once its group is expanded. The packed position of
        // group 0 and the found child is then turned into that flat index for the click.
        shown.expandGroup(0);
        shown.performItemClick(null, shown.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), child);
        TagDetailActivity detail = Robolectric.buildActivity(TagDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("河道公示牌详情", text(detail, R.id.tv_title));
        assertEquals("白溪清溪镇段公示牌", text(detail, R.id.part_name_content_tv));
        assertEquals("白溪清溪镇段", text(detail, R.id.relate_river_content_tv));
        // The coordinates shown are the simulated fix, prefixed with 东经 and 北纬.
        assertEquals("东经:120.1162", text(detail, R.id.tv_longitude));
        assertEquals("北纬:30.1921", text(detail, R.id.tv_latitude));
        // The detail grid shows the one photo that was taken.
        assertEquals(1, ((GridView) detail.findViewById(R.id.gv_photo)).getCount());
    }

    /** Logs in as a user types, then taps 我的标注 in the work grid; the screen its action resolves to. */
    private MyTagActivity openFromWorkGrid() throws Exception {
        // Logs in and lands on the main pager. openModule returns the intent the grid tile starts,
        // and that intent is checked to target MyTagActivity before the activity is built.
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        Intent open = Host.openModule(main, R.id.gv_patrol_daily, "我的标注");
        assertEquals(MyTagActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(MyTagActivity.class, open).setup().get();
    }

    /** The group and name of each tag the list shows. */
    private static List<String> names(ExpandableListView list) {
        List<String> out = new ArrayList<>();
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Rows are counted through the adapter, so children of collapsed groups still count. Each
        // entry joins the TagType name and the Component name with a colon.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                out.add(((com.zenritro.hezz2.base.TagType) adapter.getGroup(g)).getName() + ":" + ((Component) adapter.getChild(g, c)).getName());
            }
        }
        return out;
    }

    /** A GPS fix, as the device's location service reports it. */
    private void fix(double longitude, double latitude) throws Exception {
        // Provider, accuracy, wall time and elapsed-realtime nanos are all set, so the fix is a
        // complete Location.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix goes through the shadowed LocationManager to its registered listeners, and the
        // 200 ms idle lets the app handle it.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        Host.idleFor(Duration.ofMillis(200));
    }

    /** Taps 选择河段, turns the wheel to the reach and confirms. */
    private static void pickReach(AddTagActivity add, int index) throws Exception {
        add.findViewById(R.id.tv_myHedao).performClick();
        // The picker fragment exists only after the tap has been handled, so the looper runs
        // before its view is fetched.
        Host.idleFor(Duration.ofMillis(300));
        android.view.View picker = add.getSupportFragmentManager().findFragmentById(R.id.fgmt_hedaopicker).getView();
        ((WheelView) picker.findViewById(R.id.wv_common)).setCurrentItem(index);
        // Confirming applies the wheel's current item, where index 1 is the second reach offered.
        picker.findViewById(R.id.btn_ok).performClick();
        Host.idleFor(Duration.ofMillis(300));
    }

    /** Taps the photo slot, 拍照, and the camera writes its picture where the form asked. */
    private void takePhoto(AddBiaozhuActivity card) throws Exception {
        GridView photos = card.findViewById(R.id.gv_photo);
        photos.performItemClick(null, 0, 0);
        // Tapping slot 0 opens a choice dialog, and its first item starts the camera for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(card).getNextStartedActivityForResult().intent;
        // The recorded camera start is cleared so later checks on this activity do not return it
        // again.
        shadowOf(card).clearNextStartedActivities();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output path comes from EXTRA_OUTPUT as a file URI, and a real 64x48 JPEG is written
        // there as a camera would write it.
        File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        // RESULT_OK is returned with the original intent so the form picks up the written file;
        // the grid then holds two items.
        shadowOf(card).receiveResult(camera, Activity.RESULT_OK, null);
        Host.idleFor(Duration.ofMillis(300));
        assertEquals(2, photos.getCount());
    }

    /**
     * Host side: Android's media provider, absent under Robolectric. Starting the camera with a
     * file:// output (an app targeting SDK 28) has Android ask it to scan the file; it keeps the file.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The remaining operations do nothing: no rows, no type, no inserted URI, and zero
            // rows deleted or updated.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

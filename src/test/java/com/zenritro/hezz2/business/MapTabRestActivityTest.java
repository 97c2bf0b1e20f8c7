/*
 * Logs qxz_hz in against a stub server started for each test, syncs the regions, then drives the
 * map tab through its region picker, layer buttons, a tap on a drawn point and a second pick.
 * setUp must call Host.serve before Host.logIn, because serve sets the host property and points
 * Config at the new server that logIn's URL is built from. The checks read the requests the server
 * recorded, the graphics layers' attributes and the map's center. tearDown stops the server and
 * clears the host property, so the next test's serve starts from nothing.
 */
package com.zenritro.hezz2.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.entity.AdminRegion;
import com.zenritro.hezz2.util.SyncLocationDataTaskForFirst;

import org.robolectric.RobolectricTestRunner;
import org.junit.runner.RunWith;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The map tab's job: qxz_hz picks a region and sees the server's micro water bodies, sections and projects. */
@RunWith(RobolectricTestRunner.class)
public class MapTabRestActivityTest {

    private StubServer server;

    /** Logs in as LoginActivity does and syncs the regions as PagerActivity does on the first login. */
    @Before
    public void login() throws Exception {
        server = Host.serve();
        ApplicationEx app = ApplicationEx.getInstance();
        Host.logIn("qxz_hz", "123456");
        // The sync runs off the main thread. waitFor idles the main looper between polls so the
        // sync's posted work can land; it gives up after 20 s.
        new SyncLocationDataTaskForFirst(app).execute();
        assertTrue(Host.waitFor(() -> count() == 7, Duration.ofSeconds(20)));
    }

    @After
    public void tearDown() {
        Host.stopServing(server);
    }

    @Test
    public void pickedRegionShowsMicrosSectionsAndProjects() throws Exception {
        MapTabRestActivity map = Robolectric.buildActivity(MapTabRestActivity.class).setup().get();
        MapView mapView = map.findViewById(R.id.mapview);
        // Reading the map point under the view's middle pixel gives the map's center, with no need
        // to know how MapTabRestActivity stores it.
        Point center = mapView.toMapPoint(mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        assertEquals(120.115, center.getX(), 1e-9); // the user's town
        assertEquals(30.2, center.getY(), 1e-9);

        Fragment picker = map.getSupportFragmentManager().findFragmentById(R.id.fgmt_citypicker);
        assertTrue(picker.isHidden());
        map.findViewById(R.id.tv_address).performClick();
        Host.idleFor(Duration.ofMillis(300));
        assertFalse(picker.isHidden());
        // pick idles 200 ms before it reads each grid, so the county and town grids are filled
        // from the pick before them. pick throws AssertionError when the name is not offered.
        Host.pick(picker, R.id.gv_city, "示范市");
        Host.pick(picker, R.id.gv_county, "清溪区");
        Host.pick(picker, R.id.gv_town, "清溪镇");
        picker.getView().findViewById(R.id.btn_submit).performClick();
        // Each of the three endpoints must be hit exactly once. The region check below reads
        // get(0) and relies on there being that one request.
        assertTrue(Host.waitFor(() -> server.received("/workbench/myProjects").size() == 1 && server.received("/workbench/userSection").size() == 1
                && server.received("/micro/my").size() == 1, Duration.ofSeconds(10)));
        Host.idleFor(Duration.ofMillis(500));
        assertTrue(picker.isHidden());
        assertEquals("清溪镇", ((TextView) map.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("120102001000", server.received("/micro/my").get(0).get("region"));

        // each layer button shows its layer
        map.findViewById(R.id.img_micro).performClick();
        map.findViewById(R.id.img_water_quality).performClick();
        map.findViewById(R.id.img_project).performClick();
        GraphicsLayer micros = ReflectionHelpers.getField(map, "mMicroSymbolLayer");
        // The micro layer fills asynchronously, so the test waits for its two graphics before it
        // reads the layers.
        assertTrue(Host.waitFor(() -> micros.getGraphicIDs().length == 2, Duration.ofSeconds(10)));
        assertEquals(List.of("mi1", "mi2"), values(micros, "mMicroList"));
        assertEquals(List.of("s-qx"), values(ReflectionHelpers.getField(map, "sectionLayer"), "section"));
        assertEquals(List.of("p1", "p2"), values(ReflectionHelpers.getField(map, "projectLayer"), "project"));
        assertTrue(map.findViewById(R.id.img_micro).isSelected());

        // a micro water body is drawn at its place; the tab has no tap handler, so a tap on it opens nothing
        Graphic mi1 = micros.getGraphic(micros.getGraphicIDs()[0]);
        Point p = (Point) mi1.getGeometry();
        assertEquals(120.101, p.getX(), 1e-9);
        // Map units become screen pixels by dividing the offset from the center by the resolution
        // (map units per pixel) and adding half the view. y is flipped because screen y grows
        // downward. With mi1 at x 120.101 and the center at 120.115, x = width/2 −
        // 0.014/resolution, which is left of the middle.
        float x = (float) ((p.getX() - center.getX()) / mapView.getResolution() + mapView.getWidth() / 2f);
        float y = (float) ((center.getY() - p.getY()) / mapView.getResolution() + mapView.getHeight() / 2f);
        // A hit test with a 2 px tolerance proves the computed pixel lands on mi1, so the tap
        // below really hits it.
        assertEquals(mi1, micros.getGraphic(micros.getGraphicIDs(x, y, 2)[0]));
        tap(mapView, x, y);
        assertNull(shadowOf(map).getNextStartedActivity());

        // turning a layer off empties it, also when it is turned off again while still drawing
        map.findViewById(R.id.img_micro).performClick();
        Host.idleFor(Duration.ofMillis(300));
        assertEquals(0, micros.getGraphicIDs().length);
        // The first click turns the layer back on and the second turns it off at once, before its
        // drawing can finish. The layer must still end up empty.
        map.findViewById(R.id.img_micro).performClick();
        map.findViewById(R.id.img_micro).performClick();
        Host.idleFor(Duration.ofMillis(300));
        assertEquals(0, micros.getGraphicIDs().length);

        // picking another town (a tap on the picked one opens the list again) moves the map there
        map.findViewById(R.id.tv_address).performClick();
        Host.idleFor(Duration.ofMillis(300));
        Host.pick(picker, R.id.gv_town, "清溪镇");
        Host.pick(picker, R.id.gv_town, "白沙镇");
        picker.getView().findViewById(R.id.btn_submit).performClick();
        Host.idleFor(Duration.ofMillis(300));
        Point moved = mapView.toMapPoint(mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        assertEquals(120.17, moved.getX(), 1e-9);
        assertEquals(30.18, moved.getY(), 1e-9);
    }

    /**
     * Gives -1 on any exception, for example a database that is not open yet, so waitFor keeps
     * polling instead of failing.
     */
    private static long count() {
        try {
            return ApplicationEx.getInstance().getDbUtils().count(AdminRegion.class);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Collects one attribute per graphic and sorts them by natural order (sort(null)). The
     * comparison then does not depend on the order of the graphic IDs, as long as the values are
     * mutually Comparable.
     */
    private static List<Object> values(GraphicsLayer layer, String key) {
        List<Object> out = new ArrayList<>();
        for (int id : layer.getGraphicIDs()) {
            Map<String, Object> att = layer.getGraphic(id).getAttributes();
            out.add(att.get(key));
        }
        out.sort(null);
        return out;
    }

    /**
     * Both events share down time t and the up comes 50 ms later. The idle runs whatever the touch
     * posted, so the assertion after a tap sees its effects.
     */
    private static void tap(MapView mapView, float x, float y) {
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}

/*
 * Opens the 视频监控 module as the county office and checks the map's camera layer. Three cameras
 * arrive from the stub server, the user's own position adds a fourth graphic, and a tap on one
 * camera opens its callout. The tap position is computed from the camera's map point, the map's
 * centre and its resolution. It is dispatched as real touch events, so the map's own hit test
 * picks the camera.
 */
package com.zenritro.hezz2.business.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.StubServer;

/** J13: the county office (qxq_hzb) opens 视频监控: the cameras of the county are on the map, a tap on one tells which. */
@RunWith(RobolectricTestRunner.class)
public class MonitorMapActivityTest {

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
    public void showsTheCamerasOfTheUsersRegion() throws Exception {
        Intent module = Host.openModule(Host.openMainScreen("qxq_hzb", "123456"), R.id.gv_help_function, "视频监控");
        MonitorMapActivity monitor = Robolectric.buildActivity(MonitorMapActivity.class, module).setup().get();
        // The camera layer is read from the activity's private field.
        GraphicsLayer cameras = ReflectionHelpers.getField(monitor, "mLayer");
        assertTrue(Host.waitFor(() -> cameras.getGraphicIDs().length == 3, Duration.ofSeconds(10)));
        Host.walk(30, 31); // about 1 km downstream of the camera
        assertEquals(4, cameras.getGraphicIDs().length); // the user's own position joins the cameras

        // Finds the graphic whose monitor_id is cam-sxq; if none matches, camera stays null and
        // its next use throws.
        Graphic camera = null;
        for (int id : cameras.getGraphicIDs()) {
            if ("cam-sxq".equals(cameras.getGraphic(id).getAttributeValue("monitor_id"))) camera = cameras.getGraphic(id);
        }
        MapView map = monitor.findViewById(R.id.mapview);
        Point at = (Point) camera.getGeometry();
        // Map point to screen pixel is the offset from the centre divided by the resolution, plus
        // half the view. Y is flipped because map Y grows north while screen y grows down.
        // Example: a camera 200 units east and 100 north of centre, at resolution 10 on a
        // 1080×1920 view, taps at x = 20 + 540 = 560 and y = −10 + 960 = 950.
        Point center = map.toMapPoint(map.getWidth() / 2f, map.getHeight() / 2f);
        float x = (float) ((at.getX() - center.getX()) / map.getResolution() + map.getWidth() / 2f);
        float y = (float) ((center.getY() - at.getY()) / map.getResolution() + map.getHeight() / 2f);
        // Down and up at one spot, 50 ms apart, form a tap.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work the tap posted to the main looper before the callout is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Callout callout = map.getCallout();
        assertTrue(callout.isShowing());
        assertEquals("上溪桥监控", ((TextView) callout.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("33010200001310000001", ((TextView) callout.findViewById(R.id.tv_deviceid)).getText().toString());
        assertEquals("示范省示范市清溪区清溪镇东村", ((TextView) callout.findViewById(R.id.tv_region)).getText().toString());
        assertEquals("30.2048", ((TextView) callout.findViewById(R.id.tv_latitude)).getText().toString());
    }
}

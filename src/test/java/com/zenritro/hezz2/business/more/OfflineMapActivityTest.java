/*
 * Checks the offline-map download reached from the settings screen. The region tree comes from the
 * stub server and the county's package is enqueued with DownloadManager. Two shadows play the
 * device's download service. HostDownloadManager keeps every request pending until run is called
 * with a network type; run pauses a request that does not allow that network, or else fetches its
 * URI into the request's destination and marks it successful. HostRequest turns
 * setDestinationInExternalPublicDir into a real file under the public directory set in setUp, and
 * the screen reads status through query and unzips the finished package.
 */
package com.zenritro.hezz2.business.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.PagerActivity;
import com.zenritro.hezz2.business.my.SystemSetupActivity;
import com.zenritro.hezz2.entity.NodeTreeElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubServer;

/**
 * J16: 系统设置 → 地图离线 lists the regions /map/mapVersion sends; a county's map package, asked for on
 * mobile data, waits for Wi-Fi as the request allows, then is downloaded and unzipped into the map folder.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {OfflineMapActivityTest.HostDownloadManager.class, OfflineMapActivityTest.HostRequest.class})
public class OfflineMapActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
        // one external storage, as on a device: the public folders are in the one the app's Config found
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The public directory is rooted two levels above Config.MapCachePath, so downloads and
        // unzipped maps share one storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(new File(Config.MapCachePath).getParentFile().getParentFile().toPath());
    }

    @After
    public void tearDown() {
        Host.stopServing(server);
    }

    @Test
    public void countyMapWaitsForWifiThenIsUnzipped() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        Host.tabView(main, R.id.rl_system).performClick();
        SystemSetupActivity setup = Robolectric.buildActivity(SystemSetupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        setup.findViewById(R.id.rl_map_offline).performClick();
        OfflineMapActivity offline = Robolectric.buildActivity(OfflineMapActivity.class, shadowOf(setup).getNextStartedActivity()).setup().get();
        ListView regions = offline.findViewById(R.id.lv_list);
        // Only the province is listed until it is expanded.
        assertTrue(Host.waitFor(() -> regions.getCount() == 1, Duration.ofSeconds(10)));
        assertEquals("示范省", text(regions, 0, R.id.number_user_name));

        // the province and city open; the county has the package
        regions.performItemClick(null, 0, 0);
        // Expanding item 0 inserts the city at position 1. Expanding that puts the county at
        // position 2, and clicking the county enqueues the download.
        regions.performItemClick(null, 1, 1);
        assertEquals("清溪区", text(regions, 2, R.id.number_user_name));
        regions.performItemClick(null, 2, 2);

        // on mobile data the host's DownloadManager keeps the download queued: the request allows Wi-Fi only
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        HostDownloadManager host = Shadow.extract(downloads);
        // Exactly one request was enqueued by that click.
        assertEquals(1, host.getRequestCount());
        // offline.id is the download id the screen kept; the request does not allow mobile data,
        // so run leaves it paused.
        host.run(offline.id, DownloadManager.Request.NETWORK_MOBILE);
        assertTrue(Host.waitFor(() -> "下载中".equals(text(regions, 2, R.id.tv_download)), Duration.ofSeconds(5)));
        // The package is expected to unzip into a folder named by the county's region id.
        File unzipped = new File(Config.MapCachePath, "120102000000/region.txt");
        assertFalse(unzipped.exists());

        // on Wi-Fi it fetches the package, and the screen unzips it into the map folder
        host.run(offline.id, DownloadManager.Request.NETWORK_WIFI);
        // After the Wi-Fi run the status is successful; the screen must then unzip the package and
        // mark the row downloaded.
        assertTrue(Host.waitFor(() -> "已下载".equals(text(regions, 2, R.id.tv_download)), Duration.ofSeconds(10)));
        assertTrue(new String(Files.readAllBytes(unzipped.toPath()), "UTF-8").startsWith("清溪区"));
        // The county's id must be recorded as downloaded in the offline preferences.
        assertTrue(offline.getSharedPreferences("offline", Context.MODE_PRIVATE).getStringSet("regionId", null).contains("120102000000"));
    }

    // Builds the row view from the adapter, so the result does not depend on layout.
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The host's DownloadManager: a queued download is pending, size unknown, until the host runs it on a network. */
    @Implements(DownloadManager.class)
    public static class HostDownloadManager extends ShadowDownloadManager {
        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            // Every request is given pending status and size -1 before the real enqueue, so the
            // screen sees an unstarted download of unknown size.
            HostRequest queued = Shadow.extract(request);
            queued.setStatus(DownloadManager.STATUS_PENDING);
            queued.setTotalSize(-1);
            return super.enqueue(request);
        }

        /** A device's cursor gives the sizes to getInt as well (-1 while unknown). */
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // The Robolectric cursor is wrapped so that integer reads behave as on a device.
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    // The status column keeps its int. Every other column is read as a long and
                    // narrowed, so the -1 size set at enqueue reads as -1 and a 2 MB body as
                    // 2097152.
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
                }
            };
        }

        /** Fetches the download where the request allows the network, else keeps it paused for Wi-Fi. */
        void run(long id, int network) throws Exception {
            HostRequest request = Shadow.extract(getRequest(id));
            // Allowed network types form a bit mask. A Wi-Fi-only request ANDed with
            // NETWORK_MOBILE gives 0, so the download pauses and run returns without fetching.
            if ((request.getAllowedNetworkTypes() & network) == 0) {
                request.setStatus(DownloadManager.STATUS_PAUSED);
                return;
            }
            // Reads the whole body from the request's URI, which points at the stub server.
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                byte[] body = in.readAllBytes();
                // Writes the body to the destination HostRequest set.
                Files.write(new File(request.getDestination().getPath()).toPath(), body);
                // Total size and bytes so far both equal the body length, so progress reads
                // complete.
                request.setTotalSize(body.length);
                request.setBytesSoFar(body.length);
            }
            // Success is set only after the file is written; a failed fetch throws before this
            // line and leaves the status unchanged.
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        }
    }

    /** A download into a public folder of the app's own naming, as external storage without scoped storage takes it (targetSdk 28). */
    @Implements(DownloadManager.Request.class)
    public static class HostRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The request this shadow wraps, returned so calls chain as they do on the real method.
         */
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // The public directory for dirType, under the root set in setUp; mkdirs creates it on
            // first use and changes nothing when it exists.
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            // Records dir and subPath as the destination that run later writes to.
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }
}

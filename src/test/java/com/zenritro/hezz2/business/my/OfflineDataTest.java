/*
 * Drives two app flows end to end under Robolectric against a StubServer that each test starts in
 * setUp and stops in tearDown. In the first flow, logging in fills the local database. The
 * data-management screen then shows the synced counts, re-syncs one region's reaches, and finds
 * them by name after the server has been stopped. In the second flow, cache cleaning is refused
 * while a daily log is marked 未上传. Once the log is marked 已上传, the clean deletes the cached files
 * and the PhotoInfo rows. Each screen is reached by a click, and the next activity is built from
 * the intent that click recorded.
 */
package com.zenritro.hezz2.business.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.PagerActivity;
import com.zenritro.hezz2.business.more.ReachSearchActivity;
import com.zenritro.hezz2.entity.AdminRegion;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.EventType;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.ReachCountInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubServer;

/** J15: the first login fills the local database; 数据管理 shows and re-syncs the reaches of 天津市, found offline by name; 清理数据 empties the caches. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDataTest {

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
    public void firstLoginSyncsThenDataManageReloadsReachesFoundOffline() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        DbUtils db = ApplicationEx.getInstance().getDbUtils();
        // The initial sync finishes in the background, so the three table counts are polled for up
        // to ten seconds instead of being read once.
        assertTrue(Host.waitFor(() -> count(db, AdminRegion.class) == 7 && count(db, Reach.class) == 4 && count(db, EventType.class) == 12, Duration.ofSeconds(10)));

        Host.tabView(main, R.id.rl_data).performClick();
        // The click only records an intent and Robolectric does not launch it, so the activity is
        // built from that intent and taken through setup.
        DataManageActivity manage = Robolectric.buildActivity(DataManageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // 7 and 12 are the AdminRegion and EventType counts waited for above, so the screen reads
        // the same rows the login sync wrote.
        assertEquals("7", ((TextView) manage.findViewById(R.id.tv_datacount)).getText().toString());
        assertEquals("12", ((TextView) manage.findViewById(R.id.tv_eventtype_count)).getText().toString());
        ListView regions = manage.findViewById(R.id.lv_riverdatainfo);
        // The same item object is kept so its count can be watched after the row's update button
        // runs.
        ReachCountInfo tianjin = (ReachCountInfo) regions.getAdapter().getItem(0);
        assertEquals("天津市", tianjin.getCityName());

        // the row's button reloads the region's reaches by the legacy pages
        regions.getAdapter().getView(0, null, regions).findViewById(R.id.btn_item_update).performClick();
        // The wait reads the ReachCountInfo instance held above, so it passes only if the update
        // writes into that adapter item; 4 matches the Reach rows synced at login.
        assertTrue(Host.waitFor(() -> "4".equals(tianjin.getCount()), Duration.ofSeconds(10)));
        // The region parameter of the first /reach/get request the server recorded shows which
        // region the button asked for.
        assertEquals("120000000000", server.received("/reach/get").get(0).get("region"));

        // offline, the region's reaches are searched by name
        Host.stopServing(server);
        // With the server stopped, whatever the search screen lists must come from the local
        // database; the row click starts it from the manage activity.
        regions.performItemClick(null, 0, 0);
        ReachSearchActivity search = Robolectric.buildActivity(ReachSearchActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
        ListView found = search.findViewById(R.id.lv_reach);
        // All four reaches are listed before any text is typed.
        assertEquals(4, found.getCount());
        ((EditText) search.findViewById(R.id.searchEdit)).setText("白溪");
        // The looper runs for 200 ms so that any work queued by the text change finishes before
        // the adapter is read.
        Host.idleFor(Duration.ofMillis(200));
        // Filtering by 白溪 leaves one of the four reaches.
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("白溪清溪镇段", ((Reach) found.getAdapter().getItem(0)).getReachName());
    }

    @Test
    public void cleansCachesOnceLogsAreUploaded() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        // 2048 plus 1024 zero bytes gives 3072 bytes in the two cache folders, which the clean
        // screen must show as 3.00KB (3072 / 1024 = 3.00).
        File photo = write(Config.ImageCachePath, "photo.jpg", 2048);
        File cached = write(Config.ImageLoaderCache, "image", 1024);
        DbUtils db = ApplicationEx.getInstance().getDbUtils();
        // One PhotoInfo row is saved so the second clean can be shown to empty that table as well.
        db.save(PhotoInfo.create());
        Daily log = new Daily();
        log.setId("log-1");
        log.setUserId(ApplicationEx.getInstance().getLoginUser().getId());
        // This log belongs to the logged-in user and is still 未上传, which is what must block the
        // first clean.
        log.setPatrolstate("未上传");
        db.save(log);

        Host.tabView(main, R.id.rl_system).performClick();
        SystemSetupActivity setup = Robolectric.buildActivity(SystemSetupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        setup.findViewById(R.id.rl_cleandata).performClick();
        DataCleanActivity clean = Robolectric.buildActivity(DataCleanActivity.class, shadowOf(setup).getNextStartedActivity()).setup().get();
        TextView size = clean.findViewById(R.id.tv_datasize);
        // 3.00KB holds only because write emptied each folder first, so no earlier files add to
        // the size.
        assertEquals("3.00KB", size.getText().toString());

        clean.findViewById(R.id.btn_clear).performClick();
        assertEquals("请先上传未上报的日志和问题，再进行清理！", ShadowToast.getTextOfLatestToast());
        // The refused clean must leave the photo file in place.
        assertTrue(photo.exists());

        // The same row is updated by its id to 已上传, which lifts the block for the second click.
        log.setPatrolstate("已上传");
        db.update(log);
        clean.findViewById(R.id.btn_clear).performClick();
        assertEquals("缓存清理成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("0B", size.getText().toString());
        // Both files are gone, but the image cache folder itself must still exist as a directory.
        assertTrue(!photo.exists() && !cached.exists() && new File(Config.ImageCachePath).isDirectory());
        // The clean also removes PhotoInfo rows, not only files.
        assertEquals(0, db.count(PhotoInfo.class));
    }

    /** The cache folder holds this one file alone (earlier tests' photos are in the same folders). */
    private static File write(String dir, String name, int bytes) throws Exception {
        File file = new File(dir, name);
        // Everything under the target folder, the folder included, is deleted first. Walking in
        // reverse order visits children before their parents, so each directory is already empty
        // when File.delete reaches it.
        if (file.getParentFile().exists()) {
            try (java.util.stream.Stream<java.nio.file.Path> old = Files.walk(file.getParentFile().toPath())) {
                old.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        // mkdirs recreates the folder the walk just removed, or creates it when it did not exist
        // yet.
        file.getParentFile().mkdirs();
        // Writes the given number of zero bytes, so the file's length equals bytes exactly.
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    /**
     * Turns DbUtils.count's checked exception into a value usable inside a waitFor lambda. A
     * failing query gives -1, which never equals a wanted count, so the wait simply keeps polling.
     */
    private static long count(DbUtils db, Class<?> table) {
        try {
            return db.count(table);
        } catch (Exception e) {
            return -1;
        }
    }
}

/*
 * Exercises the photo report form reached from the map tab, against a stub server, with native
 * graphics so that the JPEG files written here are really decoded. openFromMapTab logs in, waits
 * for the region sync and the tag request, and builds AddPhotographActivity. chooseTown then sets
 * the region, and each test supplies photos either as a picker result or through Host.takePhoto
 * before tapping submit. The main test checks what the server received at the album and upload
 * endpoints and the bytes it holds for each file. It then follows the upload through the album
 * list, the detail screen and the photo viewer.
 */
package com.zenritro.hezz2.business.photograph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.PagerActivity;
import com.zenritro.hezz2.business.common.ShowPhotoActivity;
import com.zenritro.hezz2.entity.Photograph;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.view.ImageGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import me.iwf.photopicker.PhotoPicker;
import stubserver.StubServer;

/** J8: qxz_hz opens the camera button of the map tab, uploads two tagged photos, then finds them in the album list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the viewer decodes the photo for real
public class AddPhotographActivityTest {

    /**
     * Started in setUp and stopped in tearDown; the failure test stops it early, mid-test.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
        // Marking external storage as mounted lets photoFile write under
        // getExternalStorageDirectory, so the form can read those paths back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The location singleton outlives Robolectric's per-test application: start it afresh.
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null);
    }

    @After
    public void tearDown() {
        Host.stopServing(server);
    }

    @Test
    public void uploadsTwoTaggedPhotosThatTheAlbumListShows() throws Exception {
        AddPhotographActivity add = openFromMapTab();

        // Submitting with no photos must only show a toast: the album endpoint then has recorded
        // zero requests.
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("照片不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.received("/pictures/v1/album/add").size());

        // region 清溪区 清溪镇 brings its reaches, the first one chosen; then a tag and a note
        chooseTown(add);
        add.findViewById(R.id.river_tag).performClick();
        // Gives the tag picker fragment time to attach before its view is looked up.
        Host.idleFor(Duration.ofMillis(300));
        View tags = add.getSupportFragmentManager().findFragmentById(R.id.fgmt_tagpicker).getView();
        ((WheelView) tags.findViewById(R.id.wv_common)).setCurrentItem(1);
        // Wheel index 1 is 岸线乱堆乱放; the album request later carries it as tag "2".
        tags.findViewById(R.id.btn_ok).performClick();
        assertEquals("岸线乱堆乱放", ((TextView) add.findViewById(R.id.river_tag)).getText().toString());
        ((EditText) add.findViewById(R.id.river_content)).setText("河岸堆放建筑垃圾");

        // where the user stands, and two photos from the picker
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(120.112);
        fix.setLatitude(30.201);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The location goes through the shadow LocationManager; the album request later carries
        // longitude 120.112, and the stored images carry latitude 30.201.
        shadowOf(add.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The photo list is taken as the first child of recycler_view, so the cast depends on that
        // container's layout.
        RecyclerView photos = (RecyclerView) ((ViewGroup) add.findViewById(R.id.recycler_view)).getChildAt(0);
        // The result of waitFor is not asserted here; if no cell exists yet, getChildAt(0) below
        // returns null.
        Host.waitFor(() -> photos.getChildCount() > 0, Duration.ofSeconds(2));
        // Tapping the first photo cell starts the picker for a result, which the test answers
        // directly with the two file paths.
        photos.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        // One blue file and one green file, so the viewer's pixel check can tell which photo is on
        // screen.
        ArrayList<String> picked = new ArrayList<>(List.of(photoFile("river1.jpg", Color.BLUE).getPath(), photoFile("river2.jpg", Color.GREEN).getPath()));
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, picked));

        add.findViewById(R.id.btn_submit).performClick();
        // Waits up to twenty seconds for the form to finish, which the success toast then
        // confirms.
        assertTrue(Host.waitFor(add::isFinishing, Duration.ofSeconds(20)));
        assertEquals("随手拍上报成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> album = server.received("/pictures/v1/album/add").get(0);
        assertEquals("reach-qx-town", album.get("reachId"));
        assertEquals("2", album.get("tag"));
        assertEquals("河岸堆放建筑垃圾", album.get("description"));
        assertEquals(120.112, Double.parseDouble(album.get("longitude")), 1e-9);
        // The upload request's files field is a comma-separated list of stored paths; the loop
        // below pairs entry i with picked file i.
        String[] files = server.received("/pictures/v1/multimedia/upload").get(0).get("files").split(",");
        assertEquals(2, files.length);
        for (int i = 0; i < 2; i++) { // the server holds each file as sent
            // Each stored path is fetched from the stub server under /fm and compared byte for
            // byte with the file that was picked.
            try (InputStream held = new URL(server.url() + "/fm" + files[i]).openStream()) {
                assertArrayEquals(Files.readAllBytes(Paths.get(picked.get(i))), held.readAllBytes());
            }
        }

        // the album list (its only starter is legacy code) shows the upload with its tag and place
        PhotographActivity list = Robolectric.buildActivity(PhotographActivity.class).setup().get();
        ListView all = list.findViewById(R.id.lv_all);
        // Exactly one row: the upload that was just made.
        assertTrue(Host.waitFor(() -> all.getCount() == 1, Duration.ofSeconds(10)));
        Photograph shown = (Photograph) all.getItemAtPosition(0);
        assertEquals("2", shown.getTagId());
        assertEquals("清溪镇", shown.getRegionName());
        assertEquals(2, shown.getImages().size());
        // Image index 1 is the second photo; both of its coordinates are the simulated location.
        assertEquals(120.112, Double.parseDouble(shown.getImages().get(1).getLongitude()), 1e-9);
        assertEquals(30.201, Double.parseDouble(shown.getImages().get(1).getLatitude()), 1e-9);

        // its detail, and the second photo in the viewer
        all.performItemClick(all.getAdapter().getView(0, null, all), 0, 0);
        PhotographDetailActivity detail = Robolectric.buildActivity(PhotographDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("河岸堆放建筑垃圾", ((TextView) detail.findViewById(R.id.showcontent)).getText().toString());
        ImageGridView grid = detail.findViewById(R.id.grid);
        // Position 1 opens the second image, hence the 2/2 index label below.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ShowPhotoActivity viewer = Robolectric.buildActivity(ShowPhotoActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tv_photo_index)).getText().toString());
        ViewPager pages = viewer.findViewById(R.id.vp_photo);
        // The page image loads asynchronously; pageImage returns null until a BitmapDrawable is on
        // the page in view.
        assertTrue(Host.waitFor(() -> pageImage(pages) != null, Duration.ofSeconds(10)));
        // The image is 64 by 48 and solid green, but JPEG shifts colours a little, so the check
        // uses thresholds: green above 200, red and blue below 60.
        int pixel = pageImage(pages).getPixel(20, 20);
        assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 60 && Color.blue(pixel) < 60);
    }

    @Test
    public void failedAlbumRequestClosesTheWaitingDialog() throws Exception {
        // Gives the form one blue photo and no region or tag, then makes the upload fail by
        // stopping the server.
        AddPhotographActivity add = openFromMapTab();
        RecyclerView photos = (RecyclerView) ((ViewGroup) add.findViewById(R.id.recycler_view)).getChildAt(0);
        Host.waitFor(() -> photos.getChildCount() > 0, Duration.ofSeconds(2));
        photos.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(List.of(photoFile("river1.jpg", Color.BLUE).getPath()))));

        // the server is gone when the photo is sent: the waiting dialog closes and the failure is told
        Host.stopServing(server);
        add.findViewById(R.id.btn_submit).performClick();
        // The latest dialog right after the click is the waiting dialog, and it must be showing at
        // first.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertTrue("the waiting dialog stays open", Host.waitFor(() -> !waiting.isShowing(), Duration.ofSeconds(10)));
        // The test expects the waiting dialog to close and the toast 上传失败 to be shown.
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        // After the failure the submit button is enabled again.
        assertTrue(add.findViewById(R.id.btn_submit).isEnabled());
    }

    /** A photo taken through the grid's 拍照 is sent, with the chosen town as the address. */
    @Test
    public void sendsAPhotoTakenThroughTheGrid() throws Exception {
        // Storage is mounted through Host as well, on top of the mounted state set in setUp.
        Host.mountStorage();
        AddPhotographActivity add = openFromMapTab();
        chooseTown(add);
        ImageGridView grid = add.findViewById(R.id.gv_photo);
        // Cell 0 of gv_photo opens a choice dialog; item 0 of that dialog is 拍照.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照
        Host.takePhoto(add);

        add.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.waitFor(add::isFinishing, Duration.ofSeconds(20)));
        // The address field carries the town name that chooseTown picked, not the reach name.
        assertEquals("清溪镇", server.received("/pictures/v1/album/add").get(0).get("address"));
        // A single stored path, for the one photo taken.
        assertEquals(1, server.received("/pictures/v1/multimedia/upload").get(0).get("files").split(",").length);
    }

    /** Region 清溪区 清溪镇 brings its reaches, and the first one is chosen. */
    private static void chooseTown(AddPhotographActivity add) throws Exception {
        // Opens the region picker; the idle below lets its fragment attach before its view is
        // read.
        add.findViewById(R.id.tv_region).performClick();
        Host.idleFor(Duration.ofMillis(300));
        // Index 1 on the county wheel and index 1 on the town wheel give 清溪区 and 清溪镇.
        View region = add.getSupportFragmentManager().findFragmentById(R.id.fgmt_citypicker).getView();
        ((WheelView) region.findViewById(R.id.wv_county)).setCurrentItem(1);
        ((WheelView) region.findViewById(R.id.wv_town)).setCurrentItem(1);
        region.findViewById(R.id.btn_ok).performClick();
        TextView reach = add.findViewById(R.id.tv_reach);
        // The reach field fills only after the region's reaches load; seeing 清溪河清溪镇段 there shows
        // that the first reach was chosen.
        assertTrue(Host.waitFor(() -> "清溪河清溪镇段".equals(reach.getText().toString()), Duration.ofSeconds(10)));
    }

    /** qxz_hz logs in and taps the map tab's camera button; the form is back with its tags. */
    private AddPhotographActivity openFromMapTab() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        // Waits until Host.regions() reaches 7, which the tests take as the end of the first-login
        // sync.
        assertTrue(Host.waitFor(() -> Host.regions() == 7, Duration.ofSeconds(20))); // the first login's sync
        Host.tabView(main, R.id.img_photo).performClick();
        AddPhotographActivity add = Robolectric.buildActivity(AddPhotographActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The form requests /album/tag once as it starts; the idle after that gives the reply time
        // to be applied.
        assertTrue(Host.waitFor(() -> server.received("/album/tag").size() == 1, Duration.ofSeconds(10)));
        Host.idleFor(Duration.ofMillis(300));
        return add;
    }

    /** The bitmap the viewer shows on its current page, once loaded. */
    private static Bitmap pageImage(ViewPager pages) {
        // Picks the child whose left edge equals the pager's scroll offset, which is the page on
        // screen; neighbouring pages are skipped.
        for (int i = 0; i < pages.getChildCount(); i++) {
            ImageView page = (ImageView) pages.getChildAt(i);
            if (page.getLeft() == pages.getScrollX() && page.getDrawable() instanceof BitmapDrawable) {
                return ((BitmapDrawable) page.getDrawable()).getBitmap();
            }
        }
        return null;
    }

    private static File photoFile(String name, int color) throws Exception {
        // A file under DCIM in external storage; mkdirs creates the folder the first time.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 64 by 48 bitmap filled with one colour and written as JPEG at quality 90.
            Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            photo.eraseColor(color);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}

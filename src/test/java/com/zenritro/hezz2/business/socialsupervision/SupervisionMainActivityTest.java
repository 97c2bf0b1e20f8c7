/*
 * Runs a Robolectric scenario for the social supervisor shjd01, starting at LoginActivity. The
 * main screen is built from the intent the login started, and the test checks the seeded
 * evaluation list and the user name. It checks that the hosted home tab's resumed state follows
 * the main screen's lifecycle, and that pager and tab buttons stay in step. It then adds an
 * evaluation with a reason and a photo, checks the fields the server recorded, reopens the entry
 * read-only, and deletes it. The activity controller is kept, not just the activity, so the test
 * can pause and resume the screen.
 */
package com.zenritro.hezz2.business.socialsupervision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.LoginActivity;
import com.zenritro.hezz2.entity.SupervisionEntity;
import com.zenritro.hezz2.view.MyMultiPickResultView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import stubserver.StubServer;

/** J23: the social supervisor (shjd01) logs in to his evaluations of the month, adds one with a photo and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class SupervisionMainActivityTest {

    /**
     * Recreated for each test in setUp and stopped in tearDown. The test reads the add, upload and
     * reach requests it recorded.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
        // Reports external storage as mounted before any screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Config fixed its storage paths when a first test loaded it; the storage stays there, as on a device.
        ShadowEnvironment.setExternalStorageDirectory(new File(Config.CameraSavePath).getParentFile().getParentFile().toPath());
    }

    @After
    public void tearDown() {
        Host.stopServing(server);
    }

    @Test
    public void evaluationAddedWithPhotoIsListedThenDeleted() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("shjd01");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Login is answered asynchronously, so the test polls until the login screen has started
        // its next activity.
        assertTrue(Host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, Duration.ofSeconds(10)));
        // The controller is kept so the screen can be paused and resumed further down.
        ActivityController<SupervisionMainActivity> shownMain = Robolectric.buildActivity(SupervisionMainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        SupervisionMainActivity main = shownMain.get();

        // this month's seeded evaluations, newest first
        ListView list = Host.tabView(main, R.id.lv_evaluate);
        // rivers reads the river names in adapter order, so this also checks the order of the
        // list.
        assertTrue(Host.waitFor(() -> rivers(list).equals(List.of("白溪清溪镇段", "清溪河清溪镇段")), Duration.ofSeconds(10)));
        assertEquals("陈监督", ((TextView) Host.tabView(main, R.id.tv_user_name)).getText().toString());
        // getView with a null convertView inflates a fresh row for position 0 to read its
        // satisfaction label.
        assertEquals("不满意", text(list.getAdapter().getView(0, null, list), R.id.tv_is_satisfied));

        // the home tab is live while the screen is shown, paused when it goes to the background, live again on return
        Activity home = ReflectionHelpers.<LocalActivityManager>getField(main, "mLocal").getActivity("home");
        // isResumed is called by reflection on the hosted tab activity. Each message names the
        // failed expectation.
        assertTrue("the home tab is not resumed with the screen", ReflectionHelpers.<Boolean>callInstanceMethod(home, "isResumed"));
        shownMain.pause();
        assertFalse("the home tab stays resumed behind another screen", ReflectionHelpers.<Boolean>callInstanceMethod(home, "isResumed"));
        shownMain.resume();
        assertTrue("the home tab is not resumed on return", ReflectionHelpers.<Boolean>callInstanceMethod(home, "isResumed"));

        // a swipe to the second page checks its tab, so tapping home switches back
        ViewPager pager = main.findViewById(R.id.mypager);
        // Setting the pager's item directly stands in for a swipe to the second page.
        pager.setCurrentItem(1);
        assertTrue("the swiped page's tab is not checked", ((RadioButton) main.findViewById(R.id.main_patrol)).isChecked());
        // main_pager is the tab that brings the pager back to page 0.
        main.findViewById(R.id.main_pager).performClick();
        assertEquals(0, pager.getCurrentItem());

        // a new evaluation: refused without the reach, then sent with its reasons and a photo
        Host.tabView(main, R.id.iv_add_evaluate).performClick();
        SocialSupervisionAddActivity add = Robolectric.buildActivity(SocialSupervisionAddActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View form = add.getWindow().getDecorView();
        assertEquals("清溪区", text(form, R.id.tv_region));
        assertEquals("陈监督", text(form, R.id.tv_supervisor));
        ((EditText) add.findViewById(R.id.et_position)).setText("东村桥下");
        // Only the position is filled in, so the reach check must refuse the submit.
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入水域名称", ShadowToast.getTextOfLatestToast());
        // No add request was recorded, so the refusal happens before anything is sent.
        assertTrue(server.received("/supervise/v1/SocialEvaluation/addEvaluation").isEmpty());
        ((EditText) add.findViewById(R.id.et_reach)).setText("清溪河东村段");
        add.findViewById(R.id.rb_unsatisfy).performClick();
        add.findViewById(R.id.ll_choos_unsatisfy).performClick();
        AlertDialog reasons = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 2 of the reason list is the one the request later carries as dissatisfiedReason.
        shadowOf(reasons).clickOnItem(2);
        reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) add.findViewById(R.id.et_other_reason)).setText("桥下漂浮垃圾未清");
        RecyclerView photos = (RecyclerView) ((ViewGroup) add.findViewById(R.id.picture_pick)).getChildAt(0);
        // The result is not asserted. This only gives the picker's grid up to two seconds to lay
        // out its first cell.
        Host.waitFor(() -> photos.getChildCount() > 0, Duration.ofSeconds(2));
        // Tapping the first photo cell starts the picker for a result. The test answers it with
        // one file under PhotoPicker.KEY_SELECTED_PHOTOS.
        photos.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        ArrayList<String> picked = new ArrayList<>(List.of(Host.photoFile().getPath()));
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, picked));
        add.findViewById(R.id.btn_submit).performClick();
        // Submitting goes through the upload and then the add request, so the test polls until the
        // screen finishes.
        assertTrue(Host.waitFor(add::isFinishing, Duration.ofSeconds(10)));
        assertEquals("新增成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = server.received("/supervise/v1/SocialEvaluation/addEvaluation").get(0);
        assertEquals("清溪河东村段", sent.get("riverName"));
        // "0" is what the add request carries after the unsatisfied button was chosen.
        assertEquals("0", sent.get("isSatisfied"));
        assertEquals("水面环境卫生差", sent.get("dissatisfiedReason"));
        assertEquals("桥下漂浮垃圾未清", sent.get("otherReason"));
        // The evaluation's problemPics equals the "file" value of the first upload request.
        assertEquals(server.received("/supervise/v1/socialReport/upload").get(0).get("file"), sent.get("problemPics"));

        // listed at the top, and opened to read
        assertTrue(Host.waitFor(() -> rivers(list).equals(List.of("清溪河东村段", "白溪清溪镇段", "清溪河清溪镇段")), Duration.ofSeconds(10)));
        // performItemClick is given a freshly inflated row for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        SocialSupervisionAddActivity shown = Robolectric.buildActivity(SocialSupervisionAddActivity.class,
                Host.delivered(shadowOf(main).getNextStartedActivity())).setup().get();
        assertEquals("查看评价", text(shown.getWindow().getDecorView(), R.id.tv_top_title));
        assertEquals("东村桥下", text(shown.getWindow().getDecorView(), R.id.et_position));
        // In read mode the submit button is gone.
        assertEquals(View.GONE, shown.findViewById(R.id.btn_submit).getVisibility());
        // The shown photo's path is Config.HOST_URL_IMAGE3 with the stored problemPics appended.
        assertEquals(List.of(Config.HOST_URL_IMAGE3 + sent.get("problemPics")), ((MyMultiPickResultView) shown.findViewById(R.id.picture_pick)).getPhotos());

        // deleted after confirming
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_operate).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete, the list is back to the two seeded entries.
        assertTrue(Host.waitFor(() -> rivers(list).equals(List.of("白溪清溪镇段", "清溪河清溪镇段")), Duration.ofSeconds(10)));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Lists the riverName of each adapter item in order. It assumes every item is a
     * SupervisionEntity.
     */
    private static List<String> rivers(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) out.add(((SupervisionEntity) list.getItemAtPosition(i)).riverName);
        return out;
    }

    /**
     * Returns the text of the TextView with this id under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

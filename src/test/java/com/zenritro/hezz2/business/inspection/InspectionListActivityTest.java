/*
 * Drives the county office's inspection flow end to end against the stub server. Each screen is
 * built from the Intent the previous click started, so that Intent is the only hand-off between
 * activities. The server is started before every test and stopped after it. What the app posted is
 * read back through server.received to check the saved problem. Asynchronous loads are awaited
 * with Host.waitFor inside assertTrue, so a screen that never fills fails after its timeout
 * instead of hanging. The row, text and fragment helpers hide the waiting and the view lookups.
 */
package com.zenritro.hezz2.business.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.PagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import stubserver.StubServer;

/** J19: the county office (qxq_hzb) opens an inspection from the work grid's 督查, one of its groups, and records a problem with a photo. */
@RunWith(RobolectricTestRunner.class)
public class InspectionListActivityTest {

    /**
     * Assigned by Host.serve before each test, so the requests read through server.received come
     * from this test's run.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
        // External storage must be mounted for the photo code to write; the next line roots it two
        // levels above Config.CameraSavePath, where that path already lies.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Config fixed its storage paths when a first test loaded it; the storage stays there, as on a device.
        ShadowEnvironment.setExternalStorageDirectory(new File(Config.CameraSavePath).getParentFile().getParentFile().toPath());
    }

    @After
    public void tearDown() {
        Host.stopServing(server);
    }

    @Test
    public void problemRecordedInAGroupIsListed() throws Exception {
        // Logs in as qxq_hzb; the module is then found in the gv_control_manage grid by its 督查
        // label.
        PagerActivity main = Host.openMainScreen("qxq_hzb", "123456");
        InspectionListActivity list = Robolectric.buildActivity(InspectionListActivity.class,
                Host.openModule(main, R.id.gv_control_manage, "督查")).setup().get();
        assertEquals("督查", text(list.getWindow().getDecorView(), R.id.show_title));
        // Waits until exactly two plans are listed and laid out, then takes the first; the second
        // row is read only for its date.
        View row = row(list.findViewById(R.id.recycler_view), 2, 0);
        assertEquals("2024年第2期河长制督查方案", text(row, R.id.tv_plan_name));
        assertEquals("清溪镇,白沙镇", text(row, R.id.tv_region));
        assertEquals("2024-02-20", text(row(list.findViewById(R.id.recycler_view), 2, 1), R.id.tv_date));

        // its programme and its report
        row.performClick();
        // Robolectric does not start activities itself: the row click only records its Intent,
        // which is taken here to build the detail screen. Every later screen change follows the
        // same pattern.
        InspectionDetailActivity detail = Robolectric.buildActivity(InspectionDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Both fragments are found after a short idle, since the detail activity adds them after
        // setup.
        View program = fragment(detail, InspectionProgramFragment.class).getView();
        View report = fragment(detail, InspectionReportFragment.class).getView();
        // The programme and the report fill separately, so each is polled on one field before its
        // other fields are read.
        assertTrue(Host.waitFor(() -> "清河长办〔2024〕12号".equals(text(program, R.id.tv_inspection_wenhao)), Duration.ofSeconds(10)));
        assertEquals("督查各镇河长巡河履职、河面保洁和排污口整治情况。", text(program, R.id.tv_inspection_content));
        assertTrue(Host.waitFor(() -> "2024-06-20".equals(text(report, R.id.tv_inspection_report_end_date)), Duration.ofSeconds(10)));
        assertEquals("关于第2期河长制督查发现问题的通报", text(report, R.id.tv_inspection_report_title));
        assertEquals(View.GONE, report.findViewById(R.id.include_no_data).getVisibility());

        // a group and its detail
        program.findViewById(R.id.btn_to_insepection).performClick();
        InspectionGroupListActivity groups = Robolectric.buildActivity(InspectionGroupListActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // Opens the first of the two groups.
        row(groups.findViewById(R.id.recycler_view), 2, 0).performClick();
        InspectionGroupDetailActivity group = Robolectric.buildActivity(InspectionGroupDetailActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        View form = group.getWindow().getDecorView();
        assertEquals("2024年第2期河长制督查方案", text(form, R.id.tv_title));
        assertEquals("第一督查组", text(form, R.id.tv_group_name));
        group.findViewById(R.id.iv_add_problem).performClick();
        // Without a region the add-problem click is refused with this toast. The Intent used later
        // comes from the second click, made once region, reach and position are filled.
        assertEquals("请选择督查区域", ShadowToast.getTextOfLatestToast());
        group.findViewById(R.id.tv_choose_region).performClick();
        // The region picker is a fragment inside the group screen. Setting its wheel to index 1
        // and confirming picks 白沙镇, the second region, as the next assertion checks.
        View picker = group.getSupportFragmentManager().findFragmentById(R.id.fgmt_regionpicker).getView();
        ((WheelView) picker.findViewById(R.id.wv_common)).setCurrentItem(1);
        picker.findViewById(R.id.btn_ok).performClick();
        assertEquals("白沙镇", text(form, R.id.tv_choose_region));
        ((EditText) group.findViewById(R.id.et_reach)).setText("清溪河白沙镇段");
        ((EditText) group.findViewById(R.id.et_position)).setText("白沙渡口");
        group.findViewById(R.id.iv_add_problem).performClick();

        // the problem: refused without a type and without a photo, then kept with its photo
        Intent open = shadowOf(group).getNextStartedActivityForResult().intent;
        InspectionAddProblemActivity add = Robolectric.buildActivity(InspectionAddProblemActivity.class, open).setup().get();
        assertEquals("白沙渡口", text(add.getWindow().getDecorView(), R.id.tv_position));
        ((EditText) add.findViewById(R.id.et_problem_content)).setText("渡口水面漂浮物未清理");
        // Saving checks the type before the photo: with content only it asks for a type, with a
        // type but no photo it asks for a photo.
        add.findViewById(R.id.iv_save_problem).performClick();
        assertEquals("请输入问题类型", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_problem_type)).setText("水面漂浮物");
        add.findViewById(R.id.iv_save_problem).performClick();
        assertEquals("请至少拍摄一张照片！", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.iv_take_photo).performClick();
        // The photo-source dialog is answered by its 拍照 label rather than a fixed index, so a
        // change in item order does not break the test.
        ShadowAlertDialog choose = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        choose.clickOnItem(Arrays.asList(choose.getItems()).indexOf("拍照"));
        // Host.takePhoto completes the camera step, so the add screen holds one photo.
        Host.takePhoto(add);
        // Save now passes both checks and asks for confirmation; after the positive button the
        // screen must finish within ten seconds.
        add.findViewById(R.id.iv_save_problem).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(add::isFinishing, Duration.ofSeconds(10)));
        // The first request recorded at the add endpoint, as its form fields.
        Map<String, String> sent = server.received("/inspection/v1/ScSuperviseProblem/add").get(0);
        assertEquals("ins-2024-2", sent.get("inspectionId"));
        assertEquals("白沙镇", sent.get("area"));
        // The problem's accessoryUrl must equal the file reference sent to the upload endpoint,
        // which ties the saved problem to its uploaded photo.
        assertEquals(server.received("/inspection/v1/ScSuperviseNotification/uploadapp").get(0).get("file"), sent.get("accessoryUrl"));
        // Robolectric does not pass results between activities. The add screen's result code and
        // data are therefore delivered to the group screen by hand, matched to the Intent it was
        // started with.
        shadowOf(group).receiveResult(open, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals("", text(form, R.id.tv_choose_region)); // the form starts afresh for the next problem

        group.findViewById(R.id.iv_find_all_prollem).performClick();
        InspectionProblemListActivity problems = Robolectric.buildActivity(InspectionProblemListActivity.class,
                shadowOf(group).getNextStartedActivity()).setup().get();
        // Exactly one problem is listed: the one just saved.
        View problem = row(problems.findViewById(R.id.recycler_view), 1, 0);
        assertEquals("水面漂浮物", text(problem, R.id.tv_reach_name));
        assertEquals("白沙镇", text(problem, R.id.tv_problem_content));
        problem.performClick();
        InspectionAddProblemActivity shown = Robolectric.buildActivity(InspectionAddProblemActivity.class,
                shadowOf(problems).getNextStartedActivity()).setup().get();
        assertEquals("渡口水面漂浮物未清理", text(shown.getWindow().getDecorView(), R.id.et_problem_content));
        GridView photos = shown.findViewById(R.id.gv_photo);
        assertTrue(Host.waitFor(() -> photos.getCount() == 1, Duration.ofSeconds(10))); // the photo, fetched back from the server
    }

    /** The list's row at that position once the list holds count rows. */
    private static View row(RecyclerView list, int count, int position) throws InterruptedException {
        // Both counts must match, since the adapter can report items before the RecyclerView has
        // laid out children, and getChildAt needs the laid-out views. The match is exact, so three
        // rows where two are expected fail after the wait. Example: row(list, 2, 1) returns the
        // second child once both counts are 2.
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count, Duration.ofSeconds(10)));
        return list.getChildAt(position);
    }

    /**
     * Reads the text of a TextView or subclass such as EditText under root; any other view type
     * throws ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first fragment of the given type from the detail screen's support fragment
     * manager, or fails with that type's simple name.
     */
    private static Fragment fragment(InspectionDetailActivity detail, Class<? extends Fragment> type) throws InterruptedException {
        // The idle lets pending fragment transactions run before the manager is searched.
        Host.idleFor(Duration.ofMillis(200));
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}

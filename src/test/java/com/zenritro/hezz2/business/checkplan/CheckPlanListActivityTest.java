/*
 * Drives the county office's spot-check work end to end under Robolectric against a local
 * StubServer: a plan is arranged, found and searched in the list, given a scored problem with a
 * camera photo, then submitted so the upload service sends the problem, the photo and the
 * distribution. The single test moves between screens by building each started Intent into a new
 * activity, and shares the server field and the application with the helpers pick, arrange,
 * takePhoto and submit. Failure steps start another server or stop one, so each is followed by
 * putting the main server's url back in Host.HOST_PROPERTY and calling Host.pointConfigAtServer
 * before the next request.
 */
package com.zenritro.hezz2.business.checkplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.PagerActivity;
import com.zenritro.hezz2.entity.CheckPlanEntity;
import com.zenritro.hezz2.service.UploadPlanProblemService;
import com.zenritro.hezz2.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import stubserver.StubServer;

/**
 * J22: the county office (qxq_hzb) arranges a spot-check plan (安排抽查), finds it under 抽查计划,
 * records a scored problem with a photo in it and submits it: uploaded and distributed, it leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckPlanListActivityTest {

    /**
     * Replaced in the finally block at the end of the test after it is stopped there, so tearDown
     * stops the one that is running.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
        // The storage reports as mounted, and the directory set next is two levels above
        // Config.CameraSavePath, so the photo that takePhoto writes falls inside external storage,
        // with the write permission granted below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Config fixed its storage paths when a first test loaded it; the storage stays there, as on a device.
        ShadowEnvironment.setExternalStorageDirectory(new File(Config.CameraSavePath).getParentFile().getParentFile().toPath());
        // Used to read string resources for the failure toasts and to take the services that
        // submit starts.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        Host.stopServing(server);
    }

    /**
     * One long scenario whose steps depend on each other: the plan added first is the one opened,
     * given a problem and finally submitted, and the request counts checked later (listSpotcheck 2
     * then 5, doDistributeApp 2) add up across the steps.
     */
    @Test
    public void arrangedPlanIsListedCheckedAndDistributed() throws Exception {
        PagerActivity main = Host.openMainScreen("qxq_hzb", "123456");

        // a normal plan in 清溪镇: refused until a river is chosen, then sent with the river's code
        CheckPlanAddActivity add = Robolectric.buildActivity(CheckPlanAddActivity.class,
                Host.openModule(main, R.id.gv_control_manage, "安排抽查")).setup().get();
        add.findViewById(R.id.rl_normal_plan).performClick();
        ((EditText) add.findViewById(R.id.et_plan_content)).setText("白溪汛前抽查");
        // pick returns the labels the wheel held before turning it, so this checks the regions
        // offered and then selects 清溪镇.
        assertEquals(Arrays.asList("示范省", "示范市", "清溪区", "清溪镇", "东村", "西村", "白沙镇"), pick(add, R.id.rl_region, R.id.fgmt_regionpicker, "清溪镇"));
        add.findViewById(R.id.iv_plan_confirm).performClick();
        // Confirming with a region but no reach is refused with a toast, and the screen stays
        // open.
        assertEquals("请选择河段", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("清溪河", "白溪"), pick(add, R.id.rl_reach, R.id.fgmt_reachpicker, "白溪"));
        add.findViewById(R.id.iv_plan_confirm).performClick();
        // The plan is posted asynchronously, so the test polls for the screen finishing rather
        // than checking right after the click.
        assertTrue(Host.waitFor(add::isFinishing, Duration.ofSeconds(10)));
        assertEquals("计划添加成功", ShadowToast.getTextOfLatestToast());
        // The first addSpotcheck request's form fields carry the codes of the picked region and
        // river, taskType 1 for the normal plan chosen through rl_normal_plan, and the sender id.
        Map<String, String> sentPlan = server.received("/spotcheck/v1/spotcheck/addSpotcheck").get(0);
        assertEquals("120102001000", sentPlan.get("regionCode"));
        assertEquals("river-bx", sentPlan.get("checkRiver"));
        assertEquals("1", sentPlan.get("taskType"));
        assertEquals("u-county-ld", sentPlan.get("sendPersonId"));

        // the list shows it, and the search narrows it
        CheckPlanListActivity list = Robolectric.buildActivity(CheckPlanListActivity.class,
                Host.openModule(main, R.id.gv_control_manage, "抽查计划")).setup().get();
        RecyclerView plans = list.findViewById(R.id.recycler_view);
        // Rows are laid out only after the list request returns, so the number of child views is
        // polled.
        assertTrue(Host.waitFor(() -> plans.getChildCount() == 1, Duration.ofSeconds(10)));
        View row = plans.getChildAt(0);
        assertEquals("白溪汛前抽查", text(row, R.id.tv_plan_name));
        assertEquals("正常计划", text(row, R.id.tv_plan_type));
        assertEquals("清溪镇", text(row, R.id.tv_region));
        // The plan was created during this run, so its date is today's in yyyy-MM-dd.
        assertEquals(DateUtil.formatDate(new Date(), "yyyy-MM-dd"), text(row, R.id.tv_date));
        ((EditText) list.findViewById(R.id.search_et)).setText("白沙");
        // Typing 白沙 triggers a second listSpotcheck request that matches no plan; both conditions
        // are awaited so the empty adapter is the search's result and not the state before the
        // request.
        assertTrue(Host.waitFor(() -> plans.getAdapter().getItemCount() == 0 && server.received("/spotcheck/v1/spotcheck/listSpotcheck").size() == 2, Duration.ofSeconds(10)));
        // Clearing the search with its delete icon reloads the unfiltered list, which is the third
        // listSpotcheck request.
        list.findViewById(R.id.search_del_iv).performClick();
        assertTrue(Host.waitFor(() -> plans.getChildCount() == 1, Duration.ofSeconds(10)));

        // its detail: a problem of a ranged type, refused out of its range, saved with a photo and listed
        plans.getChildAt(0).performClick();
        // The row opens the detail for a result; that same Intent is kept as openDetail so the
        // detail's result can be delivered back to the list and the plan id read from its
        // intent_data extra.
        Intent openDetail = shadowOf(list).getNextStartedActivityForResult().intent;
        CheckPlanDetailActivity detail = Robolectric.buildActivity(CheckPlanDetailActivity.class, openDetail).setup().get();
        assertEquals("清溪镇", text(detail.getWindow().getDecorView(), R.id.tv_region));
        assertEquals("白溪", text(detail.getWindow().getDecorView(), R.id.tv_reach));

        // submitted empty to a server that no longer knows the login (restarted): its refusal shows as the failure
        StubServer restarted = Host.serve();
        // Host.serve() has just started a second server that never saw the login, so the
        // submission is refused there, the failure toast is awaited, and the detail screen stays
        // open.
        submit(detail);
        assertTrue(Host.waitFor(() -> app.getString(R.string.plan_submit_failure).equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
        assertFalse(detail.isFinishing());
        // The restarted server is stopped, the main server's url is put back in the host property
        // and Config is pointed at it again, so the next requests reach the server that holds the
        // login.
        Host.stopServing(restarted);
        System.setProperty(Host.HOST_PROPERTY, server.url());
        Host.pointConfigAtServer();
        detail.findViewById(R.id.iv_add_problem).performClick();
        Intent openProblem = shadowOf(detail).getNextStartedActivityForResult().intent;
        ProblemAddActivity problem = Robolectric.buildActivity(ProblemAddActivity.class, openProblem).setup().get();
        // The problem types load asynchronously into the private mProblemTypeDatas list, which is
        // read by reflection and polled until it is filled.
        assertTrue(Host.waitFor(() -> !ReflectionHelpers.<List<?>>getField(problem, "mProblemTypeDatas").isEmpty(), Duration.ofSeconds(10)));
        ((EditText) problem.findViewById(R.id.et_problem_content)).setText("白溪桥下新搭棚屋");
        problem.findViewById(R.id.iv_save_problem).performClick();
        // Saving with content but no type is refused with this toast.
        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());
        problem.findViewById(R.id.ll_choos_point_type).performClick();
        ShadowAlertDialog types = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        // The types dialog is clicked at the index of 岸线违章搭建 among its items, and that type's
        // allowed deduction range 1 to 5 is then shown.
        types.clickOnItem(Arrays.asList(types.getItems()).indexOf("岸线违章搭建"));
        assertEquals("扣分范围: 1-5", text(problem.getWindow().getDecorView(), R.id.tv_max_point));
        ((EditText) problem.findViewById(R.id.et_point)).setText("8");
        problem.findViewById(R.id.iv_take_photo).performClick();
        // The take-photo button shows the private popJindian popup; its camera entry starts the
        // picture picker, whose result takePhoto supplies.
        ReflectionHelpers.<PopupWindow>getField(problem, "popJindian").getContentView().findViewById(R.id.tv_camera).performClick();
        takePhoto(problem);
        problem.findViewById(R.id.iv_save_problem).performClick();
        assertEquals("问题点位超出范围", ShadowToast.getTextOfLatestToast());
        ((EditText) problem.findViewById(R.id.et_point)).setText("3");
        problem.findViewById(R.id.iv_save_problem).performClick();
        assertTrue(problem.isFinishing());
        // The problem screen's result code and Intent are handed to the detail through its shadow,
        // after which the detail lists the problem with its type and its 3-point deduction.
        shadowOf(detail).receiveResult(openProblem, shadowOf(problem).getResultCode(), shadowOf(problem).getResultIntent());
        RecyclerView problems = detail.findViewById(R.id.recycler_view);
        assertTrue(Host.waitFor(() -> problems.getChildCount() == 1, Duration.ofSeconds(2)));
        assertEquals("岸线违章搭建", text(problems.getChildAt(0), R.id.tv_problem_type));
        assertEquals("扣分值: 3分", text(problems.getChildAt(0), R.id.tv_problem_point));

        // submitted while the server can't be reached: the failure is shown and the service stops
        StubServer gone = Host.serve();
        // A server started and stopped at once leaves the configured address unreachable, so the
        // upload fails, shows the failure toast and the service stops itself.
        Host.stopServing(gone);
        UploadPlanProblemService failed = submit(detail);
        assertTrue(Host.waitFor(() -> app.getString(R.string.plan_submit_failure).equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
        assertTrue(shadowOf(failed).isStoppedBySelf());
        System.setProperty(Host.HOST_PROPERTY, server.url());
        Host.pointConfigAtServer();

        // a second plan, arranged meanwhile, is submitted empty while the first still uploads: each plan is distributed
        CheckPlanAddActivity second = arrange(main, "白溪汛中抽查");
        second.findViewById(R.id.iv_plan_confirm).performClick();
        assertTrue(Host.waitFor(second::isFinishing, Duration.ofSeconds(10)));
        CheckPlanListActivity both = Robolectric.buildActivity(CheckPlanListActivity.class,
                Host.openModule(main, R.id.gv_control_manage, "抽查计划")).setup().get();
        RecyclerView bothPlans = both.findViewById(R.id.recycler_view);
        assertTrue(Host.waitFor(() -> bothPlans.getChildCount() == 2, Duration.ofSeconds(10)));
        bothPlans.getChildAt(0).performClick();
        Activity other = Robolectric.buildActivity(CheckPlanDetailActivity.class, shadowOf(both).getNextStartedActivityForResult().intent).setup().get();
        // Its submission is confirmed, and the service start it queues is kept as startOther
        // instead of being run, so it can be handed later to the service that the first plan's
        // submit creates.
        other.findViewById(R.id.iv_submit_plan).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(Duration.ofMillis(200));
        Intent startOther = shadowOf(app).getNextStartedService();

        // submitted: the service uploads the problem and its photo, then distributes the plan, and stops
        UploadPlanProblemService upload = submit(detail);
        // startId 2 follows the 1 that submit used; the two doDistributeApp requests awaited next
        // come one from each plan, the first plan's being the second request.
        upload.onStartCommand(startOther, 0, 2); // the second plan's start reaches the running service
        assertTrue(Host.waitFor(() -> server.received("/spotcheck/v1/spotcheck/doDistributeApp").size() == 2, Duration.ofSeconds(20)));
        assertTrue(Host.waitFor(detail::isFinishing, Duration.ofSeconds(20)));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(upload).isStoppedBySelf());
        // The detail was opened with the plan entity serialized under intent_data, so its id is
        // what the problem and distribution requests must carry.
        String planId = ((CheckPlanEntity) openDetail.getSerializableExtra("intent_data")).getId();
        Map<String, String> sentProblem = server.received("/spotcheck/v1/spotcheck/addSpotcheckProblem").get(0);
        assertEquals(planId, sentProblem.get("spotcheckId"));
        assertEquals("sc2", sentProblem.get("problemTypeId"));
        assertEquals("3", sentProblem.get("problemDeduction"));
        assertEquals("白溪桥下新搭棚屋", sentProblem.get("problemDesc"));
        // The photo is sent as a files field whose value ends in .jpg, as spotcheck.jpg written by
        // takePhoto does.
        assertTrue(server.received("/eventMgr/v1/event/uploadFiles").get(0).get("files").endsWith(".jpg"));
        assertEquals(planId, server.received("/spotcheck/v1/spotcheck/doDistributeApp").get(1).get("id"));

        // back in the list: the distributed plan is no longer waiting
        shadowOf(list).receiveResult(openDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // Five listSpotcheck requests in all by now: the first load, the search, the clear, the
        // load of the second list screen, and this reload after the detail's result.
        assertTrue(Host.waitFor(() -> server.received("/spotcheck/v1/spotcheck/listSpotcheck").size() == 5, Duration.ofSeconds(10)));
        Host.idleFor(Duration.ofMillis(300));
        // The distributed plan no longer appears, so the first list's adapter holds no items.
        assertEquals(0, plans.getAdapter().getItemCount());

        // a plan that fails (server gone) toasts the failure and closes the waiting dialog
        CheckPlanAddActivity failing = arrange(main, "白溪汛后抽查");
        // Stopping the main server before confirming makes the add request fail; the failure toast
        // is awaited and the waiting dialog must be dismissed, not left showing.
        Host.stopServing(server);
        try {
            failing.findViewById(R.id.iv_plan_confirm).performClick();
            assertTrue(Host.waitFor(() -> app.getString(R.string.plan_add_fail).equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
            assertFalse("waiting dialog still showing", ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // A new main server is started in finally so tearDown has one to stop even when an
            // assertion above fails.
            server = Host.serve();
        }
    }

    private static String text(View root, int id) {
        // Reads a TextView under root by id; an id that is missing or names another view type
        // throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Submits the plan and runs the upload service that the screen starts. */
    /** 安排抽查 filled in for a normal plan on 白溪 in 清溪镇, not yet confirmed. */
    private static CheckPlanAddActivity arrange(PagerActivity main, String content) throws Exception {
        // Repeats the opening steps of the test without confirming, so each caller chooses when to
        // click iv_plan_confirm; the label lists pick returns are not checked here.
        CheckPlanAddActivity add = Robolectric.buildActivity(CheckPlanAddActivity.class,
                Host.openModule(main, R.id.gv_control_manage, "安排抽查")).setup().get();
        add.findViewById(R.id.rl_normal_plan).performClick();
        ((EditText) add.findViewById(R.id.et_plan_content)).setText(content);
        pick(add, R.id.rl_region, R.id.fgmt_regionpicker, "清溪镇");
        pick(add, R.id.rl_reach, R.id.fgmt_reachpicker, "白溪");
        return add;
    }

    private UploadPlanProblemService submit(Activity detail) throws Exception {
        // Clicks submit, confirms the dialog's positive button and lets the main looper run
        // briefly so the screen starts its services.
        detail.findViewById(R.id.iv_submit_plan).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(Duration.ofMillis(200));
        Intent start = shadowOf(app).getNextStartedService();
        // Started services are taken in order until the UploadPlanProblemService one; any other
        // service started alongside it is skipped.
        while (!UploadPlanProblemService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService(); // the push stand-in starts too
        }
        // The service is created and started with startId 1, then returned so the caller can await
        // its toasts and check whether it stopped itself.
        return Robolectric.buildService(UploadPlanProblemService.class, start).create().startCommand(0, 1).get();
    }

    /** Opens a wheel picker by its row, turns it to the label and confirms; the labels it listed. */
    private static List<String> pick(FragmentActivity screen, int row, int picker, String label) throws Exception {
        // The picker fragment's view and wheel exist before the row is tapped; the wheel's private
        // mAdapter is filled asynchronously, so it is polled for before the labels are read.
        View view = screen.getSupportFragmentManager().findFragmentById(picker).getView();
        WheelView wheel = view.findViewById(R.id.wv_common);
        assertTrue(Host.waitFor(() -> ReflectionHelpers.getField(wheel, "mAdapter") != null, Duration.ofSeconds(10)));
        AbstractWheelTextAdapter adapter = ReflectionHelpers.getField(wheel, "mAdapter");
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            labels.add(String.valueOf(adapter.getLabel(i)));
        }
        screen.findViewById(row).performClick();
        Host.idleFor(Duration.ofMillis(200));
        // The wheel is turned to the label's position in the list just read, then OK confirms; the
        // one-second idle lets work started by the choice run before the caller continues.
        wheel.setCurrentItem(labels.indexOf(label));
        view.findViewById(R.id.btn_ok).performClick();
        Host.idleFor(Duration.ofSeconds(1));
        return labels;
    }

    /** The picker's camera takes a picture and returns it, as PictureSelectorActivity does. */
    private static void takePhoto(Activity screen) throws Exception {
        // The photo popup's camera entry must have started PictureSelectorActivity for a result;
        // that Intent is answered here.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PictureSelectorActivity.class.getName(), picker.getComponent().getClassName());
        File file = new File(Config.CameraSavePath, "spotcheck.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 64 by 48 bitmap compressed as JPEG at quality 90 gives a real image file at the
            // path where the app keeps camera pictures.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<LocalMedia> media = new ArrayList<>(Arrays.asList(new LocalMedia(file.getPath())));
        // The result carries the file as one LocalMedia under EXTRA_RESULT_MEDIA with RESULT_OK.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(PictureSelectorActivity.EXTRA_RESULT_MEDIA, media));
    }
}

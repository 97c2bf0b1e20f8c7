/*
 * Runs one Robolectric scenario against a stub server, signed in as qxq_hzb. The test waits for
 * the first sync and opens the plan list from the main screen's grid. It then opens a plan, picks
 * a region and a reach on the wheel pickers, and saves a problem with a photo. After that it
 * checks the request the server recorded, then lists the problem and reopens it. Later steps reuse
 * the same detail screen and picker views to check that changing the region empties the reach, and
 * that a superseded region's reply never fills the wheel. Robolectric records started activities
 * rather than launching them, so each next screen is built by hand from the intent the previous
 * one started.
 */
package com.zenritro.hezz2.business.secretlyplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.PagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import stubserver.StubServer;

/** J21: qxq_hzb opens the work grid's 暗查, adds a problem with a photo to a plan's reach and finds it in the plan's problems. */
@RunWith(RobolectricTestRunner.class)
public class SecretlyPlanListActivityTest {

    /**
     * Created in setUp and stopped in tearDown. The test reads the requests it recorded, by path,
     * in arrival order.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server for each test, so recorded requests from one test never count in
        // another.
        server = Host.serve();
        Host.mountStorage();
    }

    @After
    public void tearDown() {
        // Stops the server that setUp started.
        Host.stopServing(server);
    }

    @Test
    public void problemWithPhotoIsAddedAndListed() throws Exception {
        PagerActivity main = Host.openMainScreen("qxq_hzb", "123456");
        // Host.waitFor only reports a timeout as false. Wrapping it in assertTrue makes a missed
        // condition fail here instead of later.
        assertTrue(Host.waitFor(() -> Host.regions() == 7, Duration.ofSeconds(20))); // the first login's sync
        // The intent returned by Host.openModule is fed to buildActivity. setup() takes the screen
        // through create, start and resume.
        SecretlyPlanListActivity plans = Robolectric.buildActivity(SecretlyPlanListActivity.class,
                Host.openModule(main, R.id.gv_control_manage, "暗查")).setup().get();
        RecyclerView rows = plans.findViewById(R.id.recycler_view);
        // The wait is for two rows. The plan under test is the one at index 1.
        assertTrue(Host.waitFor(() -> rows.getChildCount() == 2, Duration.ofSeconds(10)));
        assertEquals("清溪区河湖“清四乱”暗查", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_plan_name)).getText().toString());
        rows.getChildAt(1).performClick();
        // The started intent is taken from the plan list's shadow and built into the detail
        // screen, so the detail gets the extras the list put in.
        SecretlyPlanDetailActivity plan = Robolectric.buildActivity(SecretlyPlanDetailActivity.class,
                shadowOf(plans).getNextStartedActivityForResult().intent).setup().get();

        // no region yet: refused; then 清溪镇 and one of its reaches, ponds and lakes
        plan.findViewById(R.id.iv_add_problem).performClick();
        // Both refusals come before any region is picked, showing that adding and choosing a reach
        // each need a region first.
        assertEquals("请选择区域", ShadowToast.getTextOfLatestToast());
        plan.findViewById(R.id.rl_reach).performClick();
        assertEquals("请选择暗查区域", ShadowToast.getTextOfLatestToast());
        plan.findViewById(R.id.rl_region).performClick();
        // Idling the looper lets the region picker fragment show before its view is fetched.
        Host.idleFor(Duration.ofMillis(300));
        // The region and reach picker views are fetched once and kept. The later steps click the
        // same views on the same plan screen.
        View region = plan.getSupportFragmentManager().findFragmentById(R.id.fgmt_citypicker).getView();
        ((WheelView) region.findViewById(R.id.wv_county)).setCurrentItem(1);
        ((WheelView) region.findViewById(R.id.wv_town)).setCurrentItem(1);
        region.findViewById(R.id.btn_ok).performClick();
        View reaches = plan.getSupportFragmentManager().findFragmentById(R.id.fgmt_reachpicker).getView();
        WheelView wheel = reaches.findViewById(R.id.wv_common);
        // The reach list arrives from the server after the region is confirmed, so the test polls
        // until all five labels are there.
        assertTrue(Host.waitFor(() -> labels(wheel).size() == 5, Duration.ofSeconds(10)));
        assertTrue(labels(wheel).containsAll(List.of("清溪河清溪镇段", "白溪清溪镇段", "清溪河东村段", "清溪湖", "东村大塘")));
        plan.findViewById(R.id.rl_reach).performClick();
        // The reach is chosen by label, not by a fixed index, because only the set of labels is
        // asserted, not their order.
        wheel.setCurrentItem(labels(wheel).indexOf("白溪清溪镇段"));
        reaches.findViewById(R.id.btn_ok).performClick();
        plan.findViewById(R.id.iv_add_problem).performClick();
        // The intent is kept because receiveResult later must be given this same request intent.
        Intent add = shadowOf(plan).getNextStartedActivityForResult().intent;
        SecretlyPlanProblemAddActivity problem = Robolectric.buildActivity(SecretlyPlanProblemAddActivity.class, add).setup().get();
        assertEquals("白溪清溪镇段", ((TextView) problem.findViewById(R.id.tv_reach)).getText().toString());

        // each empty field the screen checks is refused in turn
        problem.findViewById(R.id.iv_save_problem).performClick();
        // Each save click reports the first empty required field, so the expected toast changes as
        // the fields are filled in.
        assertEquals("请输入所在位置", ShadowToast.getTextOfLatestToast());
        ((EditText) problem.findViewById(R.id.et_problem_position)).setText("白溪入清溪河口北岸");
        ((EditText) problem.findViewById(R.id.et_problem_content)).setText("岸边新建彩钢棚");
        problem.findViewById(R.id.iv_save_problem).performClick();
        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());
        // Polls the screen's private mEventDatas until both problem types have loaded. The type
        // dialog opened next must list exactly these two.
        assertTrue(Host.waitFor(() -> ReflectionHelpers.<List<?>>getField(problem, "mEventDatas").size() == 2, Duration.ofSeconds(10)));
        problem.findViewById(R.id.ll_choose_problem_type).performClick();
        assertEquals(List.of("河湖“四乱”", "水体污染"), items());
        // Item 0 is the first listed type. The server later records it as typeid "40".
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        problem.findViewById(R.id.iv_save_problem).performClick();
        assertEquals("处理期限", ShadowToast.getTextOfLatestToast());
        problem.findViewById(R.id.ll_process_date).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        // Confirms the date dialog through the view whose text is 确定, keeping the dialog's preset
        // date.
        clickText(dates.getWindow().getDecorView(), "确定");
        problem.findViewById(R.id.iv_save_problem).performClick();
        assertEquals("请至少拍摄一张照片！", ShadowToast.getTextOfLatestToast());
        problem.findViewById(R.id.iv_take_photo).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0); // 拍照
        Host.takePhoto(problem);
        problem.findViewById(R.id.iv_save_problem).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving goes through the confirm dialog and then the server, so the test polls up to
        // twenty seconds for the screen to finish.
        assertTrue(Host.waitFor(problem::isFinishing, Duration.ofSeconds(20)));
        // The first recorded request on the add path, read as its form fields by name.
        Map<String, String> sent = server.received("/ancha/v1/AnzhaReport/add").get(0);
        assertEquals("az1", sent.get("anzhaid"));
        assertEquals("reach-bx-town", sent.get("reachid"));
        assertEquals("40", sent.get("typeid"));
        // Feeds RESULT_OK back to the detail screen under the add intent. After that, the reach
        // field reads empty.
        shadowOf(plan).receiveResult(add, Activity.RESULT_OK, new Intent());
        assertEquals("", ((TextView) plan.findViewById(R.id.tv_reach)).getText().toString());

        // the plan's problems list it; opened, it shows as reported, photo and all
        plan.findViewById(R.id.iv_find_all_prollem).performClick();
        // The problem list is started without a result, so it comes from getNextStartedActivity,
        // not the for-result variant.
        SecretlyPlanProblemListActivity list = Robolectric.buildActivity(SecretlyPlanProblemListActivity.class,
                shadowOf(plan).getNextStartedActivity()).setup().get();
        RecyclerView problems = list.findViewById(R.id.recycler_view);
        assertTrue(Host.waitFor(() -> problems.getChildCount() == 1, Duration.ofSeconds(10)));
        assertEquals("白溪清溪镇段", ((TextView) problems.getChildAt(0).findViewById(R.id.tv_reach_name)).getText().toString());
        assertEquals("河湖“四乱”", ((TextView) problems.getChildAt(0).findViewById(R.id.tv_problem_content)).getText().toString());
        // Opening a listed problem starts the add screen again, here showing the saved problem.
        problems.getChildAt(0).performClick();
        SecretlyPlanProblemAddActivity shown = Robolectric.buildActivity(SecretlyPlanProblemAddActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        GridView photos = shown.findViewById(R.id.gv_photo);
        // The photo grid fills after loading, so the test polls until it holds one photo.
        assertTrue(Host.waitFor(() -> photos.getCount() == 1, Duration.ofSeconds(10)));
        assertEquals("岸边新建彩钢棚", ((TextView) shown.findViewById(R.id.et_problem_content)).getText().toString());

        // a reach of 清溪镇, then 西村 (no reaches, ponds or lakes): the field empties and OK on the reach picker picks nothing, no crash
        TextView reach = plan.findViewById(R.id.tv_reach);
        plan.findViewById(R.id.rl_region).performClick();
        // OK with the wheels unchanged confirms 清溪镇 again. That sends the second findReachByRegion
        // request, which the next line waits for.
        region.findViewById(R.id.btn_ok).performClick();
        assertTrue(Host.waitFor(() -> server.received("/watersource/v1/reach/findReachByRegion").size() == 2, Duration.ofSeconds(10)));
        // Idling gives the reply time to fill the reach wheel before the wheel is read.
        Host.idleFor(Duration.ofMillis(500));
        plan.findViewById(R.id.rl_reach).performClick();
        wheel.setCurrentItem(labels(wheel).indexOf("清溪河东村段"));
        reaches.findViewById(R.id.btn_ok).performClick();
        assertEquals("清溪河东村段", reach.getText().toString());
        plan.findViewById(R.id.rl_region).performClick();
        ((WheelView) region.findViewById(R.id.wv_village)).setCurrentItem(2);
        region.findViewById(R.id.btn_ok).performClick();
        assertEquals("西村", ((TextView) plan.findViewById(R.id.tv_region)).getText().toString());
        // The third reach request is the one for 西村.
        assertTrue(Host.waitFor(() -> server.received("/watersource/v1/reach/findReachByRegion").size() == 3, Duration.ofSeconds(10)));
        Host.idleFor(Duration.ofMillis(500));
        // The region change alone empties the chosen reach.
        assertEquals("", reach.getText().toString());
        plan.findViewById(R.id.rl_reach).performClick();
        // OK on an empty reach wheel leaves the field empty.
        reaches.findViewById(R.id.btn_ok).performClick();
        assertEquals("", reach.getText().toString());

        // 清溪镇 and at once 西村 again: 清溪镇's late replies are not listed for 西村
        plan.findViewById(R.id.rl_region).performClick();
        ((WheelView) region.findViewById(R.id.wv_village)).setCurrentItem(0);
        // No wait between the two region confirmations, so two reach requests are outstanding at
        // once.
        region.findViewById(R.id.btn_ok).performClick();
        plan.findViewById(R.id.rl_region).performClick();
        ((WheelView) region.findViewById(R.id.wv_village)).setCurrentItem(2);
        region.findViewById(R.id.btn_ok).performClick();
        // Five requests in all means both new ones reached the server. The idle then lets both
        // replies land.
        assertTrue(Host.waitFor(() -> server.received("/watersource/v1/reach/findReachByRegion").size() == 5, Duration.ofSeconds(10)));
        Host.idleFor(Duration.ofMillis(500));
        // Only 西村's empty reply may show, so the wheel must have no labels left from 清溪镇's reply.
        assertEquals(List.of(), labels(wheel));
    }

    /**
     * Reads a wheel's labels through its private mAdapter. When no adapter is set, the result is
     * empty.
     */
    private static List<String> labels(WheelView wheel) {
        // Each label is turned into a String, so the result compares with List.of(...) and
        // indexOf.
        List<String> labels = new ArrayList<>();
        AbstractWheelTextAdapter adapter = ReflectionHelpers.getField(wheel, "mAdapter");
        for (int i = 0; adapter != null && i < adapter.getItemsCount(); i++) {
            labels.add(String.valueOf(adapter.getLabel(i)));
        }
        return labels;
    }

    /**
     * Returns the items of the latest AlertDialog as Strings, so they compare with a List of
     * literals.
     */
    private static List<String> items() {
        List<String> items = new ArrayList<>();
        for (CharSequence c : shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getItems()) {
            items.add(c.toString());
        }
        return items;
    }

    /**
     * Clicks the first view under root whose text matches. With no match, get(0) throws and fails
     * the test.
     */
    private static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}

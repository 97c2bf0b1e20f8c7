package com.zenritro.hezz2.business.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.PagerActivity;
import com.zenritro.hezz2.business.common.ShowPhotoActivity;
import com.zenritro.hezz2.entity.Event;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.iwf.photopicker.PhotoPicker;
import stubserver.StubServer;

/**
 * J7: river chiefs handle events. The seeded town chief qxz_hz has one event on his desk, two he took
 * part in (one with the county leader's instruction, one closed) and nothing instructed himself.
 */
@RunWith(RobolectricTestRunner.class)
public class EventHomeActivityTest {

    /**
     * Descriptions used to find rows by content: the first is the text the first test reports, the
     * second belongs to a seeded event that carries a leader instruction.
     */
    private static final String REPORTED = "清溪河北岸有死鱼";
    private static final String INSTRUCTED = "白溪入河口有人倾倒建筑垃圾";

    /**
     * Assigned anew in setUp; tests read the requests it recorded through received(path) to prove
     * a call was or was not made.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
        // report() writes its photo under Environment.getExternalStorageDirectory(), so storage is
        // marked mounted before any test runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // Runs even when an assertion fails, so the next test's setUp starts from a new server.
        Host.stopServing(server);
    }

    /**
     * From the work grid's 事件处理 the counts are the server's; the event reported from the map tab
     * lands on the chief's desk with its photo; a confirmation without a comment is refused; he
     * dispatches it to the village's staff, who reports the duty done; he closes it and it shows
     * among the closed with each step in its log.
     */
    @Test
    public void reportedEventIsDispatchedHandledAndClosed() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        EventHomeActivity home = openEventHome(main);
        // Read in the order counts() joins them: to-do, trace, closed, instruction,
        // my-instruction; so one on the desk, two taken part in, one closed, one leader
        // instruction, none of his own.
        assertEquals("1 2 1 1 0", counts(home));

        Host.tabView(main, R.id.img_report).performClick();
        // The map tab's report button starts EventReportActivity; building it from the recorded
        // intent and passing it to report() fills and submits the form as a user would.
        report(Robolectric.buildActivity(EventReportActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get());
        // the report tells the home screen, which asks the server again
        assertTrue(Host.waitFor(() -> "2 2 1 1 0".equals(counts(home)), Duration.ofSeconds(10)));

        // Only the to-do count moved (1 to 2), so the list opened here should now hold both the
        // seeded event and the new report.
        home.findViewById(R.id.ll_todo).performClick();
        // The controller is kept, not just the activity, so pause().resume() can make the list
        // reload after the dispatch below.
        ActivityController<EventTodoActivity> todo = Robolectric.buildActivity(EventTodoActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ListView list = todo.get().findViewById(R.id.id_listview);
        assertTrue(Host.waitFor(() -> list.getCount() == 2, Duration.ofSeconds(10)));
        EventDetailActivity detail = open(list, REPORTED);
        assertEquals("王清河", text(detail, R.id.event_reporter));
        assertEquals("清溪河清溪镇段", text(detail, R.id.event_reachname));
        // A fresh report has not been confirmed yet, which is why the confirm tab is the one
        // checked.
        assertEquals("未确定", text(detail, R.id.event_istrue));
        GridView scene = detail.findViewById(R.id.gv_photo);
        // The photo grid gets an adapter only once the detail's photo data arrives, so the wait
        // checks for a null adapter before counting.
        assertTrue(Host.waitFor(() -> scene.getAdapter() != null && scene.getAdapter().getCount() == 1, Duration.ofSeconds(10)));
        // Clicking the only photo must start ShowPhotoActivity with the paths in the "data" extra;
        // the path checked starts with /upload/, the server-side path, not the local DCIM file.
        scene.performItemClick(scene.getAdapter().getView(0, null, scene), 0, 0);
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShowPhotoActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringArrayListExtra("data").get(0).startsWith("/upload/"));
        // A leading * marks the checked tab (see tabs()); a newly reported event offers confirm,
        // dispatch, delegate, close and log.
        assertEquals("*确认 派单 委办 结案 日志", tabs(detail));

        // Confirming with no comment typed must be refused on the client: a toast and no request
        // to the confirm endpoint.
        detail.findViewById(R.id.iv_confirm).performClick();
        assertEquals("日志内容不能为空", ShadowToast.getTextOfLatestToast());
        // Counting recorded requests proves the refusal happened before any network call.
        assertEquals(0, server.received("/eventMgr/v1/event/confirm").size());

        // dispatch: a region below his, then one of its staff, then a comment
        detail.findViewById(R.id.radio_1).performClick();
        // The region field opens a picker fragment; pickFirst accepts its first entry, which the
        // next assertion pins to a known village.
        detail.findViewById(R.id.edt_region).performClick();
        pickFirst(detail.getSupportFragmentManager().findFragmentById(R.id.fgmt_regionpicker));
        assertEquals("东村", text(detail, R.id.edt_region));
        // Gives the staff list for the chosen region time to load before the people picker opens;
        // without it the picker could offer nothing.
        Host.idleFor(Duration.ofSeconds(1));
        detail.findViewById(R.id.edt_chairman).performClick();
        pickFirst(detail.getSupportFragmentManager().findFragmentById(R.id.fgmt_peoplepicker));
        assertEquals("刘小溪", text(detail, R.id.edt_chairman));
        ((EditText) detail.findViewById(R.id.edt_paidan_content)).setText("请东村打捞死鱼");
        // A successful dispatch both finishes the detail and shows the success toast; the wait
        // covers the round trip to the server.
        detail.findViewById(R.id.iv_paidan).performClick();
        assertTrue(Host.waitFor(detail::isFinishing, Duration.ofSeconds(10)));
        assertEquals("处理成功!", ShadowToast.getTextOfLatestToast());
        // Cycling the to-do screen makes it fetch again; the dispatched event has left his desk,
        // so the count falls from 2 to 1.
        todo.pause().resume();
        assertTrue(Host.waitFor(() -> list.getCount() == 1, Duration.ofSeconds(10)));

        Host.logIn("dc_gz", "123456");
        EventDetailActivity duty = open(todoList(), REPORTED);
        // The assigned staff sees only confirm, return and log; dispatch and close are not offered
        // to him.
        assertEquals("*确认 回退 日志", tabs(duty));
        // This button reports the duty done without a typed comment; the detail finishing is the
        // sign the server accepted it.
        duty.findViewById(R.id.btn_zhinengCl).performClick();
        assertTrue(Host.waitFor(duty::isFinishing, Duration.ofSeconds(10)));

        Host.logIn("qxz_hz", "123456");
        EventDetailActivity closing = open(todoList(), REPORTED);
        // Back with the chief, the handled event now offers close beside return, which it did not
        // before handling.
        assertEquals("*确认 回退 结案 日志", tabs(closing));
        // radio_3 switches to the close tab so its comment field and button are the ones used.
        closing.findViewById(R.id.radio_3).performClick();
        ((EditText) closing.findViewById(R.id.over_content)).setText("死鱼已打捞&已清运");
        closing.findViewById(R.id.iv_close).performClick();
        assertTrue(Host.waitFor(closing::isFinishing, Duration.ofSeconds(10)));

        // The home screen built at the start is still usable; its closed entry starts
        // EventClosedActivity.
        home.findViewById(R.id.ll_closed).performClick();
        EventClosedActivity closed = Robolectric.buildActivity(EventClosedActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView closedList = closed.findViewById(R.id.id_listview);
        // Two closed events: the seeded one and the one just closed.
        assertTrue(Host.waitFor(() -> closedList.getCount() == 2, Duration.ofSeconds(10)));
        EventDetailActivity done = open(closedList, REPORTED);
        // Once closed, only the log tab remains.
        assertEquals("*日志", tabs(done));
        // steps of the same second keep no fixed order
        assertEquals(Set.of("王清河 问题举报 清溪河北岸有死鱼", "王清河 派单 请东村打捞死鱼", "刘小溪 处理完成", "王清河 结案 死鱼已打捞&已清运"),
                new HashSet<>(log(done)));
    }

    /** The my tab's 事件溯源 lists what the chief took part in and is not on his desk; a leader sees his region's. */
    @Test
    public void traceListsEventsTakenPart() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        // The my tab's event entry may not exist right after the main screen opens, so the test
        // waits until tabView stops returning null.
        assertTrue(Host.waitFor(() -> Host.tabView(main, R.id.rl_event) != null, Duration.ofSeconds(10)));
        Host.tabView(main, R.id.rl_event).performClick();
        EventTraceActivity trace = Robolectric.buildActivity(EventTraceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = trace.findViewById(R.id.id_listview);
        // Two events he took part in; the one on his desk is not among them.
        assertTrue(Host.waitFor(() -> list.getCount() == 2, Duration.ofSeconds(10)));
        assertEquals(INSTRUCTED, ((Event) list.getAdapter().getItem(0)).getContent()); // newest first
        assertEquals("东村水闸旁排污口有异味", ((Event) list.getAdapter().getItem(1)).getContent());
        EventDetailActivity detail = open(list, INSTRUCTED);
        // ReflectionHelpers reads the private field by its name, so renaming Layer in
        // EventDetailActivity breaks this line only at run time.
        assertEquals(1, ((GraphicsLayer) ReflectionHelpers.getField(detail, "Layer")).getGraphicIDs().length); // its place on the map
        // For an event he took part in, the checked tab is instruct and the only other tab is the
        // log.
        assertEquals("*批示 日志", tabs(detail));
        // radio_7 shows the log; unlike the first test's set, this log is compared as an ordered
        // list, newest step first.
        detail.findViewById(R.id.radio_7).performClick();
        assertEquals(List.of("赵河办 批示 请尽快清运，三日内反馈处理结果", "王清河 派单 请东村组织清运", "王清河 确认 现场核实属实",
                "王清河 问题举报 白溪入河口有人倾倒建筑垃圾"), log(detail));

        // A leader account's trace list covers his region, so it shows three events rather than
        // the chief's two.
        Host.logIn("qxq_hzb", "123456");
        ListView region = Robolectric.buildActivity(EventTraceActivity.class).setup().get().findViewById(R.id.id_listview);
        assertTrue(Host.waitFor(() -> region.getCount() == 3, Duration.ofSeconds(10)));
    }

    /**
     * The county leader's instruction waits for the town chief's answer; an empty answer is refused;
     * once answered the event leaves his leader-instruction list for his own, with both instructions.
     */
    @Test
    public void instructionIsAnsweredAndShowsAsAnswered() throws Exception {
        // Logs in without the main screen and builds the home screen without an intent, which is
        // enough for it to load counts.
        Host.logIn("qxz_hz", "123456");
        EventHomeActivity home = Robolectric.buildActivity(EventHomeActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> "1 2 1 1 0".equals(counts(home)), Duration.ofSeconds(10)));
        // The instruction entry starts InstructionActivity; the controller is kept so the list can
        // be reloaded after answering.
        home.findViewById(R.id.ll_instruction).performClick();
        ActivityController<InstructionActivity> instructions = Robolectric.buildActivity(InstructionActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ListView list = instructions.get().findViewById(R.id.id_listview);
        assertTrue(Host.waitFor(() -> list.getCount() == 1, Duration.ofSeconds(10)));
        EventDetailActivity detail = open(list, INSTRUCTED);
        // Here the checked tab is the leader's instruction, followed by instruct and log.
        assertEquals("*上级批示 批示 日志", tabs(detail));
        // Instruction entries have no step text, so log() joins only who and comment.
        assertEquals(List.of("赵河办 请尽快清运，三日内反馈处理结果"), log(detail));

        // radio_6 selects the tab whose comment button answers; pressing it with nothing typed
        // must be refused before any request.
        detail.findViewById(R.id.radio_6).performClick();
        detail.findViewById(R.id.comment_btn).performClick();
        assertEquals("日志内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.received("/event/doInstruction").size());
        ((EditText) detail.findViewById(R.id.comment_content)).setText("已安排东村清运，明日反馈");
        detail.findViewById(R.id.comment_btn).performClick();
        assertTrue(Host.waitFor(detail::isFinishing, Duration.ofSeconds(10)));
        assertEquals("处理成功!", ShadowToast.getTextOfLatestToast());
        // After the reload the instruction list is empty, which the screen shows by making
        // ll_empty visible rather than by a zero count.
        instructions.pause().resume();
        assertTrue(Host.waitFor(() -> instructions.get().findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE, Duration.ofSeconds(10)));

        // A new home screen reads fresh counts: the instruction count moves from 1 to 0 and
        // my-instruction from 0 to 1, the others unchanged.
        EventHomeActivity again = Robolectric.buildActivity(EventHomeActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> "1 2 1 0 1".equals(counts(again)), Duration.ofSeconds(10)));
        again.findViewById(R.id.ll_myinstruction).performClick();
        MyInstructionActivity mine = Robolectric.buildActivity(MyInstructionActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        ListView answered = mine.findViewById(R.id.id_listview);
        assertTrue(Host.waitFor(() -> answered.getCount() == 1, Duration.ofSeconds(10)));
        // The answered event's detail lists the leader's instruction first and the chief's answer
        // after it.
        assertEquals(List.of("赵河办 请尽快清运，三日内反馈处理结果", "王清河 已安排东村清运，明日反馈"), log(open(answered, INSTRUCTED)));
    }

    /** Taps the work grid's 事件处理, which opens the screen its funcUrl names. */
    private static EventHomeActivity openEventHome(PagerActivity main) throws Exception {
        // Host.openModule returns the intent the grid item started; checking its class fails fast
        // if the item leads to another screen.
        Intent module = Host.openModule(main, R.id.gv_event_manage, "事件处理");
        assertEquals(EventHomeActivity.class.getName(), module.getComponent().getClassName());
        EventHomeActivity home = Robolectric.buildActivity(EventHomeActivity.class, module).setup().get();
        // The idle lets the count requests finish, so callers can read counts at once without
        // polling.
        Host.idleFor(Duration.ofSeconds(1));
        return home;
    }

    /** Fills the report as a user does: type, place, description and one photo; then submits it. */
    private static void report(EventReportActivity report) throws Exception {
        // The reach is filled in only after the screen loads it, so waiting on it also means the
        // form is ready to fill.
        assertTrue(Host.waitFor(() -> "清溪河清溪镇段".equals(text(report, R.id.tv_reach)), Duration.ofSeconds(10)));
        report.findViewById(R.id.tv_event_type).performClick();
        Host.idleFor(Duration.ofMillis(200));
        // OK on the event type picker takes the item it shows first, without scrolling any wheel.
        report.getSupportFragmentManager().findFragmentById(R.id.fgmt_eventtypepicker).getView().findViewById(R.id.btn_ok).performClick();
        report.findViewById(R.id.tv_location).performClick();
        // Answers the location request through receiveResult with coordinates 120.11 and 30.2
        // under Longitude and Latitude, as if the map screen had returned them.
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent, 10008,
                new Intent().putExtra("Longitude", 120.11).putExtra("Latitude", 30.2));
        ((EditText) report.findViewById(R.id.et_content)).setText(REPORTED);
        // The photo list is the first child of recycler_view; its first item, the add-photo cell,
        // appears only after layout, hence the short wait whose result is not asserted.
        RecyclerView photos = (RecyclerView) ((ViewGroup) report.findViewById(R.id.recycler_view)).getChildAt(0);
        Host.waitFor(() -> photos.getChildCount() > 0, Duration.ofSeconds(2));
        photos.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        // A real 64 by 48 JPEG is written so the report has an existing file to upload; the parent
        // folder is created first in case DCIM does not exist yet.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/dead-fish.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> picked = new ArrayList<>(List.of(photo.getPath()));
        // Returns the file's path under PhotoPicker.KEY_SELECTED_PHOTOS, the way the photo picker
        // answers.
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, picked));
        report.findViewById(R.id.btn_submit).performClick();
        // The longer 20 second wait covers both the event post and the photo upload before the
        // screen finishes.
        assertTrue(Host.waitFor(report::isFinishing, Duration.ofSeconds(20)));
    }

    /** The to-do list of whoever is logged in now. */
    private static ListView todoList() throws Exception {
        ListView list = Robolectric.buildActivity(EventTodoActivity.class).setup().get().findViewById(R.id.id_listview);
        // Waits for at least one row, since open() searches straight away and would otherwise
        // report the event as not listed before the list loads.
        assertTrue(Host.waitFor(() -> list.getCount() > 0, Duration.ofSeconds(10)));
        return list;
    }

    /** Taps the list's event with that description and opens the detail it starts. */
    private static EventDetailActivity open(ListView list, String content) throws Exception {
        // A linear search by description; if two rows shared a description, the earliest one would
        // be opened.
        for (int i = 0; i < list.getCount(); i++) {
            if (content.equals(((Event) list.getAdapter().getItem(i)).getContent())) {
                // performItemClick needs a row view; getView with a null convertView builds a new
                // one for position i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // The cast holds because every list passed in belongs to an activity, whose shadow
                // recorded the started detail intent.
                Intent open = shadowOf((Activity) list.getContext()).getNextStartedActivity();
                EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, open).setup().get();
                // The idle lets the detail's own requests (photos, tabs, log) settle before
                // callers read them.
                Host.idleFor(Duration.ofSeconds(1));
                return detail;
            }
        }
        // Failing here names the missing description, which is clearer than a null pointer later.
        throw new AssertionError(content + " not listed");
    }

    /** Takes the picker's first item, as OK on an untouched wheel does. */
    private static void pickFirst(Fragment picker) throws Exception {
        // Pickers appear after a short delay, so the test idles before checking that the fragment
        // is visible.
        Host.idleFor(Duration.ofMillis(300));
        // Asserting visibility makes a picker that never opened fail here rather than through a
        // null view.
        assertTrue(picker.isVisible());
        picker.getView().findViewById(R.id.btn_ok).performClick();
        // A second idle lets the chosen value reach its text field before the caller reads it.
        Host.idleFor(Duration.ofMillis(300));
    }

    /** The detail's action tabs that show; the picked one marked with *. */
    private static String tabs(EventDetailActivity detail) {
        RadioGroup group = detail.findViewById(R.id.radio_deal);
        List<String> shown = new ArrayList<>();
        // Every child of radio_deal is cast to RadioButton; hidden tabs are skipped, so the string
        // lists only what the user can tap.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton tab = (RadioButton) group.getChildAt(i);
            if (tab.getVisibility() == View.VISIBLE) shown.add((tab.isChecked() ? "*" : "") + tab.getText());
        }
        return String.join(" ", shown);
    }

    /** The entries under the picked tab's heading (log steps or instructions): who, step, comment. */
    private static List<String> log(EventDetailActivity detail) {
        // The first child of event_deal_container holds the entries; its child 0 is the heading,
        // so the loop starts at 1.
        ViewGroup entries = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.event_deal_container)).getChildAt(0);
        List<String> out = new ArrayList<>();
        for (int i = 1; i < entries.getChildCount(); i++) {
            List<String> parts = new ArrayList<>();
            for (int id : new int[] {R.id.tachname, R.id.tachstatus, R.id.tachcontent}) {
                String part = ((TextView) entries.getChildAt(i).findViewById(id)).getText().toString();
                // Empty parts are dropped, so an entry with no step text joins as who and comment
                // without a double space.
                if (!part.isEmpty()) parts.add(part);
            }
            out.add(String.join(" ", parts));
        }
        return out;
    }

    /** The home's to-do, trace, closed, instruction and my-instruction counts. */
    private static String counts(EventHomeActivity home) {
        // The order matches the strings the tests compare against, e.g. "1 2 1 1 0" is to-do 1,
        // trace 2, closed 1, instruction 1, my-instruction 0.
        return text(home, R.id.tv_todo_count) + " " + text(home, R.id.tv_trace_count) + " " + text(home, R.id.tv_closed_count)
                + " " + text(home, R.id.tv_instruction_count) + " " + text(home, R.id.tv_myinstruction_count);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

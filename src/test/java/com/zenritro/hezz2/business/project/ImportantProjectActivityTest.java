/*
 * Opens the 重点项目 module through Host.openModule for a town chief and checks the project list, its
 * search, the project map and a detail screen against stub data. The list and the map share the
 * activity's frame container: btn_change_map and btn_change_list swap the fragment shown there, so
 * views are looked up again after each switch. The detail screen's fields are read inside its view
 * pager and are waited on, because they load after the screen is built. The second test drives the
 * lifecycle by hand to leave before the project reply arrives, then waits for the request and for
 * the dialog to close.
 */
package com.zenritro.hezz2.business.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Project;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.StubServer;

/** J25: qxz_hz opens 重点项目 from the work grid, finds his town's projects in the list and on the map, and opens one. */
@RunWith(RobolectricTestRunner.class)
public class ImportantProjectActivityTest {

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
    public void townsProjectsListMapAndDetail() throws Exception {
        ImportantProjectActivity projects = Robolectric.buildActivity(ImportantProjectActivity.class,
                Host.openModule(Host.openMainScreen("qxz_hz", "123456"), R.id.gv_micro, "重点项目")).setup().get();

        // the list: the town's two projects; a search narrows it, clearing it brings them back
        assertTrue(Host.waitFor(() -> projects.findViewById(R.id.lv_project_important) != null, Duration.ofSeconds(10)));
        // The list view exists only once the reply has built the list, hence the wait just above
        // it.
        ListView list = projects.findViewById(R.id.lv_project_important);
        assertEquals(2, list.getCount());
        // The count is zero-padded to three digits, so two projects show as 002.
        assertEquals("002", text(projects.findViewById(R.id.frame), R.id.tv_project_count));
        assertEquals(View.GONE, projects.findViewById(R.id.ll_empty).getVisibility());
        ((EditText) projects.findViewById(R.id.et_search)).setText("东村");
        // Filtering takes effect as soon as the text is set: 东村 matches one project name.
        assertEquals(1, list.getCount());
        assertEquals("东村污水管网改造", ((Project) list.getItemAtPosition(0)).getName());
        // The clear icon empties the search box, and the list holds two projects again.
        projects.findViewById(R.id.iv_search_del).performClick();
        assertEquals(2, list.getCount());

        // the map: a flag for each, one type hidden takes its flag off
        projects.findViewById(R.id.btn_change_map).performClick();
        Host.idleFor(Duration.ofMillis(300));
        ProjectMapFragment map = (ProjectMapFragment) projects.getSupportFragmentManager().findFragmentById(R.id.frame);
        // projectLayer is read by reflection; it holds one graphic for each project shown.
        GraphicsLayer flags = ReflectionHelpers.getField(map, "projectLayer");
        assertEquals(2, flags.getGraphicIDs().length);
        map.getView().findViewById(R.id.iv_select).performClick();
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.ll_select).getVisibility());
        ((CheckBox) map.getView().findViewById(R.id.cb_type6)).setChecked(false); // 水生态修复
        // Unchecking cb_type6 drops the flag of the project of that type; the one graphic left
        // carries event p2.
        Host.idleFor(Duration.ofMillis(100));
        assertEquals(1, flags.getGraphicIDs().length);
        assertEquals("p2", flags.getGraphic(flags.getGraphicIDs()[0]).getAttributeValue("event"));

        // back to the list, and a project's base info, tasks and supervision bill
        map.getView().findViewById(R.id.btn_change_list).performClick();
        Host.idleFor(Duration.ofMillis(300));
        ListView again = projects.findViewById(R.id.lv_project_important);
        // Called with a null view; position 0 is the project whose name 清溪河生态护岸工程 the detail
        // screen must show.
        again.performItemClick(null, 0, 0);
        ImportantProjectDetailActivity detail = Robolectric.buildActivity(ImportantProjectDetailActivity.class,
                shadowOf(projects).getNextStartedActivity()).setup().get();
        // Base info loads from the server, so the name is waited on before the other fields in the
        // same pager are read.
        assertTrue(Host.waitFor(() -> "清溪河生态护岸工程".equals(text(detail.findViewById(R.id.viewpager_my), R.id.tv_project_name)), Duration.ofSeconds(10)));
        View pages = detail.findViewById(R.id.viewpager_my);
        assertEquals("示范省示范市清溪区清溪镇", text(pages, R.id.tv_project_address));
        assertEquals("860万", text(pages, R.id.tv_invest));
        assertEquals("在建", text(pages, R.id.tv_state));
        assertEquals("2024.03.01", text(pages, R.id.tv_starttime_plan));
        // The percentage is waited on separately from the base info; the task list below has three
        // rows.
        assertTrue(Host.waitFor(() -> "33%".equals(text(pages, R.id.tv_percent)), Duration.ofSeconds(10)));
        assertEquals(3, ((ExpandableListView) pages.findViewById(R.id.elv_list)).getCount());
        // Switching to the supervision tab loads the bill; its number DB-2024-003 is waited on
        // before the deadline and the result are read.
        detail.findViewById(R.id.radio_oversee).performClick();
        Host.idleFor(Duration.ofMillis(300));
        assertTrue(Host.waitFor(() -> "DB-2024-003".equals(text(pages, R.id.tv_no)), Duration.ofSeconds(10)));
        assertEquals("2024.06.30", text(pages, R.id.tv_oversee_deadline));
        assertEquals("限期清运弃土，完工后报区河长办复核。", text(pages, R.id.tv_oversee_result));
    }

    @Test
    public void leavingBeforeTheReplyDoesNotCrash() throws Exception {
        // Only create, start, postCreate and resume are run, unlike setup, which also makes the
        // window visible.
        ActivityController<ImportantProjectActivity> screen = Robolectric.buildActivity(ImportantProjectActivity.class,
                Host.openModule(Host.openMainScreen("qxz_hz", "123456"), R.id.gv_micro, "重点项目")).create().start().postCreate(null).resume();
        ImportantProjectActivity projects = screen.get();
        // the user leaves while the waiting dialog is up; the reply then arrives on a closed screen without a crash
        assertNull(projects.findViewById(R.id.lv_project_important));
        projects.findViewById(R.id.iv_back).performClick();
        assertTrue(projects.isFinishing());
        // The screen is destroyed before the reply; the waits then check that the request reached
        // the server and that the dialog ends up hidden.
        screen.pause().stop().destroy();
        assertTrue(Host.waitFor(() -> server.received("/workbench/myRegionProject").size() == 1, Duration.ofSeconds(10)));
        assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), Duration.ofSeconds(10)));
    }

    /**
     * Casts the view found under root to TextView and returns its text as a String.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

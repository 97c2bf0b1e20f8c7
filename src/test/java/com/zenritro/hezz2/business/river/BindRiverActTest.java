/*
 * Takes the bind-reach module through a full round trip. It reads the bound list, opens the region
 * picker screen for a result, binds a reach through the role dialog, and then unbinds it from a
 * freshly opened list. Every result is checked twice: on screen, and in the request parameters the
 * stub server recorded for bindReach and unBundReach. The list's last adapter position is a footer
 * holding the add button. That is why rows and the counts here use getCount() - 1.
 */
package com.zenritro.hezz2.business.river;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.PagerActivity;
import com.zenritro.hezz2.entity.BindRiverInfo;
import com.zenritro.hezz2.entity.RiverAreaInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** J13: qxz_hz binds the 白沙镇 reach through the region picker, then unbinds it; the server's list follows each time. */
@RunWith(RobolectricTestRunner.class)
public class BindRiverActTest {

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
    public void bindsAReachThenUnbindsIt() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        BindRiverAct bound = Robolectric.buildActivity(BindRiverAct.class, Host.openModule(main, R.id.gv_help_function, "河道绑定")).setup().get();
        // Each row is written as name, role and assessed flag. Both starting reaches are
        // chief-level and assessed.
        assertEquals(List.of("清溪河清溪镇段 河长 Y", "白溪清溪镇段 河长 Y"), rows(bound));

        // the add button at the list's foot opens the reaches of the user's province
        ListView list = bound.findViewById(R.id.lv_river);
        // The footer row's iv_add opens the picker.
        list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.iv_add).performClick();
        // The pick Intent is kept so that the picker's result can be handed back to this same
        // screen later.
        Intent pick = shadowOf(bound).getNextStartedActivityForResult().intent;
        RiverResouseAct resources = Robolectric.buildActivity(RiverResouseAct.class, pick).setup().get();
        RecyclerView reaches = resources.findViewById(R.id.river_rylv);
        // Before any region is chosen the picker lists four reaches, and it fetches the role
        // dictionary exactly once.
        assertTrue(Host.waitFor(() -> reaches.getAdapter() != null && reaches.getAdapter().getItemCount() == 4
                && server.received("/reach/getDictRole").size() == 1, Duration.ofSeconds(10)));
        // City, then county, then town, in that order. Each grid is filled only after the level
        // above it is chosen.
        area(resources, R.id.gv_city, "示范市");
        area(resources, R.id.gv_area, "清溪区");
        area(resources, R.id.gv_towns, "白沙镇");
        assertTrue(Host.waitFor(() -> reaches.getAdapter().getItemCount() == 1, Duration.ofSeconds(10)));
        // Lets the RecyclerView lay out its one row. Without this,
        // findViewHolderForAdapterPosition can return null.
        Host.idleFor(Duration.ofMillis(300));
        RecyclerView.ViewHolder row = reaches.findViewHolderForAdapterPosition(0);
        assertEquals("清溪河白沙镇段", ((TextView) row.itemView.findViewById(R.id.tv_river_name)).getText().toString());

        // not assessed, as 副河长
        row.itemView.findViewById(R.id.iv_add_river).performClick();
        AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // rb_no is sent as isAssess N.
        options.getWindow().findViewById(R.id.rb_no).performClick();
        RadioGroup roles = options.getWindow().findViewById(R.id.rg_juese);
        // The dialog offers three roles. Child 1, the second, is sent as roleId 2 and is later
        // listed as 副河长.
        assertEquals(3, roles.getChildCount());
        roles.getChildAt(1).performClick();
        options.getWindow().findViewById(R.id.tv_affirm).performClick();
        // The picker finishes only once the bind request succeeds, so its closing marks the
        // server's answer.
        assertTrue(Host.waitFor(resources::isFinishing, Duration.ofSeconds(10)));
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        Map<String, String> bind = server.received("/reach/bindReach").get(0);
        assertEquals("reach-qx-bs", bind.get("reachId"));
        assertEquals("N", bind.get("isAssess"));
        assertEquals("2", bind.get("roleId"));
        // The picker's result is delivered to the bind screen by hand. The list then holds three
        // reaches plus the footer.
        shadowOf(bound).receiveResult(pick, shadowOf(resources).getResultCode(), shadowOf(resources).getResultIntent());
        assertEquals(3, list.getCount() - 1);

        // the server lists it now
        BindRiverAct again = Robolectric.buildActivity(BindRiverAct.class, Host.openModule(main, R.id.gv_help_function, "河道绑定")).setup().get();
        assertEquals(List.of("清溪河清溪镇段 河长 Y", "白溪清溪镇段 河长 Y", "清溪河白沙镇段 副河长 N"), rows(again));

        // unbinding it: the row goes, and so does the server's
        ListView rows = again.findViewById(R.id.lv_river);
        // Position 2 is the newly bound reach, after the two original ones.
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.btnDelete).performClick();
        assertTrue(Host.waitFor(() -> rows.getCount() - 1 == 2, Duration.ofSeconds(10)));
        assertEquals("已解绑！", ShadowToast.getTextOfLatestToast());
        // The unbind request carries the same reach id that was bound.
        assertEquals("reach-qx-bs", server.received("/reach/unBundReach").get(0).get("reachId"));
        BindRiverAct last = Robolectric.buildActivity(BindRiverAct.class, Host.openModule(main, R.id.gv_help_function, "河道绑定")).setup().get();
        assertEquals(List.of("清溪河清溪镇段 河长 Y", "白溪清溪镇段 河长 Y"), rows(last));
    }

    /** The bound reaches the screen shows once the server answers: name, role, assessed. */
    private static List<String> rows(BindRiverAct screen) throws Exception {
        ListView list = screen.findViewById(R.id.lv_river);
        // More than one row means at least one reach besides the footer.
        Host.waitFor(() -> list.getAdapter() != null && list.getCount() > 1, Duration.ofSeconds(10));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount() - 1; i++) {
            BindRiverInfo.DataBean r = (BindRiverInfo.DataBean) list.getItemAtPosition(i);
            out.add(r.getName() + " " + r.getChairmanRole() + " " + r.getIsAssess());
        }
        return out;
    }

    /** Taps the picker's region of that name, as a user does. */
    private static void area(RiverResouseAct screen, int grid, String name) throws Exception {
        // The result of waitFor is ignored. An empty grid falls through to the AssertionError
        // below.
        GridView gv = screen.findViewById(grid);
        Host.waitFor(() -> gv.getAdapter() != null && gv.getCount() > 0, Duration.ofSeconds(10));
        for (int i = 0; i < gv.getCount(); i++) {
            if (name.equals(((RiverAreaInfo.DataBean) gv.getItemAtPosition(i)).getName())) {
                // Only the first item with a matching name is tapped, clicked on its tv_province
                // view the way a user would.
                gv.getAdapter().getView(i, null, gv).findViewById(R.id.tv_province).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }
}

/*
 * Takes a phone meeting from the module grid to its end. It checks the refusal when no members are
 * chosen, expands the region tree, picks a contact from the A–Z index, marks the member on the
 * choose screen and enters the host number. It then checks the begin request, the line statuses
 * and the close, and finally queries the stub's status path directly. Each screen is built from
 * the intent its predecessor recorded, and results are handed back by hand through receiveResult.
 */
package com.zenritro.hezz2.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jiang.android.indexrecyclerview.adapter.ContactAdapter;
import com.jiang.android.indexrecyclerview.model.ContactModel;
import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.meeting.ChooseMemberActivity;
import com.zenritro.hezz2.business.meeting.ContactActivity;
import com.zenritro.hezz2.business.meeting.IndexContactActivity;
import com.zenritro.hezz2.business.meeting.MeetingSelectActivity;
import com.zenritro.hezz2.util.ToolUtil;
import com.zhy.tree.bean.Node;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import stubserver.StubServer;

/** J26: a phone meeting with a member chosen from the region tree's A–Z list, begun, polled and ended. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTypeActTest {

    /**
     * Stub backend; its begin and end records supply the key and meetId for the final status
     * query.
     */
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
    public void choosesMembersAndHoldsAPhoneMeeting() throws Exception {
        // The meeting module's intent comes from the help-function grid after a Host login.
        Intent module = Host.openModule(Host.openMainScreen("qxz_hz", "123456"), R.id.gv_help_function, "视频会议");
        MeetingTypeAct type = Robolectric.buildActivity(MeetingTypeAct.class, module).setup().get();
        assertEquals("qxz_hz", ((TextView) type.findViewById(R.id.tv_userName)).getText().toString());
        type.findViewById(R.id.iv_phoneMeet).performClick();
        MeetingSelectActivity select = Robolectric.buildActivity(MeetingSelectActivity.class, shadowOf(type).getNextStartedActivity()).setup().get();

        select.findViewById(R.id.btn_morecall).performClick(); // nobody chosen yet
        assertEquals("请选择参会人员", ShadowToast.getTextOfLatestToast());
        // assertNull shows that the refusal only raised a toast and started no screen.
        assertNull(shadowOf(select).getNextStartedActivity());

        ListView tree = select.findViewById(R.id.lv_region);
        assertEquals("清溪镇", ((Node) tree.getItemAtPosition(0)).getName());
        // Clicking the root node expands it, so the count goes from 1 to 3, with two children at
        // level 1.
        tree.performItemClick(tree.getChildAt(0), 0, 0);
        assertTrue(Host.waitFor(() -> tree.getCount() == 3, Duration.ofSeconds(10)));
        Node east = (Node) tree.getItemAtPosition(1), west = (Node) tree.getItemAtPosition(2);
        assertEquals("东村 1 西村 1", east.getName() + " " + east.getLevel() + " " + west.getName() + " " + west.getLevel()); // under 清溪镇
        // The node row's rl_nextreach opens the contact list for a result, and people is kept so
        // that the result can be returned under it.
        tree.getAdapter().getView(0, null, tree).findViewById(R.id.rl_nextreach).performClick();
        Intent people = shadowOf(select).getNextStartedActivityForResult().intent;
        IndexContactActivity index = Robolectric.buildActivity(IndexContactActivity.class, Host.delivered(people)).setup().get();
        RecyclerView list = index.findViewById(R.id.contact_member);
        // The adapter is set asynchronously, and the idle that follows lets the rows lay out
        // before getChildAt reads them.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null, Duration.ofSeconds(10)));
        Host.idleFor(Duration.ofMillis(200));
        ContactAdapter contacts = (ContactAdapter) list.getAdapter();
        // The contacts are ordered by sort letter, S before W, which is what row() prints first.
        assertEquals("S 孙水利 站长, W 王清河 镇长", row(contacts, 0) + ", " + row(contacts, 1));
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick(); // the row of 孙水利
        // sure sets the index screen's result; the next line hands its code and intent back to the
        // select screen under the people request.
        index.findViewById(R.id.sure).performClick();
        shadowOf(select).receiveResult(people, shadowOf(index).getResultCode(), Host.delivered(shadowOf(index).getResultIntent()));

        select.findViewById(R.id.btn_morecall).performClick();
        ChooseMemberActivity choose = Robolectric.buildActivity(ChooseMemberActivity.class, Host.delivered(shadowOf(select).getNextStartedActivity())).setup().get();
        GridView members = choose.findViewById(R.id.gridview);
        // Only the one contact chosen above reaches the choose screen.
        assertEquals(1, members.getCount());
        Host.idleFor(Duration.ofMillis(200));
        View member = members.getChildAt(0);
        assertEquals("孙水利 13800000006", ((TextView) member.findViewById(R.id.ET_reachname)).getText() + " " + ((TextView) member.findViewById(R.id.number)).getText());
        members.performItemClick(member, 0, 0); // unchosen: the meeting can't begin
        // The unselected drawable confirms that the first click toggled the member off, so
        // starting is refused.
        assertEquals(R.drawable.no_member_select, shadowOf(member.findViewById(R.id.image1).getBackground()).getCreatedFromResId());
        choose.findViewById(R.id.startmeet).performClick();
        assertEquals("请选择参会人员", ShadowToast.getTextOfLatestToast());
        // A second click selects the member again, and startmeet then asks for the host number in
        // a dialog.
        members.performItemClick(member, 0, 0);
        choose.findViewById(R.id.startmeet).performClick();
        AlertDialog host = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(host).getView()).setText("+8613800000001");
        host.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the dialog's click start the meeting screen before its intent is read.
        Host.idleFor(Duration.ofMillis(100));

        ContactActivity meeting = Robolectric.buildActivity(ContactActivity.class, Host.delivered(shadowOf(choose).getNextStartedActivity())).setup().get();
        assertTrue(Host.waitFor(() -> "会议发起成功".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
        Map<String, String> begun = server.received("/meet/begin").get(0);
        // The host number goes out without its +86 prefix: "+8613800000001" becomes "13800000001".
        // Member 0 is the host line and member 1 is the chosen contact.
        assertEquals("13800000001 主持人 13800000001 孙水利 13800000006", begun.get("host") + " " + begun.get("members[0].name") + " " + begun.get("members[0].number")
                + " " + begun.get("members[1].name") + " " + begun.get("members[1].number"));
        ListView lines = meeting.findViewById(R.id.lv_component);
        // Each status is read from a freshly built row, and the wait covers the screen's polling
        // until both expected status texts appear.
        assertTrue(Host.waitFor(() -> "通话中 振铃中".equals(status(lines, 0) + " " + status(lines, 1)), Duration.ofSeconds(10)));

        // Closing asks for confirmation first; the positive button on the next line ends the
        // meeting.
        meeting.findViewById(R.id.closemeeting).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ending finishes both the meeting screen and the choose screen that started it.
        assertTrue(Host.waitFor(() -> meeting.isFinishing() && choose.isFinishing(), Duration.ofSeconds(10)));
        assertEquals("会议关闭成功", ShadowToast.getTextOfLatestToast());
        String meetId = server.received("/meet/end").get(0).get("meetId");
        // Posts straight to the stub's status path with the begin key and the ended meetId, and
        // both numbers must then read offline.
        JSONObject after = new JSONObject(ToolUtil.getWebPostData(server.url() + "/meet/status", "key=" + begun.get("key") + "&meetId=" + meetId));
        assertEquals("offline offline", after.getJSONObject("data").getString("13800000001") + " " + after.getJSONObject("data").getString("13800000006"));
    }

    /**
     * Joins the sort letter, the user name and the profession with spaces, in the format the
     * assertion above expects.
     */
    private static String row(ContactAdapter contacts, int i) {
        ContactModel.MembersEntity m = contacts.getItem(i);
        return m.getSortLetters() + " " + m.getUsername() + " " + m.getProfession();
    }

    /**
     * Builds a fresh row view for line i and returns its status text.
     */
    private static String status(ListView lines, int i) {
        return ((TextView) lines.getAdapter().getView(i, null, lines).findViewById(R.id.status)).getText().toString();
    }
}

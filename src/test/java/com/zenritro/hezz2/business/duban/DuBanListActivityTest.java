/*
 * Follows one supervision order through on-site checking. The list loads two orders from the
 * server and the second one's detail is opened. Saving is refused until a checker and a result are
 * given. A passing result with text and a photo is then saved and sent. After the list reloads,
 * the row shows the checked icon, and reopening the detail shows the kept feedback with saving
 * hidden. open() stores the started intent in opened, so it must run before that intent is used to
 * hand a result back to the list.
 */
package com.zenritro.hezz2.business.duban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** J20: qxz_hz opens the work grid's 督办, checks an order on site with a photo and reads the feedback back. */
@RunWith(RobolectricTestRunner.class)
public class DuBanListActivityTest {

    private StubServer server;
    /**
     * The intent of the detail last opened by open(); the list needs it to receive that detail's
     * result.
     */
    private Intent opened;

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
        Host.mountStorage();
    }

    @After
    public void tearDown() {
        Host.stopServing(server);
    }

    @Test
    public void onSiteFeedbackWithPhotoIsKeptAndShown() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        DuBanListActivity list = Robolectric.buildActivity(DuBanListActivity.class,
                Host.openModule(main, R.id.gv_control_manage, "督办")).setup().get();
        RecyclerView orders = list.findViewById(R.id.recycler_view);
        // The server holds two orders for this user.
        assertTrue(Host.waitFor(() -> orders.getChildCount() == 2, Duration.ofSeconds(10)));
        assertEquals(List.of("白溪沿岸垃圾清理督办", "清溪河清溪镇段岸线违建整治督办"), titles(orders));

        DuBanDetailActivity detail = open(list, orders, 1);
        TextView type = detail.findViewById(R.id.tv_duban_type);
        // The type label fills once the detail reply arrives, so the test waits on it before
        // reading the other fields.
        assertTrue(Host.waitFor(() -> "现场督办".equals(type.getText().toString()), Duration.ofSeconds(10)));
        assertEquals("清溪河清溪镇段岸线违建拆除", ((TextView) detail.findViewById(R.id.tv_duban_program)).getText().toString());

        EditText person = detail.findViewById(R.id.et_person);
        // The checker field starts with the logged-in user's name. It is cleared to provoke the
        // first refusal.
        assertEquals("王清河", person.getText().toString());
        person.setText("");
        detail.findViewById(R.id.iv_save_problem).performClick();
        // The checks run in order: the checker first, then the result.
        assertEquals("请输入核查人！", ShadowToast.getTextOfLatestToast());
        person.setText("王清河");
        detail.findViewById(R.id.iv_save_problem).performClick();
        assertEquals("请选择核查结果！", ShadowToast.getTextOfLatestToast());

        // rb_ok is the passing result, sent as status "3".
        detail.findViewById(R.id.rb_ok).performClick();
        ((EditText) detail.findViewById(R.id.et_content)).setText("违建已拆除，岸线已复绿");
        detail.findViewById(R.id.iv_take_photo).performClick();
        chooseItem("拍照");
        Host.takePhoto(detail);
        detail.findViewById(R.id.iv_save_problem).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Twenty seconds covers the photo upload and the feedback request that come before the
        // screen finishes.
        assertTrue(Host.waitFor(detail::isFinishing, Duration.ofSeconds(20)));
        Map<String, String> sent = server.received("/duban/v1/DubanSupervision/addFeedbackhc").get(0);
        assertEquals("db1", sent.get("supervisionid"));
        assertEquals("3", sent.get("status"));
        // assessoryyuan carries the uploaded photo's name, ending in .jpg.
        assertTrue(sent.get("assessoryyuan").endsWith(".jpg"));

        // back on the list, the order is checked; its detail shows the feedback as kept
        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, new Intent());
        // The second list request is the reload triggered by the result. Two rows must be shown
        // again before the icon is read.
        assertTrue(Host.waitFor(() -> server.received("/duban/v1/DubanSupervision/list").size() == 2 && orders.getChildCount() == 2, Duration.ofSeconds(10)));
        ImageView checked = orders.getChildAt(1).findViewById(R.id.iv_plan_detail);
        // getCreatedFromResId shows which drawable resource the icon was built from.
        assertEquals(R.drawable.ic_yihecha, shadowOf(checked.getDrawable()).getCreatedFromResId());
        DuBanDetailActivity again = open(list, orders, 1);
        EditText content = again.findViewById(R.id.et_content);
        GridView photos = again.findViewById(R.id.gv_photo);
        // The kept photo loads after the detail opens, so the test waits for one grid item before
        // checking the other fields.
        assertTrue(Host.waitFor(() -> photos.getCount() == 1, Duration.ofSeconds(10)));
        assertEquals("违建已拆除，岸线已复绿", content.getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_ok)).isChecked());
        // Once feedback is kept, the save button is hidden, so the detail can only be read.
        assertEquals(View.GONE, again.findViewById(R.id.iv_save_problem).getVisibility());
    }

    /**
     * Collects the titles of the rows currently laid out, in row order.
     */
    private static List<String> titles(RecyclerView orders) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < orders.getChildCount(); i++) {
            titles.add(((TextView) orders.getChildAt(i).findViewById(R.id.tv_plan_name)).getText().toString());
        }
        return titles;
    }

    /** Taps the list's row; the detail screen it opens for a result. */
    private DuBanDetailActivity open(DuBanListActivity list, RecyclerView orders, int row) throws Exception {
        orders.getChildAt(row).performClick();
        opened = shadowOf(list).getNextStartedActivityForResult().intent;
        DuBanDetailActivity detail = Robolectric.buildActivity(DuBanDetailActivity.class, opened).setup().get();
        Host.idleFor(Duration.ofMillis(300));
        return detail;
    }

    private static void chooseItem(String item) {
        ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(item));
    }
}

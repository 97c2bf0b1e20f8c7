/*
 * Opens the water-quality module and checks that the section list and the map layer agree on three
 * sections ordered by class. It opens a section without readings, filters by class, and then opens
 * one section's detail to check its latest values, text colours and chart series, including the
 * switch to ammonia and to the monthly view. The helpers open a detail screen from a list row and
 * read its values and chart points, so the assertions stay short.
 */
package com.zenritro.hezz2.business.waterquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.PagerActivity;
import com.zenritro.hezz2.entity.Section;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import stubserver.StubServer;

/** J11: qxz_hz opens the work grid's 水质 module, sees his region's sections by class and opens their measurements. */
@RunWith(RobolectricTestRunner.class)
public class QualitySectionNewActivityTest {

    /**
     * Stub backend; the monthly step counts the requests it received on the data path.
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
    public void listsSectionsByClassAndShowsTheirMeasurements() throws Exception {
        PagerActivity main = Host.openMainScreen("qxz_hz", "123456");
        // openModule gives the intent started by the module's grid item, from which the section
        // screen is built.
        QualitySectionNewActivity sections = Robolectric.buildActivity(QualitySectionNewActivity.class,
                Host.openModule(main, R.id.gv_micro, "水质")).setup().get();
        ListView list = sections.findViewById(R.id.lv);
        // The map's GraphicsLayer is reached through the screen's private layer field.
        GraphicsLayer map = ReflectionHelpers.getField(sections, "layer");
        // The wait requires both the list and the layer to hold three sections, so neither one is
        // checked while half loaded.
        assertTrue(Host.waitFor(() -> list.getCount() == 3 && map.getGraphicIDs().length == 3, Duration.ofSeconds(10)));
        // best class first; the section without readings is unknown (8)
        assertEquals(List.of("东村水闸断面 1", "清溪镇出境断面 3", "东村上溪桥断面 8"), rows(list));
        // The layer's graphic ids come in no asserted order, so the section_level attributes are
        // collected and sorted with sort(null), which uses their natural String order.
        List<Object> levels = new ArrayList<>();
        for (int id : map.getGraphicIDs()) levels.add(map.getGraphic(id).getAttributeValue("section_level"));
        levels.sort(null);
        assertEquals(List.of("Ⅰ类水", "Ⅲ类水", "未知"), levels);

        // a section without readings shows zeros and a flat chart
        QualityDetailActivity empty = open(sections, list, 2);
        // A section without readings shows four zero values, and its chart has seven points all at
        // zero.
        assertEquals(List.of("0.0", "0.0", "0.0", "0.0"), values(empty));
        assertEquals(List.of(0f, 0f, 0f, 0f, 0f, 0f, 0f), chart(empty));

        // the class filter keeps the sections of the picked class
        sections.findViewById(R.id.ll_level).performClick();
        // The class list lives in the content view of the screen's popupWindow field, and row 2 is
        // clicked to pick a class.
        ListView classes = ReflectionHelpers.<PopupWindow>getField(sections, "popupWindow").getContentView().findViewById(R.id.lv_level_all);
        classes.performItemClick(classes.getAdapter().getView(2, null, classes), 2, 2);
        // The filter is confirmed through the map shrinking to one graphic before the label and
        // the list are checked.
        assertTrue(Host.waitFor(() -> map.getGraphicIDs().length == 1, Duration.ofSeconds(10)));
        assertEquals("Ⅲ类水", ((TextView) sections.findViewById(R.id.tv_level)).getText().toString());
        assertEquals(List.of("清溪镇出境断面 3"), rows(list));

        // its readings hour by hour: the latest values, coloured by their class, and DO, then ammonia, on the chart
        QualityDetailActivity detail = open(sections, list, 0);
        // Opening row 0 of the filtered list shows that section's detail.
        assertEquals("清溪镇出境断面", ((TextView) detail.findViewById(R.id.tv_rivernamenews)).getText().toString());
        assertEquals(List.of("5.6", "4.8", "0.7", "0.16"), values(detail));
        // Ammonia and phosphorus are both drawn in the third-class colour, read from resources so
        // that the comparison uses the same int.
        int third = detail.getResources().getColor(R.color.water_quality_third);
        assertEquals(third, ((TextView) detail.findViewById(R.id.tv_nh3)).getCurrentTextColor());
        assertEquals(third, ((TextView) detail.findViewById(R.id.tv_tp)).getCurrentTextColor());
        // The default series shows five hourly points; the click on the next line switches the
        // chart to the ammonia series.
        assertEquals(List.of(7.2f, 6.9f, 6.8f, 6.2f, 5.6f), chart(detail));
        detail.findViewById(R.id.rbtn_nh3).performClick();
        assertEquals(List.of(0.25f, 0.42f, 0.3f, 0.55f, 0.7f), chart(detail));
        // month by month: the two March readings are averaged
        detail.findViewById(R.id.rbtn_months).performClick();
        // The monthly view makes a third request to the data path with type 3. Averaging the two
        // middle ammonia readings, (0.3 + 0.55) / 2 = 0.425, turns five points into four.
        assertTrue(Host.waitFor(() -> server.received("/section/data").size() == 3, Duration.ofSeconds(10)));
        assertEquals("3", server.received("/section/data").get(2).get("type"));
        assertEquals(List.of(0.25f, 0.42f, 0.425f, 0.7f), chart(detail));
    }

    /**
     * Clicks a row, builds the detail from the recorded intent and waits until DO text appears.
     * The wait result is ignored, so a slow load fails at the caller's asserts instead.
     */
    private static QualityDetailActivity open(QualitySectionNewActivity sections, ListView list, int position) throws Exception {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent intent = shadowOf(sections).getNextStartedActivity();
        QualityDetailActivity detail = Robolectric.buildActivity(QualityDetailActivity.class, intent).setup().get();
        Host.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_do)).length() > 0, Duration.ofSeconds(10));
        return detail;
    }

    /**
     * Formats each row as name, a space, then the current class, for example a name followed by "
     * 1".
     */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Section s = (Section) list.getItemAtPosition(i);
            out.add(s.getName() + " " + s.getNowquality());
        }
        return out;
    }

    /** DO, permanganate, ammonia and phosphorus as the screen shows them. */
    private static List<String> values(QualityDetailActivity detail) {
        // The order of ids fixes the order of values: DO, permanganate, ammonia, phosphorus.
        List<String> out = new ArrayList<>();
        for (int id : new int[] {R.id.tv_do, R.id.tv_cod, R.id.tv_nh3, R.id.tv_tp}) {
            out.add(((TextView) detail.findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The chart's points once its animation has run. */
    private static List<Float> chart(QualityDetailActivity detail) throws Exception {
        // Idling 500 ms lets the chart animation reach its final values before the points are
        // read.
        Host.idleFor(Duration.ofMillis(500));
        List<Float> out = new ArrayList<>();
        for (PointValue v : ((LineChartView) detail.findViewById(R.id.linechart)).getLineChartData().getLines().get(0).getValues()) {
            // Rounds to three decimals to absorb float error: 0.42499998f × 1000 rounds to 425,
            // and 425 / 1000f gives 0.425.
            out.add(Math.round(v.getY() * 1000) / 1000f);
        }
        return out;
    }
}

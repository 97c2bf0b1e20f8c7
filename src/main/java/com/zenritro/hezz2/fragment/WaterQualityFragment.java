/*
 * Shows a line chart of recent water levels for the first section that has quality data, loaded
 * through DataHelper callbacks. onActivityCreated asks for the section list. The handler stores
 * the sections, hides the layout when there are none, and otherwise requests quality data one
 * section at a time until a reply has rows or the list runs out. Those rows are copied into
 * waterLevels, turned into a chart with fixed upper and lower reference lines, and framed by
 * resetViewport. count, mSections, qualities and numberOfPoints are shared between these handler
 * steps, so the steps depend on running in that order.
 */
package com.zenritro.hezz2.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Section;
import com.zenritro.hezz2.entity.WaterQuality;
import com.zenritro.hezz2.util.DataHelper;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

public class WaterQualityFragment extends Fragment {
    private LineChartView lineChartView;

    private LineChartData lineChartData;
    private View view;

    private List<WaterQuality> qualities;
    private List<Section> mSections;
    private LinearLayout layout;
    /**
     * Index of the next section to query. It is bumped on each quality reply, so after the reply
     * for section 0 it already points at section 1.
     */
    private int count=0;
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean isFilled = true;
    private boolean hasLabels = false;
    private boolean isCubic = true;
    private boolean hasLabelForSelected = false;
    private boolean pointsHaveDifferentColor = true;

    /**
     * Y-axis labels: label i sits at y = i, which is why stored levels are shifted down by one.
     */
    private String[] level={"I", "II", "III", "IV","V","劣V"};
    private int numberOfLines = 1;
    /**
     * Caps the chart at seven points. It is lowered to the row count when fewer rows arrive and is
     * never raised again, while waterLevels keeps its original width of 7.
     */
    private int numberOfPoints = 7;

    float[][] waterLevels = new float[numberOfLines][numberOfPoints];


    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // section list loaded
                case DataHelper.GET_SECTION_DATA:
                    if (DataHelper.isOk(msg)){
                        List<Section> sections= (List<Section>) msg.obj;
                        // The sections are appended rather than replacing the list, and count
                        // indexes into this list.
                        mSections.addAll(sections);
                        if (sections.size()==0){
                            layout.setVisibility(View.GONE);
                        }else {
                            // The first request uses index 0 directly; count starts at 0 and is
                            // only incremented when the reply arrives.
                            DataHelper.getSectionQualityData( mHandler.obtainMessage(),
                                    sections.get(0).getId(),"3","7");
                        }
                    }
                    break;
                // section quality data loaded; try the next section while empty
                case DataHelper.GET_SECTION_QUALITY_DATA:
                    if (DataHelper.isOk(msg)){
                        count++;
                        qualities= (List<WaterQuality>) msg.obj;
                        // Example with three sections whose first two replies are empty: the
                        // replies move count to 1 and then 2, requesting sections 1 and 2. After
                        // the third reply count is 3, so the chart is built even if that reply is
                        // empty.
                        if (qualities.size()==0&&count<mSections.size()){
                            DataHelper.getSectionQualityData( mHandler.obtainMessage(),
                                    mSections.get(count).getId(),"3","7");
                        }else {
                            // Order matters here: the values feed the chart data, and the viewport
                            // uses the possibly reduced numberOfPoints.
                            generateLineValues();
                            generateData();
                            resetViewport();
                        }

                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across calls, so returning to the fragment reuses the same
        // chart and the section list built earlier.
        if (view==null){
            view=inflater.inflate(R.layout.fragment_waterquality,null);
            lineChartView=(LineChartView) view.findViewById(R.id.line_waterquality);
            layout=(LinearLayout) view.findViewById(R.id.layout);
            mSections=new ArrayList<>();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView in the fragment lifecycle, so mSections and layout exist
        // before any reply reaches the handler.
        DataHelper.getSectionList(mHandler.obtainMessage());
    }

    /**
     * This only stops a running chart animation; nothing else is generated.
     */
    public void generateDefaultData() {
        lineChartView.cancelDataAnimation();

    }

    private void generateLineValues() {
        if (qualities!=null&&qualities.size()>=0){
            // With 4 rows, numberOfPoints drops from 7 to 4 and stays 4 for later calls.
            if (qualities.size()<numberOfPoints){
                numberOfPoints=qualities.size();
            }
            for (int i=0;i<numberOfLines;i++){
                for (int j=0;j<numberOfPoints;j++){
                    // Levels are shifted down by one so they line up with the label index. For
                    // example, a level of 3 is stored as 2 and is drawn beside III.
                    waterLevels[i][j]=(float) qualities.get(j).getWaterLevel()-1;
                }
            }
        }
    }

    private void generateData() {
        // Cancel last animation if not finished.
        lineChartView.cancelDataAnimation();

        List<AxisValue> axisValues = new ArrayList<>();
        List<Line> lines = new ArrayList<>();
        List<PointValue> values = new ArrayList<>();
        List<PointValue> upLines;
        List<PointValue> downLines;
        upLines = new ArrayList<>();
        downLines = new ArrayList<>();
        // Creates six label positions at y = 0 through 5, one for each entry in level.
        for (int i = 0; i < level.length; ++i) {
            axisValues.add(new AxisValue(i, level[i].toCharArray()));
        }

        for (int i = 0; i < numberOfPoints; ++i) {
            values.add(new PointValue(i, waterLevels[0][i]));

            // Adds reference lines at the top label (y = 5) and the bottom label (y = 0), spanning
            // the same x range as the data.
            upLines.add(new PointValue(i, 5));
            downLines.add(new PointValue(i, 0));
        }

        Line line = new Line(values);
        line.setColor(ChartUtils.COLORS[0]);
        line.setShape(shape);
        line.setCubic(isCubic);
        line.setFilled(isFilled);
        line.setPointRadius(3);
        line.setHasLabels(hasLabels);
        line.setHasLabelsOnlyForSelected(hasLabelForSelected);
        line.setHasLines(hasLines);
        line.setHasPoints(hasPoints);
        if (pointsHaveDifferentColor) {
            line.setPointColor(lineChartView.getResources().getColor(R.color.red));
        }
        lines.add(line);

        // 上水平线
        line = new Line(upLines);
        line.setColor(ChartUtils.COLOR_RED);
        line.setPointRadius(0);
        lines.add(line);

        // 下水平线
        line = new Line(downLines);
        line.setColor(ChartUtils.COLOR_GREEN);
        line.setPointRadius(0);
        lines.add(line);

        lineChartData = new LineChartData(lines);

        // 按如下方法设置坐标轴标签
        Axis axisX = new Axis();
        Axis axisY = new Axis().setHasLines(true);
        axisY.setHasSeparationLine(true);

        axisX.setName(null);
        axisY.setName(null);

        // 手动设置Y轴标签
        axisY.setAutoGenerated(false);
        axisY.setHasLines(true);
        axisY.setValues(axisValues);
        axisY.setLineColor(ChartUtils.COLOR_BLUE);
        lineChartData.setAxisXBottom(axisX);
        lineChartData.setAxisYLeft(axisY);

        lineChartData.setBaseValue(Float.NEGATIVE_INFINITY);
        lineChartView.setMinimumHeight(1);
        lineChartView.setInteractive(true);
        lineChartView.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
        lineChartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        // resetViewport is called after this, so its fixed bounds apply to the newly set data.
        lineChartView.setLineChartData(lineChartData);
        lineChartView.startDataAnimation(300);
    }

    private void resetViewport() {
        // All four bounds are overwritten. The y range of 0 to 7 leaves room above the top label
        // at 5, and x runs over the point indices, so seven points give 0 to 6.
        final Viewport v = new Viewport(lineChartView.getMaximumViewport());
        v.bottom = 0;
        v.top = 7;
        v.left = 0;
        v.right = numberOfPoints - 1;
        lineChartView.setMaximumViewport(v);
        lineChartView.setCurrentViewport(v);
    }

    /**
     * show and hide toggle only the container layout; the chart data is kept.
     */
    public void show(){
        layout.setVisibility(View.VISIBLE);
    }

    public void hide(){
        layout.setVisibility(View.GONE);
    }

}

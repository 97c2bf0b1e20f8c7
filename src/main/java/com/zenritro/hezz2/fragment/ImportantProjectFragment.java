/*
 * Draws a five-column bar chart of project counts in a fixed category order. onActivityCreated
 * requests the statistics from DataHelper. mHandler turns a successful PROJECT_PROCESS reply into
 * five integers in datas and only then calls generateDefaultData, which reads all five. show and
 * hide toggle the chart's container.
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
import com.zenritro.hezz2.entity.Statistics;
import com.zenritro.hezz2.util.DataHelper;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

public class ImportantProjectFragment extends Fragment{

    /**
     * Inflated once and then reused, so later onCreateView calls return the same view, chart and
     * container.
     */
    private View view;
    private ColumnChartView columnChartView;
    private ColumnChartData data;
    private LinearLayout ll;

    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    // 图标每个柱子上面不存在数值
    private boolean hasLabels = false;
    private boolean hasLabelForSelected = true;

    /**
     * Bottom axis labels; label i names column i, so this order must match the order in which the
     * handler fills datas.
     */
    private String[] name = {"\u5ef6\u671f", "\u7763\u529e", "\u6b63\u5e38", "\u6279\u793a", "\u5b8c\u6210"};
    private List<Integer> datas = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_importantproject, null);
            columnChartView = (ColumnChartView) view.findViewById(R.id.chart_important);
            ll = (LinearLayout) view.findViewById(R.id.layout);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DataHelper.getImportantProjectInfo(mHandler.obtainMessage());
    }

    /**
     * Needs exactly five entries in datas, one per column; each column holds a single subcolumn in
     * the same color.
     */
    private void generateDefaultData() {
        List<Column> columns = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            List<SubcolumnValue> values = new ArrayList<>();
            for (int j = 0; j < 1; j++) {
                values.add(new SubcolumnValue(datas.get(i), getResources().getColor(R.color.projectlightblue)));
            }
            Column column = new Column(values);
            column.setHasLabels(hasLabels);
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columns.add(column);
        }

        data = new ColumnChartData(columns);

        Axis axisX = new Axis();

        Axis axisY = new Axis().setHasLines(true);

        axisX.setTextColor(getResources().getColor(R.color.projectlightblack));

        axisX.setTextSize(12);
        axisX.setName(null);
        axisY.setName(null);

        data.setAxisXBottom(axisX);
        // The left axis is set to null, so only the bottom axis with the category labels is
        // attached to the chart.
        data.setAxisYLeft(null);

        List<AxisValue> list = new ArrayList<>();
        for (int i = 0; i < name.length; i++) {
            list.add(new AxisValue(i, name[i].toCharArray()));
        }
        axisX.setValues(list);

        columnChartView.setZoomEnabled(false);
        columnChartView.setColumnChartData(data);
    }

    /**
     * ll is assigned in onCreateView, so call show or hide only after the view exists.
     */
    public void show() {
        ll.setVisibility(View.VISIBLE);
    }

    public void hide() {
        ll.setVisibility(View.GONE);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DataHelper.PROJECT_PROCESS: {
                    if (DataHelper.isOk(msg)) {
                        // datas is cleared on every successful reply, even when no chart is
                        // redrawn below.
                        datas.clear();

                        Statistics statistics = (Statistics) msg.obj;
                        // A reply after the fragment left its activity has no resources to draw with.
                        if (statistics != null && isAdded()) {
                            datas.add(Integer.valueOf(statistics.getDelayNum()));//延期
                            datas.add(Integer.valueOf(statistics.getOverseeNum()));//督办
                            // Normal is derived as total minus delayed minus done: total 10,
                            // delayed 2 and done 3 give 5.
                            datas.add(Integer.valueOf(statistics.getTotalnum()) - Integer.valueOf(statistics.getDelayNum()) - Integer.valueOf(statistics.getDealnum()));//正常
                            datas.add(Integer.valueOf(statistics.getInstructNum()));//批示
                            datas.add(Integer.valueOf(statistics.getDealnum()));//完成

                            generateDefaultData();
                        }
                    }
                }
            }
        }
    };
}

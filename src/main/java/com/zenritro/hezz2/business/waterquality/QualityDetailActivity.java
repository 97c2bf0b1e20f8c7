/*
 * Shows the water-quality detail of one monitoring section: a header with the section name and a
 * level image, four latest readings colored by threshold band, and a one-line chart. onCreate
 * reads the "section" extra, and init wires the views, fixes the chart viewport and starts the
 * first fetch. getDataFromServer sends a GET with id, key, type and size. On success, setlinedata
 * refills the series lists, generateData rebuilds the chart with every point at zero, and
 * generateLineData animates the points toward the series chosen by action. The radio groups and
 * the day toggle change the shared fields type, size and action, then re-animate or refetch.
 */
package com.zenritro.hezz2.business.waterquality;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ActivityManager;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.util.DataHelper.ResultMore;
import com.zenritro.hezz2.entity.Section;
import com.zenritro.hezz2.entity.WaterQuality;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Dialogs;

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

/**
 * Listens for clicks on the back button and the day toggle; the radio groups use the separate
 * chartsOncheckedlistener field.
 */
public class QualityDetailActivity extends BaseActivity implements View.OnClickListener {

    private LineChartView chart;
    private LineChartData data;
    /**
     * Number of points requested as the "size" query parameter and drawn on the chart; the rl_day
     * click toggles it between 7 and 30. The viewport's right edge (size - 1) and the width of
     * randomNumbersTab follow it.
     */
    private int size = 7;
    private List<String> datelist;
    private RadioGroup rgType, rgCharts;
    private List<Double> DO, PH, TP, PP, AN, waterLevel;
    private Button btBack, btDay;
    private LinearLayout llDay, llGoback;
    private ImageView ivWaterLevel;
    /**
     * Zeroed by generateValues and reallocated with the new width whenever size toggles.
     */
    float randomNumbersTab[][] = new float[1][size];// 每一条线各个点的值,只有一根线
    private boolean hasAxes = true;// 是否显示X轴和Y轴
    private boolean hasAxesNames = true;// 是否显示X轴和Y轴的名字
    private boolean hasLines = true;// 是否显示连接线
    private boolean hasPoints = true;// 是否显示点
    private ValueShape shape = ValueShape.CIRCLE;// 显示点的样式，为圆点
    private boolean isFilled = true;// 是否填充折线下方区域
    private boolean hasLabels = false;// 是否显示标签，即显示点名
    private boolean isCubic = false;// 是否显示为曲线
    private boolean hasLabelForSelected = false;//是否显示标签，只显示选中点的
    private boolean pointsHaveDifferentColor = true;// 是否区分不同点的颜色
    private HttpUtils httpUtils = ApplicationEx.getInstance().getHttpUtils();
    private TextView tvrivernamenews;
    private TextView tvdo, tvcod, tvnh3, tvtp;
    private String URL = Config.HOST_URLs + "/section/data";
    private Section section;
    /**
     * Sent as the "type" query parameter; setlinedata also uses it to pick the date label format.
     */
    private int type = 1;// 1每小时，3每月，2每天
    /**
     * Kept so that a fresh server response re-animates the same series the user last selected.
     */
    private int action = 1;//1为切换DO，2为切换PP,3为切换AN，4为切换TP，5为切换WaterLevel
    /**
     * Number of chart points built by generateData: the count of dates when it is between 1 and
     * size - 1, otherwise size.
     */
    private int i = 0;
    private Dialog dialog;
    private WaterQuality quality, waterQuality;
    /**
     * Copied from the last reading of the latest response; they drive both the four text fields
     * and their colors.
     */
    private float latestAN, latestPP, latestTP, latestDO;
    private List<WaterQuality> qualitylist;
    private List<Float> listtest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.activity_quality_detail);
        // Supplies the id used for every request as well as the header name and level image.
        section = (Section) getIntent().getSerializableExtra("section");
        // Registered with the shared activity stack; the back button leaves through popActivity on
        // the same stack.
        ActivityManager.getInstance().pushActivity(this);
        init();
    }

    private void init() {
        btBack = (Button) findViewById(R.id.btn_back);
        btBack.setOnClickListener(this);
        btDay = (Button) findViewById(R.id.bt_day);
        llDay = (LinearLayout) findViewById(R.id.rl_day);
        llDay.setOnClickListener(this);
        rgType = (RadioGroup) findViewById(R.id.rg_type);
        rgCharts = (RadioGroup) findViewById(R.id.rg_quality);
        rgCharts.setOnCheckedChangeListener(chartsOncheckedlistener);
        rgType.setOnCheckedChangeListener(chartsOncheckedlistener);
        tvrivernamenews = (TextView) findViewById(R.id.tv_rivernamenews);
        ivWaterLevel = (ImageView) findViewById(R.id.iv_level);
        if (section != null) {
            tvrivernamenews.setText(section.getName());
            // Levels 1 to 7 map to drawables, with 6 and 7 sharing quality_six; any other value
            // leaves the image background unchanged.
            if (section.getNowquality() == 1) {
                ivWaterLevel.setBackgroundResource(R.drawable.quality_one);
            } else if (section.getNowquality() == 2) {
                ivWaterLevel.setBackgroundResource(R.drawable.quality_two);
            } else if (section.getNowquality() == 3) {
                ivWaterLevel.setBackgroundResource(R.drawable.quality_third);
            } else if (section.getNowquality() == 4) {
                ivWaterLevel.setBackgroundResource(R.drawable.quality_for);
            } else if (section.getNowquality() == 5) {
                ivWaterLevel.setBackgroundResource(R.drawable.quality_fif);
            } else if (section.getNowquality() == 6) {
                ivWaterLevel.setBackgroundResource(R.drawable.quality_six);
            } else if (section.getNowquality() == 7) {
                ivWaterLevel.setBackgroundResource(R.drawable.quality_six);
            }
        }
        tvcod = (TextView) findViewById(R.id.tv_cod);
        tvdo = (TextView) findViewById(R.id.tv_do);
        tvnh3 = (TextView) findViewById(R.id.tv_nh3);
        tvtp = (TextView) findViewById(R.id.tv_tp);
        chart = (LineChartView) findViewById(R.id.linechart);
        // 初始化点值，全部为0
        generateValues();
        // With automatic calculation off, the chart keeps the ranges set by resetViewport instead
        // of fitting them to the data.
        chart.setViewportCalculationEnabled(false);
        resetViewport();
        // These lists must exist before the fetch, because getDataFromServer reads
        // qualitylist.size() and the callback clears and refills all of them.
        qualitylist = new ArrayList<>(16);
        DO = new ArrayList<>(16);
        PH = new ArrayList<>(16);
        TP = new ArrayList<>(16);
        PP = new ArrayList<>(16);
        AN = new ArrayList<>(16);
        waterLevel = new ArrayList<>(16);
        datelist = new ArrayList<>(16);
        waterQuality = new WaterQuality();
        new ArrayList<>();
        getDataFromServer(section.getId());
    }

    private void getDataFromServer(String id) {
        // The progress dialog appears only while nothing has been loaded; later refetches swap the
        // data without blocking the screen. The dialog is created once and reused.
        if (qualitylist.size() <= 0) {
            if (dialog == null) {
                dialog = Dialogs.createProgressDialog(this, R.string.dialog_parts_title);
            }
            dialog.show();
        }

        // The query carries the section id, the logged-in user's key, the granularity (type) and
        // the point count (size).
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", this.section.getId());
        params.addQueryStringParameter("key", ApplicationEx.getInstance().getLoginUser().getKey());
        params.addQueryStringParameter("type", String.valueOf(this.type));
        params.addQueryStringParameter("size", String.valueOf(this.size));

        this.httpUtils.send(HttpRequest.HttpMethod.GET, URL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                Toast.makeText(QualityDetailActivity.this, R.string.msg_request_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The TypeReference keeps the generic WaterQuality element type, so getData()
                // yields typed readings.
                final ResultMore<WaterQuality> result = ResultMore.fromJson(responseInfo.result, new TypeReference<ResultMore<WaterQuality>>() {
                });
                if ("success".equals(result.getResult())) {
                    // Every list is cleared first because setlinedata only appends; without this,
                    // readings from an older request would mix with the new ones and shift the
                    // indexes.
                    AN.clear();
                    TP.clear();
                    PP.clear();
                    PH.clear();
                    DO.clear();
                    waterLevel.clear();
                    datelist.clear();
                    qualitylist.clear();

                    qualitylist.addAll(result.getData());
                    Log.w("sizessss", "" + result.getData());

                    // Order matters: setlinedata fills the lists and latest values, generateData
                    // builds a new line from datelist, and only then can generateLineData move
                    // that line's points.
                    setlinedata();
                    generateData();
                    // 数值保留小数点后两位（截断）
                    String s1 = null, s2 = null, s3 = null, s4 = null;
                    // Keeps at most two digits after the point by cutting, not rounding, when the
                    // text is longer than 4 characters. For example, 12.345 has its point at index
                    // 2, so the substring ends at 5 and gives "12.34"; 0.5 is only 3 characters
                    // and stays "0.5".
                    if (String.valueOf(latestPP) != null && !"".equals(String.valueOf(latestPP))) {
                        if (String.valueOf(latestPP).length() > 4) {
                            s1 = String.valueOf(latestPP).subSequence(0, Math.min(String.valueOf(latestPP).lastIndexOf(".") + 3, String.valueOf(latestPP).length())).toString();
                        } else {
                            s1 = String.valueOf(latestPP);
                        }
                    } else {
                        s1 = "";
                    }
                    if (String.valueOf(latestDO) != null && !"".equals(String.valueOf(latestDO))) {
                        if (String.valueOf(latestDO).length() > 4) {
                            s2 = String.valueOf(latestDO).subSequence(0, Math.min(String.valueOf(latestDO).lastIndexOf(".") + 3, String.valueOf(latestDO).length())).toString();
                        } else {
                            s2 = String.valueOf(latestDO);
                        }
                    } else {
                        s2 = "";
                    }

                    if (String.valueOf(latestAN) != null && !"".equals(String.valueOf(latestAN))) {
                        if (String.valueOf(latestAN).length() > 4) {
                            s3 = String.valueOf(latestAN).subSequence(0, Math.min(String.valueOf(latestAN).lastIndexOf(".") + 3, String.valueOf(latestAN).length())).toString();
                        } else {
                            s3 = String.valueOf(latestAN);
                        }
                    } else {
                        s3 = "";
                    }
                    if (String.valueOf(latestTP) != null && !"".equals(String.valueOf(latestTP))) {
                        if (String.valueOf(latestTP).length() > 4) {
                            s4 = String.valueOf(latestTP).subSequence(0, Math.min(String.valueOf(latestTP).lastIndexOf(".") + 3, String.valueOf(latestTP).length())).toString();
                        } else {
                            s4 = String.valueOf(latestTP);
                        }
                    } else {
                        s4 = "";
                    }

                    // PP is shown in the COD field, DO in the DO field, AN in the NH3 field and TP
                    // in the TP field.
                    tvcod.setText(s1);
                    tvdo.setText(s2);
                    tvnh3.setText(s3);
                    tvtp.setText(s4);
                    setTextColor();
                    // Re-applies the selected series to the freshly built line; case 5 charts
                    // waterLevel.
                    switch (action) {
                        case 1:
                            generateLineData(DO);
                            break;
                        case 2:
                            generateLineData(PP);
                            break;
                        case 3:
                            generateLineData(AN);
                            break;
                        case 4:
                            generateLineData(TP);
                            break;
                        case 5:
                            generateLineData(waterLevel);
                            break;
                    }
                } else {
                    // Any result other than "success" keeps the previous lists and chart and only
                    // shows a toast.
                    Toast.makeText(QualityDetailActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                }
                // Dismissed in both the success and the error branch, so the dialog never stays up
                // after a reply.
                dialog.dismiss();
            }
        });
    }

    /**
     * Each reading falls into one of six bands, water_quality_one to water_quality_six. DO is
     * better when higher (7.5 or more is band one), and the other three are better when lower. For
     * example, latestTP = 0.15 is above 0.1 and at most 0.2, so it gets water_quality_third; a
     * value past the last bound, or NaN, falls to the else branch and gets water_quality_six.
     */
    private void setTextColor() {
        if (latestDO >= 7.5) {
            tvdo.setTextColor(getResources().getColor(R.color.water_quality_one));
        } else if (latestDO >= 6 && latestDO < 7.5) {
            tvdo.setTextColor(getResources().getColor(R.color.water_quality_two));
        } else if (latestDO >= 5 && latestDO < 6) {
            tvdo.setTextColor(getResources().getColor(R.color.water_quality_third));
        } else if (latestDO >= 3 && latestDO < 5) {
            tvdo.setTextColor(getResources().getColor(R.color.water_quality_four));
        } else if (latestDO >= 2 && latestDO < 3) {
            tvdo.setTextColor(getResources().getColor(R.color.water_quality_fif));
        } else {
            tvdo.setTextColor(getResources().getColor(R.color.water_quality_six));
        }
        if (latestPP <= 2) {
            tvcod.setTextColor(getResources().getColor(R.color.water_quality_one));
        } else if (latestPP > 2 && latestPP <= 4) {
            tvcod.setTextColor(getResources().getColor(R.color.water_quality_two));
        } else if (latestPP > 4 && latestPP <= 6) {
            tvcod.setTextColor(getResources().getColor(R.color.water_quality_third));
        } else if (latestPP > 6 && latestPP <= 10) {
            tvcod.setTextColor(getResources().getColor(R.color.water_quality_four));
        } else if (latestPP > 10 && latestPP <= 15) {
            tvcod.setTextColor(getResources().getColor(R.color.water_quality_fif));
        } else {
            tvcod.setTextColor(getResources().getColor(R.color.water_quality_six));
        }
        if (latestTP <= 0.02) {
            tvtp.setTextColor(getResources().getColor(R.color.water_quality_one));
        } else if (latestTP > 0.02 && latestTP <= 0.1) {
            tvtp.setTextColor(getResources().getColor(R.color.water_quality_two));
        } else if (latestTP > 0.1 && latestTP <= 0.2) {
            tvtp.setTextColor(getResources().getColor(R.color.water_quality_third));
        } else if (latestTP > 0.2 && latestTP <= 0.3) {
            tvtp.setTextColor(getResources().getColor(R.color.water_quality_four));
        } else if (latestTP > 0.3 && latestTP <= 0.4) {
            tvtp.setTextColor(getResources().getColor(R.color.water_quality_fif));
        } else {
            tvtp.setTextColor(getResources().getColor(R.color.water_quality_six));
        }
        if (latestAN <= 0.15) {
            tvnh3.setTextColor(getResources().getColor(R.color.water_quality_one));
        } else if (latestAN > 0.15 && latestAN <= 0.5) {
            tvnh3.setTextColor(getResources().getColor(R.color.water_quality_two));
        } else if (latestAN > 0.5 && latestAN <= 1.0) {
            tvnh3.setTextColor(getResources().getColor(R.color.water_quality_third));
        } else if (latestAN > 1.0 && latestAN <= 1.5) {
            tvnh3.setTextColor(getResources().getColor(R.color.water_quality_four));
        } else if (latestAN > 1.5 && latestAN <= 2.0) {
            tvnh3.setTextColor(getResources().getColor(R.color.water_quality_fif));
        } else {
            tvnh3.setTextColor(getResources().getColor(R.color.water_quality_six));
        }
    }

    /**
     * The latest values are reset before reading, so a reply with no readings shows zeros instead
     * of the previous section's values.
     */
    private void setlinedata() {
        latestAN = 0;
        latestDO = 0;
        latestPP = 0;
        latestTP = 0;
        if (qualitylist != null && qualitylist.size() > 0) {
            // All four stay 0 when the response is empty.
            latestAN = (float) qualitylist.get(qualitylist.size() - 1).getAn();
            latestDO = (float) qualitylist.get(qualitylist.size() - 1).getDo();
            latestPP = (float) qualitylist.get(qualitylist.size() - 1).getPp();
            latestTP = (float) qualitylist.get(qualitylist.size() - 1).getTp();
        }
        // Readings are appended in response order, so index j in every series list and in datelist
        // refers to the same reading and to chart x position j.
        for (int i = 0; i < qualitylist.size(); i++) {
            AN.add(qualitylist.get(i).getAn());
            TP.add(qualitylist.get(i).getTp());
            PP.add(qualitylist.get(i).getPp());
            DO.add(qualitylist.get(i).getDo());
            PH.add(qualitylist.get(i).getPh());
            waterLevel.add(qualitylist.get(i).getWaterLevel());
            if (this.type == 1) {
                // Labels are day/hour for hourly data, year/month for monthly data, and month/day
                // for daily data.
                datelist.add(DateUtil.formatDate(this.qualitylist.get(i).getDate(), "dd/HH时"));
            } else if (this.type == 3) {
                datelist.add(DateUtil.formatDate(this.qualitylist.get(i).getDate(), "yy/MM月"));
            } else {
                datelist.add(DateUtil.formatDate(this.qualitylist.get(i).getDate(), "MM/dd日"));
            }
        }
    }


    /**
     * 设置图表的当前显示区域和最大显示区域
     */
    private void resetViewport() {
        // Current viewport height range (0,20), maximum (0,50)
        final Viewport v = new Viewport(chart.getMaximumViewport());
        // v is the starting visible window (y 0 to 20) and v1 the zoom-out limit (y 0 to 50). Both
        // span x from 0 to size - 1, so this must run again after every size change.
        final Viewport v1 = new Viewport(chart.getMaximumViewport());
        v.bottom = 0;
        v.top = 20;
        v.left = 0;

        v.right = size - 1;

        v1.bottom = 0;
        v1.top = 50;
        v1.left = 0;

        v1.right = size - 1;
        chart.setMaximumViewport(v1);
        chart.setCurrentViewport(v);
    }

    /**
     * 初始化点数值
     */
    private void generateValues() {
        // The outer loop runs once because the array holds a single line.
        for (int i = 0; i < 1; ++i) {
            for (int j = 0; j < size; ++j) {
                randomNumbersTab[i][j] = 0;
            }
        }
    }


    /**
     * 生成折线图所有数据
     */
    private void generateData() {

        // Cancel last animation if not finished.
        chart.cancelDataAnimation();
        List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();
        List<Line> lines = new ArrayList<Line>();
        List<PointValue> values = new ArrayList<PointValue>();

        // For example, size 7 with 5 readings gives i = 5. No readings, or as many as size or
        // more, gives i = size, so extra readings beyond size are not drawn.
        if (this.datelist.size() < size && this.datelist.size() > 0) {
            i = this.datelist.size();
        } else {
            i = size;
        }
        // With 30 points, only some x labels are shown so they don't overlap: the first date,
        // every sixth index (only when more than 10 dates exist) and the last point. For example,
        // 30 readings get labels at 0, 6, 12, 18, 24 and 29.
        if (this.size == 30) {
            if (this.datelist.size() > 0)
                mAxisXValues.add(new AxisValue(0, this.datelist.get(0).toCharArray()));
        }

        for (int j = 0; j < i; ++j) {
            // With 7 points, every position gets its date label as long as any dates exist.
            if (this.size == 7) {
                if (this.datelist.size() > 0)
                    mAxisXValues.add(new AxisValue(j, this.datelist.get(j).toCharArray()));
            } else {
                if (j % 6 == 0 && this.datelist.size() > 10) {
                    mAxisXValues.add(new AxisValue(j, this.datelist.get(j).toCharArray()));
                }
            }
            // Every point starts at y = 0; generateLineData then sets targets so the animation
            // rises from the baseline to the real values.
            values.add(new PointValue(j, 0));
        }

        if (this.size == 30) {
            if (this.datelist.size() > 6)
                mAxisXValues.add(new AxisValue(i - 1, this.datelist.get(i - 1).toCharArray()));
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
        // When this flag is set, all points are drawn in the red color resource.
        if (pointsHaveDifferentColor) {
            //设置点颜色
            line.setPointColor(getResources().getColor(R.color.red));
        }
        lines.add(line);

        data = new LineChartData(lines);

        if (hasAxes) {
            Axis axisX = new Axis();// X 轴
            Axis axisY = new Axis().setHasLines(true);// Y 轴
            // Axis names are shown only once readings exist, so an empty chart has bare axes.
            if (hasAxesNames && this.qualitylist.size() > 0) {
                axisX.setName("日期");
                axisY.setName("指数");
            }
            axisX.setValues(mAxisXValues);
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }

        data.setBaseValue(Float.NEGATIVE_INFINITY);
        chart.setInteractive(true);
        chart.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
        chart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        // Installing the new data replaces the previous line entirely, which is why
        // generateLineData must run after this to show real values.
        chart.setLineChartData(data);
        chart.startDataAnimation(300);
    }


    /**
     * Moves each existing point's y value to the value at the same index in lists, leaving x
     * unchanged, and animates the change over 300 ms. If lists is empty, as before the first
     * response, no targets change and only the animation restarts.
     */
    private void generateLineData(List<Double> lists) {
        // Cancel last animation if not finished.
        chart.cancelDataAnimation();
        // Modify data targets
        Line line = null;
        if (data != null) {
            line = data.getLines().get(0);
        }
        if (lists.size() > 0) {
            int i = 0;
            for (PointValue value : line.getValues()) {
                // Change target only for Y value.
                value.setTarget(value.getX(), Float.parseFloat(lists.get(i).toString()));
                i++;
            }
        }
        // Start new data animation with 300ms duration;
        chart.startDataAnimation(300);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                ActivityManager.getInstance().popActivity();
                break;
            case R.id.rl_day:
                // Copies the toggle button's current margins and size, so only the left margin is
                // changed below.
                ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(btDay.getLayoutParams());
                // Switching to 30 points slides btDay by a left margin of its width minus the
                // layout width; switching back to 7 resets the margin to zero. In both cases the
                // viewport is resized before the refetch, so the new point count fits.
                if (size == 7) {
                    size = 30;
                    resetViewport();
                    randomNumbersTab = new float[1][size];
                    getDataFromServer(section.getId());
                    margin.setMargins(btDay.getWidth() - margin.width, 0, 0, 0);

                } else if (size == 30) {
                    size = 7;
                    resetViewport();
                    randomNumbersTab = new float[1][size];
                    margin.setMargins(0, 0, 0, 0);
                    getDataFromServer(section.getId());
                }


                // The margins are wrapped in RelativeLayout params before being applied to the
                // button.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
                btDay.setLayoutParams(layoutParams);
                break;
        }
    }

    /**
     * Both radio groups share this listener, and the checked id tells them apart. The five series
     * buttons only store action and re-animate from the cached lists. The three granularity
     * buttons store type and refetch, and the response then re-animates the series in action.
     */
    RadioGroup.OnCheckedChangeListener chartsOncheckedlistener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbtn_do:
                    action = 1;
                    generateLineData(DO);
                    break;
                case R.id.rbtn_cod:
                    action = 2;
                    generateLineData(PP);
                    break;
                case R.id.rbtn_nh3:
                    action = 3;
                    generateLineData(AN);
                    break;
                case R.id.rbtn_tp:
                    action = 4;
                    generateLineData(TP);
                    break;
                // This button selects the waterLevel series under action 5; the PH list is filled
                // but not charted from here.
                case R.id.rbtn_ph:
                    action = 5;
                    generateLineData(waterLevel);
                    break;
                // Hourly is type 1, daily is type 2 and monthly is type 3, matching the date
                // formats in setlinedata.
                case R.id.rbtn_hours:
                    type = 1;
                    getDataFromServer(section.getId());
                    break;
                case R.id.rbtn_days:
                    type = 2;
                    getDataFromServer(section.getId());
                    break;
                case R.id.rbtn_months:
                    type = 3;
                    getDataFromServer(section.getId());
                    break;
            }
        }
    };
}

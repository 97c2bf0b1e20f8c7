/*
 * Shows two hellocharts pie charts for public complaints: complaint counts split by channel, and
 * handling progress as a percentage. The inflated view is kept in a field and returned again on
 * later onCreateView calls. onActivityCreated sends two DataHelper requests. mHandler turns each
 * OK reply into a chart through generateComplaintData or generateDealData, or shows a toast when
 * the reply is not OK. Tapping the layout opens ExposureActivity.
 */
package com.zenritro.hezz2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.information.ExposureActivity;
import com.zenritro.hezz2.entity.Statistics;
import com.zenritro.hezz2.util.DataHelper;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.PieChartView;

public class PublicComplainFragment extends Fragment {

    private PieChartView pcComplaint;
    private PieChartView pcDeal;

    private PieChartData complaintData;
    private PieChartData dealData;
    private TextView tvApp;
    private TextView tvWeChat;
    private TextView tvExpose;
    private TextView tvDeal;
    private LinearLayout ll;
    private View view;
    /**
     * Channel counts keep their last value, starting at 0, so a reply with no item for a channel
     * leaves that count unchanged.
     */
    private int app = 0;
    private int wechat = 0;
    private int expose = 0;
    /**
     * Chart options shared by both pies: a center hole and no slice labels.
     */
    private boolean hasCenterCircle = true;

    private boolean hasCenterText1 = true;

    private boolean hasLabels = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates and binds only on the first call. Later calls return the same view, and its
        // listeners stay attached.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_publiccomplain, null);
            pcComplaint = (PieChartView) view.findViewById(R.id.pie_public);
            pcDeal = (PieChartView) view.findViewById(R.id.pie_deal);
            tvApp = (TextView) view.findViewById(R.id.tv_app);
            tvWeChat = (TextView) view.findViewById(R.id.tv_wechat);
            tvExpose = (TextView) view.findViewById(R.id.tv_expose);
            tvDeal = (TextView) view.findViewById(R.id.tv_deal);
            ll = (LinearLayout)view.findViewById(R.id.layout);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), ExposureActivity.class));
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DataHelper.getComplaintsStatisticsInfo(mHandler.obtainMessage());
        DataHelper.getFeedBackProcessInfo(mHandler.obtainMessage());
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DataHelper.COMPLAINTS_STATISTICS:
                    if (DataHelper.isOk(msg)) {
                        List<Statistics> statisticses = (List<Statistics>) msg.obj;
                        if (statisticses != null) {
                            for(int i = 0;i<statisticses.size();i++){
                                // Channels are matched by case-sensitive substring of regionname.
                                // A name holding two keywords sets both counts, and a later item
                                // with the same keyword overwrites an earlier one. Integer.valueOf
                                // throws NumberFormatException on text that is not a whole number.
                                if(statisticses.get(i).getRegionname().contains("App")){
                                   app = Integer.valueOf(statisticses.get(i).getTotalnum());
                                }
                                if(statisticses.get(i).getRegionname().contains("Wechat")){
                                   wechat = Integer.valueOf(statisticses.get(i).getTotalnum());
                                }
                                if(statisticses.get(i).getRegionname().contains("Expose")){
                                   expose = Integer.valueOf(statisticses.get(i).getTotalnum());
                                }
                            }
                            generateComplaintData(app,wechat,expose);
                        }
                        break;
                    } else {
                        Toast.makeText(getActivity(), "群众反馈信息获取失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case DataHelper.FEED_BACK_PROCESS:
                    if (DataHelper.isOk(msg)) {
                        String percent = (String) msg.obj;
                        // The percentage text is parsed as a float and truncated, so "66.7"
                        // becomes 66.
                        int p1 = (int)Float.valueOf(percent).floatValue();
                        generateDealData(p1);
                        break;
                    } else {
                        Toast.makeText(getActivity(), "反馈处理进度信息获取失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    //群众反馈
    private void generateComplaintData(int APP,int WeChat,int Expose) {
        // Labels show the raw counts. The slices follow in App, WeChat, Expose order, each with a
        // fixed ARGB color, and a zero count gives an empty slice.
        tvApp.setText(String.valueOf(APP));
        tvWeChat.setText(String.valueOf(WeChat));
        tvExpose.setText(String.valueOf(Expose));
        List<SliceValue> values = new ArrayList<SliceValue>();
        SliceValue sliceValue1 = new SliceValue(APP, 0xFFC1E5FE);//设置颜色
        values.add(sliceValue1);

        SliceValue sliceValue2 = new SliceValue(WeChat, 0xFF62B2FF);
        values.add(sliceValue2);

        SliceValue sliceValue3 = new SliceValue(Expose, 0xFF0088FB);
        values.add(sliceValue3);

        complaintData = new PieChartData(values);
        complaintData.setHasLabels(hasLabels);//不显示文字
        complaintData.setHasCenterCircle(hasCenterCircle);//设置是否有中间圆弧
        complaintData.setSlicesSpacing(0);//设置块之间的间隙

        complaintData.setCenterText1("");//设置中间的文字

        // getDimension returns pixels, and px2sp converts them with the scaled density into the sp
        // size the chart expects.
        complaintData.setCenterText1FontSize(ChartUtils.px2sp(pcComplaint.getResources().getDisplayMetrics().scaledDensity, (int)pcComplaint.getResources().getDimension(R.dimen.pie_chart_text1_size)));

        pcComplaint.setPieChartData(complaintData);
    }

    //处理进度
    private void generateDealData(int p1) {
        tvDeal.setText(String.valueOf(p1));
        List<SliceValue> values = new ArrayList<SliceValue>();
        // Two slices are drawn, done p1 and the remaining 100 minus p1 in grey, so the ring reads
        // as progress out of 100. For example, 66 gives slices of 66 and 34.
        SliceValue sliceValue1 = new SliceValue(p1,ChartUtils.COLOR_BLUE);
        values.add(sliceValue1);
        SliceValue sliceValue2 = new SliceValue(100-p1, pcDeal.getResources().getColor(R.color.grey));
        values.add(sliceValue2);
        dealData = new PieChartData(values);
        dealData.setHasLabels(hasLabels);//不显示文字
        dealData.setHasCenterCircle(hasCenterCircle);//设置是否有中间圆弧
        dealData.setSlicesSpacing(0);//设置块之间的间隙
        pcDeal.setPieChartData(dealData);
    }

    /**
     * Toggles the clickable root layout found as R.id.layout.
     */
    public void show(){
        ll.setVisibility(View.VISIBLE);
    }
    public void hide(){
        ll.setVisibility(View.GONE);
    }
}

/*
 * Shows two monthly figures: handled events against total events in a circle-and-arc view, and a
 * pass rate as a two-slice pie chart. onActivityCreated sets the month label and starts two
 * DataHelper requests, each given a Message from mHandler. handleMessage dispatches on msg.what
 * and fills the views, or shows a failure toast when DataHelper.isOk rejects the message. The
 * inflated view is cached in a field, so the widget fields stay bound to the same views across
 * calls to onCreateView. show and hide only toggle the inner layout, so they need onCreateView to
 * have run first.
 */
package com.zenritro.hezz2.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Statistics;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.view.CircleAndArcView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.PieChartView;

public class QuestionDealFragment extends Fragment {

	private LinearLayout ll;

	private PieChartView pieChartView;
	private PieChartData pieChartData;
	private CircleAndArcView circleAndArcView;
	private TextView tvPercentCount;
	private TextView tvDealEvent;
	private TextView tvTotalEvent;
	private TextView tvRate;
	private TextView tvMonth;

	private boolean hasCenterCircle = true;
	private boolean hasCenterText1 = true;
	private boolean hasLabels = false;
	private View view;

	private long now;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * it reads the widget fields set in onCreateView.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DataHelper.LOWER_RIVER_EVENT:
				if (DataHelper.isOk(msg)) {
					// The counts arrive as strings and are shown unchanged, then parsed to get the
					// percentage. For example, 45 handled of 60 gives 75.0 and "75%". The int cast
					// truncates, so 2 of 3 (66.67) shows "66%".
					Statistics eventAll = (Statistics) msg.obj;
					if (eventAll != null) {
						tvTotalEvent.setText(eventAll.getTotalnum());
						tvDealEvent.setText(eventAll.getDealnum());
						float dealNum = Float.valueOf(eventAll.getDealnum());
						float totalNum = Float.valueOf(eventAll.getTotalnum());
						float rate = dealNum / totalNum * 100;
						tvPercentCount.setText((int) rate + "%");
						// invalidate is called after setData so the custom view redraws with the
						// new rate.
						circleAndArcView.setData(rate, 0);
						circleAndArcView.invalidate();
					}

				} else {
					Toast.makeText(getActivity(), "本月问题处理信息获取失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case DataHelper.LOWER_WATER_PASSRATE:
				if (DataHelper.isOk(msg)) {
					// The rate string is shown as is and also drives the pie chart, so it must
					// parse as a float on a 0 to 100 scale. For example, "92.5" gives slices of
					// 92.5 and 7.5.
					String rate = (String) msg.obj;
					tvRate.setText(rate);
					float a = Float.valueOf(rate);
					generateQualifiedData(a, 100 - a);
				} else {
					Toast.makeText(getActivity(), "本月问题处理信息获取失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once, so a later onCreateView returns the same view without
		// looking up the widgets again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_question_deal, container, false);
			pieChartView = (PieChartView) view.findViewById(R.id.pie_qualified);
			circleAndArcView = (CircleAndArcView) view.findViewById(R.id.pie_public);
			tvPercentCount = (TextView) view.findViewById(R.id.tv_percent_count);
			tvDealEvent = (TextView) view.findViewById(R.id.tv_event_completed);
			tvTotalEvent = (TextView) view.findViewById(R.id.tv_event_all);
			tvRate = (TextView) view.findViewById(R.id.tv_rate);
			tvMonth = (TextView) view.findViewById(R.id.tv_month);
			ll = (LinearLayout) view.findViewById(R.id.layout);
			// The empty listener still makes the layout clickable, so taps on it are consumed and
			// do not reach views underneath.
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The current time in milliseconds is kept and later sent as a string with the pass-rate
		// request.
		now = AppTimeHelper.get().nowInMillis();
		Calendar cal = Calendar.getInstance();
		cal.setTime(AppTimeHelper.get().now());
		// The label names the previous month. Calendar.add rolls over the year, so a date in
		// January gives "12".
		cal.add(Calendar.MONTH, -1);// 月份减1
		Date d = cal.getTime();

		String mm = DateUtil.formatDate(d, "MM");
		tvMonth.setText(mm + "月河道达标率");
		DataHelper.getCurrentMonthEventDeal(mHandler.obtainMessage(), "0");
		DataHelper.getLastMonthStandardRate(mHandler.obtainMessage(), now + "");
	}

	/**
	 * 合格率饼图
	 */
	private void generateQualifiedData(float qualified, float unqualified) {
		// The first slice holds the qualified share in the library's blue and the second holds the
		// rest in the app's grey. Their sizes only matter relative to each other.
		List<SliceValue> values = new ArrayList<SliceValue>();

		SliceValue sliceValue = new SliceValue(qualified, ChartUtils.COLOR_BLUE);
		values.add(sliceValue);

		int color = pieChartView.getResources().getColor(R.color.grey);

		sliceValue = new SliceValue(unqualified, color);
		values.add(sliceValue);

		pieChartData = new PieChartData(values);
		pieChartData.setHasLabels(hasLabels);
		pieChartData.setHasCenterCircle(hasCenterCircle);

		// Zero spacing draws the two slices with no gap between them.
		pieChartData.setSlicesSpacing(0);

		pieChartView.setPieChartData(pieChartData);
	}

	/**
	 * Only the inner layout's visibility changes; the fragment itself stays attached.
	 */
	public void show() {
		ll.setVisibility(View.VISIBLE);
	}

	public void hide() {
		ll.setVisibility(View.GONE);
	}
}

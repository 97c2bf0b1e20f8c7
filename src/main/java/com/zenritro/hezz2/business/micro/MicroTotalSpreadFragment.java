/*
 * Shows the spread figures for the current region: a total count, a percentage that is either 0 or
 * 100, and a list of the region's children. onCreateView asks DataHelper for region info with a
 * message from mHandler. The handler refills the list and rebuilds the text and adapter. A
 * receiver for "microWhere_change" repeats the same request, so the view follows changes to
 * BaseConstant.regionid. Unlike the schedule fragment, no waiting dialog is shown.
 */
package com.zenritro.hezz2.business.micro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.TotalSpreadAdapter;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.entity.MicroRegionInfo;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.view.ListViewNoScroll;

import java.util.ArrayList;
import java.util.List;

public class MicroTotalSpreadFragment extends Fragment {
    private View view;
    private ScrollView mScrollView;
    private LinearLayout.LayoutParams mLinearParams;
    private ListViewNoScroll lv;
    private TextView tvCount;
    private TextView tvPercent;

    private List<MicroRegionInfo> list;
    private TotalSpreadAdapter adapter;
    private MicroRegionInfo micro;
    private RegionChangeBroadcastReceiver regionChangeBroadcastReceiver;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_micro_popupspread, null);
            mScrollView = (ScrollView) view.findViewById(R.id.scrollview);
            lv = (ListViewNoScroll) view.findViewById(R.id.lv_micropopup);
            tvCount = (TextView) view.findViewById(R.id.tv_micro_count);
            tvPercent = (TextView) view.findViewById(R.id.tv_micro_percent);
            // The list is created only together with the view, so the same instance survives later
            // onCreateView calls.
            list = new ArrayList<>();

        }
        // Re-read on every onCreateView; the cast requires the scroll view's parent to be a
        // LinearLayout.
        mLinearParams = (LinearLayout.LayoutParams) mScrollView.getLayoutParams();
        // The regionid is sent as a number when it is a non-empty string of digits, otherwise as
        // -1; for example, "" gives -1 and "37" gives 37.
        DataHelper.getMicroRegionInfo(mHandler.obtainMessage(),
                BaseConstant.regionid.length() > 0 && TextUtils.isDigitsOnly(BaseConstant.regionid)
                        ? Long.parseLong(BaseConstant.regionid) : -1);
        if (regionChangeBroadcastReceiver == null) {
            regionChangeBroadcastReceiver = new RegionChangeBroadcastReceiver();
            getActivity().registerReceiver(regionChangeBroadcastReceiver, new IntentFilter("microWhere_change"));
        }

        return view;
    }

    /**
     * Created without a Looper, the Handler runs handleMessage on the thread that constructed the
     * fragment.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg1) {
            super.handleMessage(msg1);
            // Failed responses and other message types leave the list and views unchanged.
            if (msg1.what == DataHelper.MICRO_REGION_INFO && DataHelper.isOk(msg1)) {
                list.clear();
                micro = (MicroRegionInfo) msg1.obj;
                if (micro != null) {
                    list.addAll(micro.getChildren());
                }

                if (list.size() <= 0) {
                    Toast.makeText(getContext(), R.string.no_data, Toast.LENGTH_SHORT).show();
                }
                // With a null result the list stays empty and the previous text views are kept.
                if (micro != null) {
                    initData();
                }
                // The adapter stays null until a non-null result has reached initData.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // For example, 15 children set the scroll view's height to 600 pixels, and 14
                // leave it unchanged.
                if (list.size() >= 15) {
                    mLinearParams.height = 600;
                }
            }
        }
    };

    private void initData() {
        tvCount.setText(micro.getSum() + "");
        // The percentage depends only on whether the sum is zero: 0 gives "0", and any other value
        // gives "100".
        if (micro.getSum() == 0) {
            tvPercent.setText("0");
        } else {
            tvPercent.setText("100");
        }
        // A new adapter is built on each response and receives both the shared list and the region
        // total.
        adapter = new TotalSpreadAdapter(getContext(), list, micro.getSum());
        lv.setAdapter(adapter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes the registration made in onCreateView on the same activity.
        getActivity().unregisterReceiver(regionChangeBroadcastReceiver);
    }

    class RegionChangeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("microWhere_change")) { //过滤器
                // Uses the same regionid-to-number rule as onCreateView, read at the time the
                // broadcast arrives.
                DataHelper.getMicroRegionInfo(mHandler.obtainMessage(),
                        BaseConstant.regionid.length() > 0 && TextUtils.isDigitsOnly(BaseConstant.regionid)
                                ? Long.parseLong(BaseConstant.regionid) : -1);

            }
        }
    }
}

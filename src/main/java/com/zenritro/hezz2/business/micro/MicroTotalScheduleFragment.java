/*
 * Shows the schedule figures for the current region: total count, new count, percentage, and a
 * list of the region's children. onCreateView shows a waiting dialog and asks DataHelper for
 * region info, passing a message from mHandler. The handler closes the dialog, refills the shared
 * list from the result's children, and rebuilds the text views and adapter. A receiver for
 * "microWhere_change" broadcasts repeats the request, so the figures follow BaseConstant.regionid
 * without recreating the fragment.
 */
package com.zenritro.hezz2.business.micro;

import android.app.Dialog;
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
import com.zenritro.hezz2.adapter.TotalScheduleAdapter;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.entity.MicroRegionInfo;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.view.ListViewNoScroll;

import java.util.ArrayList;
import java.util.List;

public class MicroTotalScheduleFragment extends Fragment {
    private View view;
    private ScrollView mScrollView;
    private LinearLayout.LayoutParams mLinearParams;
    private ListViewNoScroll mLv;
    private TextView mTvOldCount;
    private TextView mTvNewCount;
    private TextView mTvPercent;

    private Dialog waitingDialog;
    private List<MicroRegionInfo> list;
    private TotalScheduleAdapter adapter;
    private MicroRegionInfo micro;
    private RegionChangeBroadcastReceiver regionChangeBroadcastReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_micro_popupschedule, null);
            mScrollView = (ScrollView) view.findViewById(R.id.scrollview);
            mLv = (ListViewNoScroll) view.findViewById(R.id.lv_micropopup);
            mTvOldCount = (TextView) view.findViewById(R.id.tv_micro_oldcount);
            mTvNewCount = (TextView) view.findViewById(R.id.tv_micro_newcount);
            mTvPercent = (TextView) view.findViewById(R.id.tv_micro_percent);
        }
        // This runs on every onCreateView, not just on first inflation; the cast requires the
        // scroll view's parent to be a LinearLayout.
        mLinearParams = (LinearLayout.LayoutParams) mScrollView.getLayoutParams();
        // A new list is created on each onCreateView, and the adapter built later in initData is
        // bound to whichever list is current.
        list = new ArrayList<>();
        // Only the initial load shows the dialog; refreshes from the receiver do not open it.
        showWaitingDialog("正在加载数据,请稍候...");
        // An empty or non-numeric regionid is sent as -1, as the spread fragment does.
        requestRegionInfo();
        if (regionChangeBroadcastReceiver == null) {
            regionChangeBroadcastReceiver = new RegionChangeBroadcastReceiver();
            // The receiver is registered once per fragment instance and unregistered in onDestroy.
            getActivity().registerReceiver(regionChangeBroadcastReceiver, new IntentFilter("microWhere_change"));
        }
        return view;
    }


    /**
     * A Handler built without a Looper binds to the thread that constructs the fragment, so
     * handleMessage runs there, normally the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg1) {
            super.handleMessage(msg1);
            // The dialog is dismissed before the result is checked, so failed or unrelated
            // messages also clear it.
            hideWaitingDialog();
            // Other message types and failed responses leave the list and views as they were.
            if (msg1.what == DataHelper.MICRO_REGION_INFO && DataHelper.isOk(msg1)) {
                list.clear();
                micro = (MicroRegionInfo) msg1.obj;
                if (micro != null) {
                    list.addAll(micro.getChildren());
                }

                // The toast also appears when micro is null, and then the return below skips
                // initData.
                if (list.size() <= 0) {
                    Toast.makeText(getContext(), R.string.no_data, Toast.LENGTH_SHORT).show();
                }
                if (micro == null) {
                    return;
                }
                // initData replaces the adapter on every response, so the notify below goes to the
                // new adapter.
                initData();
                adapter.notifyDataSetChanged();
                // For example, 20 children set the height to 600 pixels, while 14 children leave
                // it unchanged.
                if (list.size() >= 15) {
                    mLinearParams.height = 600;
                }
            }
        }
    };

    private void initData() {
        mTvOldCount.setText(micro.getSum() + "");
        mTvNewCount.setText(micro.getYjm() + "");
        // When yjm is 0, "0" is shown instead of the progress value.
        if (micro.getYjm() == 0) {
            mTvPercent.setText("0");
        } else {
            mTvPercent.setText(micro.getProgress());
        }
        // The adapter is given the same list instance the handler refills.
        adapter = new TotalScheduleAdapter(getContext(), list);
        mLv.setAdapter(adapter);

    }

    private void showWaitingDialog(String message) {
        // The dialog is built once, so later calls reuse it with the message text from the first
        // call.
        if (waitingDialog == null) {
            waitingDialog = Dialogs.createProgressDialog(this.getContext(), message);
        }
        if (!waitingDialog.isShowing()) {
            waitingDialog.show();
        }
    }

    private void hideWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    private void requestRegionInfo() {
        // The length test is needed because isDigitsOnly treats an empty string as digits. For
        // example, "1024" is sent as 1024.
        DataHelper.getMicroRegionInfo(mHandler.obtainMessage(),
                BaseConstant.regionid.length() > 0 && TextUtils.isDigitsOnly(BaseConstant.regionid)
                        ? Long.parseLong(BaseConstant.regionid) : -1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes the registration made in onCreateView on the same activity.
        getActivity().unregisterReceiver(regionChangeBroadcastReceiver);
    }

    /**
     * It is an inner class so it can call requestRegionInfo on the fragment that owns it.
     */
    class RegionChangeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("microWhere_change")) { //过滤器
                // The refresh reads BaseConstant.regionid at the time the broadcast arrives.
                requestRegionInfo();

            }
        }
    }

}

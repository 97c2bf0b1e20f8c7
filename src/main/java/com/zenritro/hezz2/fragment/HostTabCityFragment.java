/*
 * Builds the city tab of the host screen: a highlighted summary of river and chairman counts, a
 * list of at most ten river documents and a list of city projects. onActivityCreated fires three
 * DataHelper requests, each with a message from mHandler. The handler tells the replies apart by
 * msg.what and fills tvContent or one of the two lists behind the adapters created in
 * onCreateView. Those lists are shared with the adapters, so the handler changes them in place and
 * then calls notifyDataSetChanged. The more icon opens ReachDocActivity, and show and hide toggle
 * the outer frame.
 */
package com.zenritro.hezz2.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.HostTabCityProjectAdapter;
import com.zenritro.hezz2.adapter.HostTabCityReachAdapter;
import com.zenritro.hezz2.business.river.ReachDocActivity;
import com.zenritro.hezz2.entity.CityProjectInfo;
import com.zenritro.hezz2.entity.RiverChairmanInfo;
import com.zenritro.hezz2.entity.RiverDocInfo;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HostTabCityFragment extends Fragment {

    private ImageView ivMore;
    private ListView lvProjects;
    private ListView lvRivers;
    private TextView tvContent;
    private FrameLayout fl;
    private View view;
    private HostTabCityReachAdapter reachAdapter;
    private HostTabCityProjectAdapter projectAdapter;
    /**
     * Backing list shared with reachAdapter, so it is cleared and refilled in place rather than
     * replaced; a new list would not reach the adapter.
     */
    private List<RiverDocInfo> docInfos;
    private List<CityProjectInfo> projectInfos;
    private RiverChairmanInfo riverChairmanInfo;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DataHelper.GET_RIVERCHAIRMAN_INFO:
                    if (DataHelper.isOk(msg)) {
                        riverChairmanInfo = (RiverChairmanInfo) msg.obj;
                        // Each segment wraps one number in fixed text, so the highlighted range
                        // can be counted from both ends whatever the number's length.
                        SpannableString ss1 = new SpannableString("辖区共有" + riverChairmanInfo.getRiverNum() + "条河，");
                        SpannableString ss2 = new SpannableString("河长" + riverChairmanInfo.getChairmanNum() + "名，");
                        SpannableString ss3 = new SpannableString("其中区级" + riverChairmanInfo.getCountyChairmanNum() + "个，");
                        SpannableString ss4 = new SpannableString("镇级" + riverChairmanInfo.getTownChairmanNum() + "个。");

                        // Separate span objects keep all four highlights once the strings are
                        // appended into one builder, where a single shared span would mark only
                        // one range.
                        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#0088FB"));
                        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#0088FB"));
                        ForegroundColorSpan span3 = new ForegroundColorSpan(Color.parseColor("#0088FB"));
                        ForegroundColorSpan span4 = new ForegroundColorSpan(Color.parseColor("#0088FB"));

                        // Example: with 12 rivers ss1 is 辖区共有12条河， and the span runs from index 4
                        // to length minus 3, covering just 12. The offsets on the next three lines
                        // match their own prefix and suffix lengths in the same way.
                        ss1.setSpan(span1, 4, ss1.length() - 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        ss2.setSpan(span2, 2, ss2.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        ss3.setSpan(span3, 4, ss3.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        ss4.setSpan(span4, 2, ss4.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        SpannableStringBuilder ss = new SpannableStringBuilder();
                        ss.append(ss1).append(ss2).append(ss3).append(ss4);

                        tvContent.setText(ss);
                    } else {
                        tvContent.setText("河道信息获取失败");
                    }
                    break;
                case DataHelper.GET_RIVERDOC_INFO:
                    if (DataHelper.isOk(msg)) {
                        // The list is cleared before the size check, so an empty or null reply
                        // empties the list view.
                        docInfos.clear();
                        ArrayList<RiverDocInfo> list = (ArrayList<RiverDocInfo>) msg.obj;
                        if (list != null && list.size() > 0) {
                            // At most ten documents are kept: a reply of 15 adds indexes 0 to 9
                            // and drops the rest.
                            if (list.size() <= 10) {
                                docInfos.addAll((ArrayList<RiverDocInfo>) msg.obj);
                            } else {
                                for (int i = 0; i < 10; i++) {
                                    docInfos.add(list.get(i));
                                }
                            }
                        }
                        reachAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(getActivity(), "河道文档信息获取失败");
                    }
                    break;
                case DataHelper.GET_CITY_PROJECT_INFO:
                    if (DataHelper.isOk(msg)) {
                        // Unlike the document list, every project in the reply is shown, and an
                        // empty reply still clears the old ones.
                        projectInfos.clear();
                        ArrayList<CityProjectInfo> undoneList = (ArrayList<CityProjectInfo>) msg.obj;
                        if (undoneList != null && undoneList.size() > 0) {
                            projectInfos.addAll((ArrayList<CityProjectInfo>) msg.obj);
                        }
                        projectAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(getActivity(), "项目信息获取失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_more:
                    Intent intent = new Intent(getActivity(), ReachDocActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built once: later calls return the same view, lists and adapters, so data already loaded
        // stays on screen.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_host_tab_city, null);
            ivMore = (ImageView) view.findViewById(R.id.iv_more);
            ivMore.setOnClickListener(onClickListener);
            lvProjects = (ListView) view.findViewById(R.id.lv_project);
            lvRivers = (ListView) view.findViewById(R.id.lv_water);
            tvContent = (TextView) view.findViewById(R.id.tv_reachInfo);
            fl = (FrameLayout) view.findViewById(R.id.layout);

            docInfos = new ArrayList<>();
            reachAdapter = new HostTabCityReachAdapter(getActivity(), docInfos);
            lvRivers.setAdapter(reachAdapter);

            projectInfos = new ArrayList<>();
            projectAdapter = new HostTabCityProjectAdapter(getActivity(), projectInfos);
            lvProjects.setAdapter(projectAdapter);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each case in handleMessage updates only its own widget, so the three replies do not
        // depend on one another.
        DataHelper.getReachChairmanInfo(mHandler.obtainMessage());

        DataHelper.getRiverDocInfo(mHandler.obtainMessage());

        DataHelper.getCityProjectInfo(mHandler.obtainMessage());
    }

    /**
     * show and hide need onCreateView to have run, since fl is assigned there.
     */
    public void show() {
        fl.setVisibility(View.VISIBLE);
    }

    public void hide() {
        fl.setVisibility(View.GONE);
    }

}

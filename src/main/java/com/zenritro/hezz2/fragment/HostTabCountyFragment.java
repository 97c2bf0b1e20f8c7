/*
 * Shows the county-level river chief summary: two text summaries, plus three lists for patrol,
 * water quality and project management. onActivityCreated creates the three lists, shows a
 * progress dialog and sends five DataHelper requests, each carrying a Message from the same
 * handler. The handler tells the replies apart by msg.what. It writes highlighted text into the
 * two summary views, or appends at most ten items to a list and notifies that list's adapter. When
 * a reply holds more than ten items, the matching "more" icon is shown, and tapping it opens
 * ListAllActivity with a flag naming the category.
 */
package com.zenritro.hezz2.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.HostTabElectronicAdapter;
import com.zenritro.hezz2.adapter.HostTabProjectMangerAdapter;
import com.zenritro.hezz2.adapter.HostTabWaterMangerAdapter;
import com.zenritro.hezz2.business.more.ListAllActivity;
import com.zenritro.hezz2.entity.Electronic;
import com.zenritro.hezz2.entity.EventHandSituation;
import com.zenritro.hezz2.entity.ProjectForCounty;
import com.zenritro.hezz2.entity.ReachQuality;
import com.zenritro.hezz2.entity.RiverChairmanInfo;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.ToastUtils;

import java.util.ArrayList;

/**
 * 附近河长之区县级河长
 */
public class HostTabCountyFragment extends Fragment implements View.OnClickListener{
    /**
     * Inflated once and kept, so onCreateView returns the same view and its listeners if the
     * fragment's view is created again.
     */
    private View view;
    private SharedPreferences mData;

    private TextView mTvReachInfo;
    private TextView mTvEventInfo;
    private ListView mLvPatrol;
    private ListView mLvWater;
    private ListView mLvProject;
    private ImageView mIvMorePatrol;
    private ImageView mIvMoreWater;
    private ImageView mIvMoreProject;

    private ArrayList<Electronic> mElectronicArrayListTen;//河道管理 最后取前10条
    private ArrayList<ReachQuality> mReachQualityArrayListTen;//水质管理  最后取前10条
    private ArrayList<ProjectForCounty> mProjectForCountyArrayListTen;//工程管理  最后取前10条

    private HostTabElectronicAdapter mHostTabElectronicAdapter;
    private HostTabWaterMangerAdapter mHostTabWaterMangerAdapter;
    private HostTabProjectMangerAdapter mHostTabProjectMangerAdapter;

    /**
     * Created lazily by showDialog and set back to null by hideDialog, so the next showDialog
     * builds a new dialog.
     */
    private Dialog mDialog;

    /*
      40051:查询区县级巡河管理接口
      40052:河长信息接口
      40053:获取问题管理接口
      40056:查询区县级水质管理接口
      40057:查询区县级工程管理接口
     */
    private Handler mHandler = new Handler() {
        // Runs on the thread that owns this Handler. Each case acts only when DataHelper.isOk
        // accepts the message, and casts msg.obj to the type that request returns.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any reply, successful or not, dismisses the dialog and clears it, so the first reply
            // to arrive hides the progress dialog and later calls do nothing.
            hideDialog();
            switch (msg.what) {

                case DataHelper.GET_ELECTROINC_INFO:
                    if (DataHelper.isOk(msg)) {
                        ArrayList<Electronic> datas = (ArrayList<Electronic>) msg.obj;
                        // A null or empty result shows a toast, but the adapter is still notified
                        // below.
                        if (datas != null && datas.size() > 0) {
                            int num = datas.size();
                            // Caps the list at ten rows. With 25 items, the first 10 are copied
                            // and the "more" icon is made visible. With exactly 10, all are copied
                            // and the icon's visibility is left as the layout set it.
                            if(num<=10){
                                mElectronicArrayListTen.addAll(datas);
                            }else {
                                mIvMorePatrol.setVisibility(View.VISIBLE);
                                for (int i = 0; i < 10; i++) {
                                    mElectronicArrayListTen.add(datas.get(i));
                                }
                            }
                        } else {
                            ToastUtils.show(getActivity(), "暂无巡河管理数据");
                        }

                        // The list is only appended to and never cleared, so a second reply of
                        // this kind would add further rows after the first ones.
                        mHostTabElectronicAdapter.notifyDataSetChanged();
                    }
                    break;
                case DataHelper.GET_RIVERCHAIRMAN_INFO:
                    if (DataHelper.isOk(msg)) {
                        RiverChairmanInfo info = (RiverChairmanInfo) msg.obj;
                        if(info!=null){
                            SpannableString spannableString1 = new SpannableString("辖区共有"+ info.getReachNum() +"条河；");
                            SpannableString spannableString2 = new SpannableString("河长"+ info.getChairmanNum() +"名:");
                            SpannableString spannableString3 = new SpannableString("其中区级"+ info.getCountyChairmanNum()+"名，");
                            SpannableString spannableString4 = new SpannableString("镇级"+ info.getTownChairmanNum()+"名，");
                            SpannableString spannableString5 = new SpannableString("村级"+ info.getVillageChairmanNum()+"名。");

                            ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#0088FB"));
                            ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#0088FB"));
                            ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(Color.parseColor("#0088FB"));
                            ForegroundColorSpan foregroundColorSpan4 = new ForegroundColorSpan(Color.parseColor("#0088FB"));
                            ForegroundColorSpan foregroundColorSpan5 = new ForegroundColorSpan(Color.parseColor("#0088FB"));
                            // The prefix "辖区共有" is 4 characters and the suffix "条河；" is 3. With a
                            // reach count of 12, the string "辖区共有12条河；" has length 9, so the span
                            // covers offsets 4 to 6, which is exactly "12".
                            spannableString1.setSpan(foregroundColorSpan1,4, spannableString1.length() - 3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The offsets 2 and length-2 match the 2-character "河长" prefix and the
                            // 2-character "名:" suffix. The spans below follow the same rule: the
                            // start is the prefix length and the end subtracts the suffix length.
                            spannableString2.setSpan(foregroundColorSpan2,2, spannableString2.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString3.setSpan(foregroundColorSpan3,4, spannableString3.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString4.setSpan(foregroundColorSpan4,2, spannableString4.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString5.setSpan(foregroundColorSpan5,2, spannableString5.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // Appending keeps each part's span, so every count in the joined
                            // sentence stays colored.
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                            spannableStringBuilder.append(spannableString1).append(spannableString2).append(spannableString3).append(spannableString4).append(spannableString5);

                            mTvReachInfo.setText(spannableStringBuilder);
                        }

                    }
                    break;
                case DataHelper.GET_EVENTHANDSITUATION_INFO:
                    // Unlike the other cases, a failed reply here shows a toast that includes
                    // msg.obj.
                    if (DataHelper.isOk(msg)) {
                        EventHandSituation info = (EventHandSituation) msg.obj;
                        if(info!=null){
                            mTvEventInfo.setText("截止今日区域内未处理问题共" + info.getUnDealNum() + "件，问题处理完成率"+ info.getDealPercent() +"%；本月总问题"+info.getThisMonthNum()+"件。");
                            SpannableString spannableString1 = new SpannableString("截止今日区域内未处理问题共"+ info.getUnDealNum() +"件，");
                            SpannableString spannableString2 = new SpannableString("问题处理完成率"+ info.getDealPercent()+"%；");
                            SpannableString spannableString3 = new SpannableString("本月总问题"+ info.getThisMonthNum()+"件。");

                            ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#0088FB"));
                            ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#0088FB"));
                            ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(Color.parseColor("#0088FB"));
                            // "截止今日区域内未处理问题共" is 13 characters and "件，" is 2, so only the
                            // unhandled count is colored. The next two spans use prefixes of 7
                            // ("问题处理完成率") and 5 ("本月总问题") characters, each with a 2-character
                            // suffix.
                            spannableString1.setSpan(foregroundColorSpan1,13, spannableString1.length() - 2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString2.setSpan(foregroundColorSpan2,7, spannableString2.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString3.setSpan(foregroundColorSpan3,5, spannableString3.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                            spannableStringBuilder.append(spannableString1).append(spannableString2).append(spannableString3);

                            // Replaces the plain text set just above with the version that carries
                            // the colored spans.
                            mTvEventInfo.setText(spannableStringBuilder);

                        }
                    } else {
                        ToastUtils.show(getActivity(), "获取问题管理接口:" + msg.obj);
                    }
                    break;

                case DataHelper.GET_REACHQUALITY_INFO:
                    if (DataHelper.isOk(msg)) {
                        ArrayList<ReachQuality> datas = (ArrayList<ReachQuality>) msg.obj;
                        if (datas != null && datas.size() > 0) {
                            int num = datas.size();
                            // Same ten-item cap as the patrol list, but it drives the
                            // water-quality "more" icon.
                            if(num<=10){
                                mReachQualityArrayListTen.addAll(datas);
                            }else {
                                mIvMoreWater.setVisibility(View.VISIBLE);
                                for (int i = 0; i < 10; i++) {
                                    mReachQualityArrayListTen.add(datas.get(i));
                                }
                            }

                        } else {
                            ToastUtils.show(getActivity(), "暂无水质管理数据");
                        }

                        mHostTabWaterMangerAdapter.notifyDataSetChanged();

                    }
                    break;
                case DataHelper.GET_PROJECTFORCOUNTY_INFO:
                    if (DataHelper.isOk(msg)) {
                        ArrayList<ProjectForCounty> datas = (ArrayList<ProjectForCounty>) msg.obj;
                        if (datas != null && datas.size() > 0) {
                            int num = datas.size();
                            // Same ten-item cap again, driving the project "more" icon.
                            if(num<=10){
                                mProjectForCountyArrayListTen.addAll(datas);
                            }else {
                                mIvMoreProject.setVisibility(View.VISIBLE);
                                for (int i = 0; i < 10; i++) {
                                    mProjectForCountyArrayListTen.add(datas.get(i));
                                }
                            }
                        } else {
                            ToastUtils.show(getActivity(), "暂无项目管理数据");
                        }

                        mHostTabProjectMangerAdapter.notifyDataSetChanged();

                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up only on the first inflation, and the three "more" icons send their
        // clicks to onClick.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_host_tab_county, null);

            mData = getActivity().getSharedPreferences("user_data", Context.MODE_PRIVATE);

            mTvReachInfo = (TextView) view.findViewById(R.id.tv_reachInfo);
            mTvEventInfo = (TextView) view.findViewById(R.id.tv_eventInfo);
            mLvPatrol = (ListView) view.findViewById(R.id.lv_patrol);
            mLvWater = (ListView) view.findViewById(R.id.lv_water);
            mLvProject = (ListView) view.findViewById(R.id.lv_project);
            mIvMorePatrol = (ImageView) view.findViewById(R.id.iv_more_patrol);
            mIvMorePatrol.setOnClickListener(this);
            mIvMoreWater = (ImageView) view.findViewById(R.id.iv_more_water);
            mIvMoreWater.setOnClickListener(this);
            mIvMoreProject = (ImageView) view.findViewById(R.id.iv_more_project);
            mIvMoreProject.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same list objects are handed to the adapters below and later filled by the handler,
        // so they must exist before any adapter is built.
        mElectronicArrayListTen = new ArrayList<>();
        mReachQualityArrayListTen = new ArrayList<>();
        mProjectForCountyArrayListTen = new ArrayList<>();

        // The dialog is shown before the first request, so an early reply can dismiss it.
        showDialog();
        // Each request gets its own Message obtained from mHandler, so every reply is routed back
        // to handleMessage.
        DataHelper.getReachChairmanInfo(mHandler.obtainMessage());//获取河长信息接口
        DataHelper.getEventHandSituationInfo(mHandler.obtainMessage());//获取问题管理接口
        // The patrol request is limited to the current month, formatted as year-month from the
        // app's clock.
        String month = DateUtil.formatDate(AppTimeHelper.get().nowInMillis(), "yyyy-MM");
        DataHelper.getElectronicInfoList(mHandler.obtainMessage(), month);//查询区县级巡河管理接口
        mHostTabElectronicAdapter = new HostTabElectronicAdapter(getActivity(), mElectronicArrayListTen);
        mLvPatrol.setAdapter(mHostTabElectronicAdapter);

        DataHelper.getReachQualityInfo(mHandler.obtainMessage());//查询区县级水质管理接口
        mHostTabWaterMangerAdapter = new HostTabWaterMangerAdapter(getActivity(),mReachQualityArrayListTen);
        mLvWater.setAdapter(mHostTabWaterMangerAdapter);

        DataHelper.getProjectForCountyInfo(mHandler.obtainMessage());//查询区县级工程管理接口
        mHostTabProjectMangerAdapter = new HostTabProjectMangerAdapter(getActivity(), mProjectForCountyArrayListTen);
        mLvProject.setAdapter(mHostTabProjectMangerAdapter);

    }

    /**
     * The flag tells ListAllActivity which full list to show: 1 for patrol, 2 for water quality, 3
     * for projects. Only the three icons register this listener.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(),ListAllActivity.class);
        switch (v.getId()){
            case R.id.iv_more_patrol:
                intent.putExtra("__flag__",1);
                break;
            case R.id.iv_more_water:
                intent.putExtra("__flag__",2);
                break;
            case R.id.iv_more_project:
                intent.putExtra("__flag__",3);
                break;
        }
        startActivity(intent);
    }

    /**
     * Reuses the existing dialog if one is already set, otherwise creates a new progress dialog.
     */
    private void showDialog() {
        if (mDialog == null) {
            mDialog = Dialogs.createProgressDialog(getActivity(),R.string.dialog_parts_title);
        }
        mDialog.show();
    }

    /**
     * Dismisses only a dialog that is currently showing. Clearing the reference means later
     * replies skip it.
     */
    private void hideDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}

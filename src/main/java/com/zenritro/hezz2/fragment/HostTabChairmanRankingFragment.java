/*
 * Shows the user's river-chairman rankings as one line of text, and the more icon opens
 * ChairmanRankingActivity. After the activity is created, it passes DataHelper a message obtained
 * from mHandler. When a GET_CHAIRMAN_RANKING_INFO reply arrives, the handler joins whichever rank
 * levels are present into a single string for tvInfo. The root view is cached, so repeated
 * onCreateView calls return the same views and listener.
 */
package com.zenritro.hezz2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.ranking.ChairmanRankingActivity;
import com.zenritro.hezz2.entity.RankInfo;
import com.zenritro.hezz2.util.DataHelper;

public class HostTabChairmanRankingFragment extends Fragment implements View.OnClickListener {

    private View view;
    private TextView tvInfo;
    private ImageView ivMore;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DataHelper.GET_CHAIRMAN_RANKING_INFO:
                    // A failed reply or a null RankInfo leaves tvInfo's current text unchanged,
                    // with no error shown.
                    if (DataHelper.isOk(msg)) {
                        RankInfo rankInfo = (RankInfo) msg.obj;
                        if (rankInfo != null) {
                            // Example: city rank 3, county empty, town 5, village empty gives
                            // 市级排名3;镇级排名5;. Only an empty city rank adds the no-ranking notice,
                            // and any lower levels present are still appended after it.
                            String info = "";
                            if (!TextUtils.isEmpty(rankInfo.getCityRank())) {
                                info += "市级排名" + rankInfo.getCityRank() + ";";
                            } else {
                                info += "暂无排名信息；";
                            }
                            if (!TextUtils.isEmpty(rankInfo.getCountyRank())) {
                                info += "区级排名" + rankInfo.getCountyRank() + ";";
                            }
                            if (!TextUtils.isEmpty(rankInfo.getTownRank())) {
                                info += "镇级排名" + rankInfo.getTownRank() + ";";
                            }
                            if (!TextUtils.isEmpty(rankInfo.getVillageRank())) {
                                info += "村级排名" + rankInfo.getVillageRank() + ";";
                            }
                            tvInfo.setText(info);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // With attachToRoot false the container's layout params are applied while the fragment
            // manager does the attaching.
            view = inflater.inflate(R.layout.fragment_chairman_ranking, container, false);
            tvInfo = (TextView) view.findViewById(R.id.tv_ranking_info);
            ivMore = (ImageView) view.findViewById(R.id.iv_more);
            ivMore.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The reply returns through mHandler, whose handler writes to tvInfo, so this call must
        // come after onCreateView.
        DataHelper.getChairmanRankingInfo(mHandler.obtainMessage());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                Intent intent = new Intent(getActivity(), ChairmanRankingActivity.class);
                startActivity(intent);
                break;
        }
    }
}

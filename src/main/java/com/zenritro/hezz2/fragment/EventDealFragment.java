/*
 * Shows a summary of problem-handling counts. Once the activity exists, it asks DataHelper for the
 * statistics and passes a message obtained from its own handler. The handler later unpacks the
 * reply into four counts for EventDealView and a total label. The inflated view is kept in a
 * field, so later onCreateView calls reuse it instead of inflating again. Clicking the layout
 * opens EventTodoActivity, and show and hide toggle that layout; both need onCreateView to have
 * run first.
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
import com.zenritro.hezz2.business.event.EventTodoActivity;
import com.zenritro.hezz2.entity.Statistics;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.view.EventDealView;

public class EventDealFragment extends Fragment{

    private EventDealView eventDealView;
    private TextView tv_number;
    private View view;
    private LinearLayout ll;
    private int event1 = 0;//已处理
    private int event2 = 0;//待处理
    private int event3 = 0;//总数减去已处理和无效
    private int event4 = 0;//无效
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case DataHelper.EVENT_DEAL_STATUTION:
                    // A failed reply shows a toast and leaves the chart and label unchanged; a
                    // successful one needs every count string in Statistics to parse as an int.
                    if(DataHelper.isOk(msg)){
                        Statistics statistics = (Statistics) msg.obj;
                        if(statistics != null){
                            event1 = Integer.valueOf(statistics.getDealnum());
                            event2 = Integer.valueOf(statistics.getUndealnum());
                            event4 = Integer.valueOf(statistics.getInvalidnum());
                            // Example: total 10, dealt 4, invalid 1 gives 10 - 4 - 1 = 5, while
                            // the undealt count comes straight from the reply.
                            event3 = Integer.valueOf(statistics.getTotalnum()) - event1 - event4;
                            eventDealView.setData(event1, event2, event3, event4);
                            // invalidate makes EventDealView redraw with the counts just set.
                            eventDealView.invalidate();
                            tv_number.setText("总 " + statistics.getTotalnum() + "件");
                        }
                    }else{
                        Toast.makeText(getActivity(), "问题处理信息获取失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated without a parent, so layout params declared on the XML root are not
        // applied.
        if(view == null){
            view = inflater.inflate(R.layout.fragment_event_deal, null);
            eventDealView = (EventDealView) view.findViewById(R.id.view);
            tv_number = (TextView) view.findViewById(R.id.tv_number);
            ll = (LinearLayout) view.findViewById(R.id.layout);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), EventTodoActivity.class));
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The message's target is mHandler, so the reply is handled by handleMessage above, which
        // needs the views set up in onCreateView.
        DataHelper.getEventDealInfo(mHandler.obtainMessage(), "1495866215000");
    }

    public void show(){
        ll.setVisibility(View.VISIBLE);
    }

    public void hide(){
        ll.setVisibility(View.GONE);
    }
}

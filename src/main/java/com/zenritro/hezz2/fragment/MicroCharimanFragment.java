/*
 * Fetches three percentages and hands them to a MicroCharimanView for drawing. onActivityCreated
 * calls generateDefaultData, which requests the data with two fixed long arguments. mHandler then
 * passes a successful reply to the view and redraws it, or shows a toast on failure.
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
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.MicroChariman;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.view.MicroCharimanView;

public class MicroCharimanFragment extends Fragment{

    private MicroCharimanView circularArcView;
    /**
     * Inflated once and reused across onCreateView calls.
     */
    private View view;
    private LinearLayout ll;

    private int percent1 = 0;
    private int percent2 = 0;
    private int percent3 = 0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_microchariman, null);
            circularArcView= (MicroCharimanView) view.findViewById(R.id.view);
            ll = (LinearLayout) view.findViewById(R.id.layout);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        generateDefaultData();
    }



    private void generateDefaultData() {

        // The handler acts only on messages whose what is LOWER_WATER_PASSRATE.
        DataHelper.getMicroChairmanInfo(mHandler.obtainMessage(),1491766215L,1495866215L);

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
                case DataHelper.LOWER_WATER_PASSRATE: {
                    if (DataHelper.isOk(msg)) {

                        MicroChariman microChariman = (MicroChariman) msg.obj;
                        // The second argument to setData is percentThree and the third is
                        // percentTwo, following the order of these fields.
                        percent1 = microChariman.getPercentOne();
                        percent2 = microChariman.getPercentThree();
                        percent3 = microChariman.getPercentTwo();

                        circularArcView.setData(percent1, percent2, percent3);
                        // invalidate schedules a redraw with the new values.
                        circularArcView.invalidate();
                    } else {
                        Toast.makeText(getActivity(), "\u52a3V\u7c7b\u6cb3\u957f\u4fe1\u606f\u83b7\u53d6\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };
}

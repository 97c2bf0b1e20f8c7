/*
 * Shows a titled single-column wheel picker with OK and Cancel buttons and a header that absorbs
 * touches. The host fills it with initData, may set a title and a starting index, and registers an
 * OnSelectedListener. These setters use views bound in onCreateView, so they need the view to
 * exist first. OK reports the wheel's current index to the listener and then hides the fragment,
 * while Cancel only hides it. show and hide run fragment transactions with custom animations.
 */
package com.zenritro.hezz2.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenritro.hezz2.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 公用的选择控件
 */
public class CommonPickerFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout rlayoutHeader;
    private TextView tvTitle;
    private Button btnCancel;
    private Button btnOk;
    private WheelView wvCommon;
    private OnSelectedListener onSelectedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commonpicker, container, false);

        rlayoutHeader = (RelativeLayout) view.findViewById(R.id.rlayout_header);
        // Returning true consumes every touch on the header so it does not pass through to the
        // views beneath it.
        rlayoutHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        wvCommon = (WheelView) view.findViewById(R.id.wv_common);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void initData(String[] data) {
        // Wheel indices follow the order of data, so the index later passed to onSelected is a
        // position in this array.
        wvCommon.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), data));
    }

    /**
     * 设置标题
     */
    public void setTitle(int resource) {
        tvTitle.setText(resource);
    }

    public void setTitle(String text) {
        tvTitle.setText(text);
    }

    /**
     * 设置当前选择项位置
     */
    public void setPosition(int index) {
        // The index refers to the array given to initData.
        wvCommon.setCurrentItem(index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                hide();
                break;
            case R.id.btn_ok:
                // The listener is optional; with none registered, OK only hides the picker.
                if (onSelectedListener != null) {
                    onSelectedListener.onSelected(wvCommon.getCurrentItem());
                }
                hide();
                break;
        }
    }

    public void setOnSelectedListener(OnSelectedListener l) {
        onSelectedListener = l;
    }

    public void hide() {
        // Hiding keeps the fragment added, so its views and the wheel position are kept for the
        // next show.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_from_bottom).hide(this).commit();
    }

    public void show() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_from_bottom).show(this).commit();
    }

    /**
     * 选择结果的回调
     */
    public interface OnSelectedListener {
        /**
         * 根据回调参数判断当前选择项
         */
        void onSelected(int index);
    }

}

/*
 * Hosts two child fragments in the ll_container area and switches between them from a radio group.
 * The spread fragment is shown first, and radio changes replace the container content with the
 * spread or schedule fragment. Each child is created on first use and then reused. The root view
 * is kept in a field, so only the first onCreateView call inflates it and installs the default
 * child; hide and show change this fragment's own visibility through the parent's manager.
 */
package com.zenritro.hezz2.business.micro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.zenritro.hezz2.R;

public class MicroTotalFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    private View view;
    private MicroTotalScheduleFragment scheduleFragment;
    private MicroTotalSpreadFragment spreadFragment;
    private RadioGroup mRgp;

    public MicroTotalFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Later calls return the cached view untouched, so the child currently shown is not reset
        // to the spread fragment.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_micro_popup, container, false);
            mRgp = (RadioGroup) view.findViewById(R.id.rgp_daily);
            mRgp.setOnCheckedChangeListener(this);
            setDefaultFrament();

        }


        return view;
    }

    /**
     * 设置默认显示
     */
    private void setDefaultFrament() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Reusing one instance keeps the child's own cached view and data across switches.
        if (spreadFragment == null) {
            spreadFragment = new MicroTotalSpreadFragment();
        }
        // The default goes in without a back stack entry, so popping the child stack never removes
        // it.
        transaction.replace(R.id.ll_container, spreadFragment);
        transaction.commit();
    }


    public void hide() {
        // The commit is asynchronous, so the fragment is hidden or shown once the parent manager
        // runs the transaction.
        getFragmentManager().beginTransaction().hide(this).commit();

    }

    public void show() {
        getFragmentManager().beginTransaction().show(this).commit();

    }

    //fragment之间切换监听
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // A checked id matching neither case commits an empty transaction and changes nothing.
        switch (checkedId) {
            case R.id.radio_spread:
                if (spreadFragment == null) {
                    spreadFragment = new MicroTotalSpreadFragment();
                }
                transaction.replace(R.id.ll_container, spreadFragment);
                // Each switch is recorded on the child back stack, so popping it brings back the
                // child shown before.
                transaction.addToBackStack(null);
                break;
            case R.id.radio_schedule:
                if (scheduleFragment == null) {
                    scheduleFragment = new MicroTotalScheduleFragment();
                }
                transaction.replace(R.id.ll_container, scheduleFragment);
                transaction.addToBackStack(null);
                break;

        }

        transaction.commit();

    }


}

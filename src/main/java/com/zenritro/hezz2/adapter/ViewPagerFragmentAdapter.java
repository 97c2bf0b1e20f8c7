/*
 * Serves a fixed list of fragments as pager pages, with the page count equal to the list size. The
 * base class calls getItem only when the FragmentManager passed to super does not already hold a
 * fragment for that position.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> myViews;

    private Context myContext;

    public ViewPagerFragmentAdapter(FragmentManager pFragmentManager, Context pContext, List<Fragment> pViews) {
        super(pFragmentManager);
        myContext = pContext;

        myViews = pViews;
    }

    @Override
    public Fragment getItem(int position) {
        return myViews.get(position);
    }

    @Override
    public int getCount() {
        return myViews.size();
    }

}

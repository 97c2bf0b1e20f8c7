/*
 * Serves a fixed list of ready-made page views to a ViewPager: each page's view is added to the
 * pager when instantiated, removed when destroyed, and returned as its own key, so
 * isViewFromObject is a plain identity test.
 */
package com.zenritro.hezz2.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页面适配器
 * 
 *
 */
public class HomePagerAdapter extends PagerAdapter {

	private List<View> mList;
	
	public HomePagerAdapter(List<View> list) {
		mList = list;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager)container).removeView(mList.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(mList.get(position), 0);
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}

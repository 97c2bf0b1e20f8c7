/*
 * Pages through a fixed list of views: instantiateItem adds the view at the page index to the
 * pager and returns it, and destroyItem removes the view at that index.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> myViews;

    private Context myContext;

    public ViewPagerAdapter(Context pContext, List<View> pViews) {

        myContext = pContext;

        myViews = pViews;
    }

    @Override
    public int getCount() {

        return myViews.size();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {

        ((ViewPager) container).removeView(myViews.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {

        // A position at or beyond the list size falls back to index 1, so with 3 views a request
        // for page 3 adds view 1; this requires the list to hold at least two views.
        if (position >= myViews.size()) {
            position = 1;
        }
        ((ViewPager) container).addView(myViews.get(position));
        return myViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View container, Object object) {

        return container == object;
    }
}

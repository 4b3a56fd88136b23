/*
 * Pages a fixed list of image views for a ViewPager. Each page's key is its view itself: the view
 * is added to the pager when the page is created and removed when it is destroyed.
 */
package com.bradavio.rebate.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class GuidePagerAdapter extends PagerAdapter {

    private ArrayList<ImageView> views;

    public GuidePagerAdapter(ArrayList<ImageView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Correct only because instantiateItem returns the page's view itself as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The list is held by reference, and a view that already has a parent makes addView throw,
        // so each view may sit in only one pager at a time.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

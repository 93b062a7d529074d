/*
 * Feeds a ViewPager from a list of ready-made views: a page is added to the container when the
 * pager asks for it and removed when the pager drops it. The view itself serves as the key of its
 * page.
 */
package com.bridania.uu.fitness.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages a fixed list of views.
 */
public class SplashPageAdapter extends PagerAdapter {
    private final List<View> mPages;

    public SplashPageAdapter(List<View> pages) {
        mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view as its key, so identity comparison is enough to match a
        // page to its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mPages.get(position);
        // A view can have only one parent, so the pager must destroy a page before instantiating
        // the same position again.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

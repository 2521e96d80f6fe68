/*
 * PagerAdapter over a fixed list of prebuilt views. Each page is the view at its index, added on
 * instantiate and removed on destroy, and the view itself serves as the page key.
 */
package com.sky.twgpub.basic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class BasicPagerAdapter extends PagerAdapter {
    public List<View> viewList;
    protected Context context;

    public BasicPagerAdapter(Context context, List<View> viewList) {
        this.context = context;
        this.viewList = viewList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // Identity comparison works because instantiateItem returns the view itself.
        return view == object;
    }

    /**
     * Empty scroll callbacks, so a subclass only has to implement onPageSelected.
     */
    public abstract static class PageChangedListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }
}

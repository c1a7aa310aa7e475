/*
 * Serves a ViewPager from a list of ready-made views that the caller appends. instantiateItem and
 * destroyItem only attach and detach the stored view, so each page keeps its content while off
 * screen. Each page's key object is the view itself, which isViewFromObject compares and
 * getItemPosition looks up.
 */
package com.md.notif;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

public class MyPagerAdapter extends PagerAdapter{
    //страницы с нашими списками
    private Vector<View> pages;

    public MyPagerAdapter() {
        this.pages = new Vector<View>();
    }

    @Override
    public int getItemPosition(Object object) {
        // A view still in the list keeps its index; a view no longer present gives POSITION_NONE,
        // so the pager drops it after notifyDataSetChanged.
        int idx = pages.indexOf(object);
        if (idx == -1) {
            return POSITION_NONE;
        } else {
            return idx;
        }
    }

    public void addPage(View p) {
        pages.add(p);
    }

    public void delPage(int position) {
        pages.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The stored view is added to the container and returned as its own key, so it must not
        // already have a parent.
        View v = pages.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

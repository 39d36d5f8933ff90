/*
 * Supplies the view-per-page half of the support PagerAdapter contract. A page's key is its view,
 * matched by identity, and destroying a page detaches that view from the container. Subclasses
 * still supply getCount and instantiateItem.
 */
package com.ixtafen.common.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter whose pages are plain views: instantiateItem adds its page's view to the container and
 * returns that view as the page's key, which destroyItem removes again.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

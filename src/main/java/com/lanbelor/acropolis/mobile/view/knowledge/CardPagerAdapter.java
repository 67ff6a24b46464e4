/*
 * Shows each card file as a full-size image page in a ViewPager, loaded through Glide. setContents
 * replaces the list and refreshes the pager. instantiateItem builds one ImageView per position,
 * adds it to the container and returns that view as the page key. isViewFromObject compares
 * against that key, and destroyItem removes the view.
 */
package com.lanbelor.acropolis.mobile.view.knowledge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.lanbelor.acropolis.mobile.GlideApp;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.extensions.GlideExtensionsKt;
import com.lanbelor.acropolis.mobile.extensions.ViewExtensionsKt;

import java.util.ArrayList;
import java.util.List;

public final class CardPagerAdapter extends PagerAdapter {
    final private Context context;
    /**
     * The adapter keeps its own copy of the paths. setContents fills it, so later changes to the
     * caller's list do not reach the pager until setContents is called again.
     */
    final private List<String> contents = new ArrayList<>();

    public CardPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) obj);
    }

    @Override
    public int getCount() {
        return this.contents.size();
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        ImageView imageView = new ImageView(this.context);
        ViewExtensionsKt.setBackgroundColorFromId(imageView, R.color.black);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The extension resolves each entry against the base URL. A failed load shows the
        // not-found icon, and the image appears without a fade animation.
        GlideExtensionsKt.loadDrawableWithBaseUrl(GlideApp.with(imageView), this.contents.get(i)).error(R.drawable.icon_notfile).dontAnimate().into(imageView);
        viewGroup.addView(imageView);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view.equals(obj);
    }

    public final void setContents(List<String> list) {
        this.contents.clear();
        this.contents.addAll(list);
        notifyDataSetChanged();
    }
}

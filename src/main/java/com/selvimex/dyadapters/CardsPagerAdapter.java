/*
 * Serves a fixed list of prebuilt View pages to a ViewPager. Each page's key object is the View
 * itself: instantiateItem attaches the card and returns it, isViewFromObject compares by identity,
 * and destroyItem detaches it again.
 */
package com.selvimex.dyadapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pages through ready-made card views (the service requests of a record's summary), one card a
 * page.
 */
public class CardsPagerAdapter extends PagerAdapter {
    Context context;
    ArrayList<View> cards;

    public CardsPagerAdapter(Context context, ArrayList<View> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        // A null card list yields zero pages rather than failing.
        return cards != null ? cards.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View card = cards.get(position);
        // A view can have only one parent. A card still attached elsewhere is detached first,
        // since addView would otherwise throw.
        if (card.getParent() != null) {
            ((ViewGroup) card.getParent()).removeView(card);
        }
        container.addView(card);
        return card;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key object is the card View, so it can be removed directly.
        container.removeView((View) object);
    }
}

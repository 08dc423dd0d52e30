/*
 * Builds FeaturedOrderFragment pages the same way as the featured offers adapter. The list is held
 * by reference, so after it changes, notifyDataSetChanged must be called for the pager to pick up
 * the new count.
 */
package quavivo.ebily.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import quavivo.ebily.fragments.FeaturedOrderFragment;
import quavivo.ebily.models.OfferClass;

public class FeaturedOrdersAdapter extends FragmentStatePagerAdapter {
    ArrayList<OfferClass> items;
    public FeaturedOrdersAdapter(FragmentManager fm, ArrayList<OfferClass> objects) {
        super(fm);
        items = objects;
    }

    @Override
    public Fragment getItem(int position) {
        return FeaturedOrderFragment.newInstance(items, position);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}

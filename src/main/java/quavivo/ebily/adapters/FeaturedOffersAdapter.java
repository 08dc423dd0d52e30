/*
 * Pages through featured offers with one FeaturedOfferFragment per item. Each page receives the
 * whole list and its own index, and the page count follows the current size of the list, which the
 * adapter holds by reference.
 */
package quavivo.ebily.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import quavivo.ebily.fragments.FeaturedOfferFragment;
import quavivo.ebily.models.OfferClass;

public class FeaturedOffersAdapter extends FragmentStatePagerAdapter {
    ArrayList<OfferClass> items;
    public FeaturedOffersAdapter(FragmentManager fm, ArrayList<OfferClass> objects) {
        super(fm);
        items = objects;
    }

    @Override
    public Fragment getItem(int position) {
        return FeaturedOfferFragment.newInstance(items, position);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}

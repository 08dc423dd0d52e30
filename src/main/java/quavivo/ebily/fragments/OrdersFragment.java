/*
 * Reuses OffersFragment's loading and display, and overrides only the type string sent to the
 * server and the featured pager, which gets a FeaturedOrdersAdapter.
 */
package quavivo.ebily.fragments;

import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;

import quavivo.ebily.adapters.FeaturedOrdersAdapter;
import quavivo.ebily.models.OfferClass;

/**
 * The purchase orders, shown as OffersFragment shows the sale offers.
 */
public class OrdersFragment extends OffersFragment {

    public static OrdersFragment newInstance(String param1, String param2) {
        return new OrdersFragment();
    }

    @Override
    protected String getType() {
        return "طلب شراء";
    }

    @Override
    protected PagerAdapter getFeaturedAdapter(ArrayList<OfferClass> featured) {
        return new FeaturedOrdersAdapter(getChildFragmentManager(), featured);
    }
}

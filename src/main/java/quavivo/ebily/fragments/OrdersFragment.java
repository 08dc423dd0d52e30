package quavivo.ebily.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;

import quavivo.ebily.adapters.FeaturedOrdersAdapter;
import quavivo.ebily.models.OfferClass;

/**
 * The purchase orders, shown as OffersFragment shows the sale offers.
 */
public class OrdersFragment extends OffersFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static OrdersFragment newInstance(String param1, String param2) {
        OrdersFragment fragment = new OrdersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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

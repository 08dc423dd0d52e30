package quavivo.ebily.fragments;

import android.os.Bundle;

/**
 * The user's own purchase orders: the same list as MyOffersFragment for another offer type.
 */
public class MyOrdersFragment extends MyOffersFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static MyOrdersFragment newInstance(String param1, String param2) {
        MyOrdersFragment fragment = new MyOrdersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getOfferType() {
        return "طلب شراء";
    }
}

package quavivo.ebily.fragments;

import android.os.Bundle;

import java.util.ArrayList;

import quavivo.ebily.models.OfferClass;

/**
 * A featured purchase order, shown as FeaturedOfferFragment shows a sale offer.
 */
public class FeaturedOrderFragment extends FeaturedOfferFragment {
    private static final String ARG_ITEMS = "items";
    private static final String ARG_POSITION = "position";

    public static FeaturedOrderFragment newInstance(ArrayList<OfferClass> items, int position) {
        FeaturedOrderFragment fragment = new FeaturedOrderFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ITEMS, items);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }
}

package quavivo.ebily.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import quavivo.ebily.R;
import quavivo.ebily.models.OfferClass;

public class FeaturedOrderFragment extends Fragment {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_featured_offer, container, false);
    }
}

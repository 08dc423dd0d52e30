/*
 * Hosts the user's offers and orders as tabbed pages. A view pager is filled by
 * MyOffersOrdersAdapter through the child fragment manager and a tab layout is tied to it. An add
 * button opens AddOfferActivity.
 */
package quavivo.ebily.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import quavivo.ebily.AddOfferActivity;
import quavivo.ebily.R;
import quavivo.ebily.adapters.MyOffersOrdersAdapter;

public class MyOffersOrdersFragment extends Fragment {

    public static MyOffersOrdersFragment newInstance(String param1, String param2) {
        return new MyOffersOrdersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_offers_orders, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        viewPager.setAdapter(new MyOffersOrdersAdapter(getChildFragmentManager()));
        ((TabLayout) view.findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
        // Only logged-in users reach this screen, so the add screen always has a current user.
        view.findViewById(R.id.addOfferButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is read at click time; a click can only arrive while this view is
                // on screen, so the fragment is attached then.
                startActivity(new Intent(getActivity(), AddOfferActivity.class));
            }
        });
        return view;
    }
}

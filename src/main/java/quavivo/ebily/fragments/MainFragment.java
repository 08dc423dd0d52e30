/*
 * Inflates the main layout, fills its view pager with the pages of MainPagerAdapter and links the
 * tab strip to that pager, so the tabs follow the adapter's pages.
 */
package quavivo.ebily.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import quavivo.ebily.R;
import quavivo.ebily.adapters.MainPagerAdapter;

public class MainFragment extends Fragment {

    public static MainFragment newInstance(String param1, String param2) {
        return new MainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        ViewPager viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        // The child fragment manager keeps the page fragments nested inside this fragment, so they
        // follow its lifecycle and go away when it is removed.
        viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager()));
        ((TabLayout) v.findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
        return v;
    }
}

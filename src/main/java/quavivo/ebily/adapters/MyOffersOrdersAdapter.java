package quavivo.ebily.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import quavivo.ebily.fragments.MyOffersFragment;
import quavivo.ebily.fragments.MyOrdersFragment;

public class MyOffersOrdersAdapter extends FragmentStatePagerAdapter {

    private CharSequence[] tabs_titles = {"طلب شراء", "اعلان بيع"};


    public MyOffersOrdersAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("TABS", "Position : " + position);
        return position == 1 ? MyOffersFragment.newInstance("", "") : MyOrdersFragment.newInstance("", "");
    }

    @Override
    public int getCount() {
        return 2;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return tabs_titles[position];
    }
}

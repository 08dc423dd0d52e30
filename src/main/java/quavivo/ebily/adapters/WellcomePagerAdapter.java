/*
 * Fixed two-page adapter for the welcome pager that returns a new register or login fragment for
 * each position.
 */
package quavivo.ebily.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import quavivo.ebily.fragments.LoginFragment;
import quavivo.ebily.fragments.RegisterFragment;

/**
 * The pages of LoginActivity: 0 register, 1 login.
 */
public class WellcomePagerAdapter extends FragmentPagerAdapter {

    public WellcomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the login page. FragmentPagerAdapter calls getItem only
        // when its manager has no fragment yet for that position.
        return position == 0 ? RegisterFragment.newInstance("", "") : LoginFragment.newInstance("", "");
    }

    @Override
    public int getCount() {
        return 2;
    }
}

package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

/**
 * Has four fixed tabs. Each fragment is created on first request and kept, so getItem returns the
 * same instance. Position 1 uses tab3 and position 2 uses tab2.
 */
public final class PagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    private FragmentManager manager;

    public static final class ManageFragmentState
    {
        protected ManageFragmentState()
        {

        }

        public static final int LOGIN = 1;
        public static final int REGISTER = 2;
        public static final int MANAGE = 3;
    }
    /**
     * Static, so the login, register or manage state of the manage tab is shared by all adapters
     * and outlives any one of them.
     */
    public static int manageFragmentState = ManageFragmentState.LOGIN;

    public Fragment tab1, tab2, tab3, tab4;

    public PagerAdapter(FragmentManager fm, int NumOfTabs)
    {
        super(fm);
        this.manager = fm;
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public final int getItemPosition(Object object) {
        // Once tab2 holds something other than a ManageServersPlaceholder, an old placeholder page
        // is dropped and rebuilt. Every other page stays where it is.
        if (object instanceof ManageServersPlaceholder && !(tab2 instanceof ManageServersPlaceholder)) {
            return PagerAdapter.POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public final Fragment getItem(int position) {

        switch (position) {
            case 0:
                if(this.tab1 == null)
                    this.tab1 = new ServerListFragment();
                return this.tab1;
            case 1:
                if(tab3 == null)
                    tab3 = new FavouriteServersFragment();
                return tab3;
            case 2:
                if(tab2 == null)
                    tab2 = new ManageServersPlaceholder();
                return tab2;
            case 3:
                if(tab4 == null)
                    tab4 = new FAQFragment();
                return tab4;
            default:
                return null;
        }
    }

    @Override
    public final int getCount() {
        // Always 4, whatever tab count was passed in.
        return 4;
    }
}

package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

/**
 * Has four fixed tabs. Each fragment is created on first request and kept, so getItem returns the
 * same instance.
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

    public Fragment serverListTab, manageTab, favouritesTab, faqTab;

    public PagerAdapter(FragmentManager fm, int numOfTabs)
    {
        super(fm);
        this.manager = fm;
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public final int getItemPosition(Object object) {
        // Once manageTab holds something other than a ManageServersPlaceholder, an old placeholder
        // page is dropped and rebuilt. Every other page stays where it is.
        if (object instanceof ManageServersPlaceholder && !(manageTab instanceof ManageServersPlaceholder)) {
            return PagerAdapter.POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public final Fragment getItem(int position) {

        switch (position) {
            case 0:
                if(this.serverListTab == null)
                    this.serverListTab = new ServerListFragment();
                return this.serverListTab;
            case 1:
                if(favouritesTab == null)
                    favouritesTab = new FavouriteServersFragment();
                return favouritesTab;
            case 2:
                if(manageTab == null)
                    manageTab = new ManageServersPlaceholder();
                return manageTab;
            case 3:
                if(faqTab == null)
                    faqTab = new FAQFragment();
                return faqTab;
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

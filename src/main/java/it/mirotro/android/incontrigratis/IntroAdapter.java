/*
 * Supplies a pager with a fixed four pages, each with its own fragment and title. getItem and
 * getPageTitle branch on the same positions 0, 1 and 2, and any other position falls through to
 * the scams page.
 */
package it.mirotro.android.incontrigratis;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class IntroAdapter extends FragmentPagerAdapter {

    /**
     * Used only to look up page titles from string resources.
     */
    private Context mContext;

    public IntroAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }


    /**
     * Builds a new fragment on each call, so each page's state lives in the fragment and not in
     * this adapter.
     */
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new HomeFragment();
        } else if (position == 1) {
            return new MoreBeautifulFragment();
        } else if (position == 2) {
            return new MostVotedFragment();
        } else {
            return new BewareScamsFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return mContext.getString(R.string.home_fragment);
        } else if (position == 1) {
            return mContext.getString(R.string.more_beautiful_photo);
        } else if (position == 2) {
            return mContext.getString(R.string.most_voted_photo);
        } else {
            return mContext.getString(R.string.beware_of_scams);
        }
    }

    /**
     * Must match the branches above: a count of 5 would show the scams page twice.
     */
    @Override
    public int getCount() {
        return 4;
    }

}

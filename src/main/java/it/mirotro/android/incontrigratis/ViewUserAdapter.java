/*
 * Supplies the profile pager with exactly one page: getCount is 1, and getItem builds a fresh
 * ViewUserFragment whenever the FragmentManager does not already hold that page.
 */
package it.mirotro.android.incontrigratis;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ViewUserAdapter extends FragmentPagerAdapter {

    private Context mContext;

    public ViewUserAdapter(Context mContext, FragmentManager fm) {
        super(fm);
        this.mContext = mContext;
    }

    @Override
    public Fragment getItem(int position) {
        return new ViewUserFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }
}

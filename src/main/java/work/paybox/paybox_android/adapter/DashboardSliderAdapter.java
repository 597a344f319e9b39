/*
 * Pages through a list of dated dashboard entries, each page a DashboardViewFragment_Java built
 * from one entry. Fragments are cached by position. Asking again for a cached position returns the
 * same fragment after calling its reload(), instead of building a new one. reloadData swaps the
 * entry list without clearing the cache.
 */
package work.paybox.paybox_android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import work.paybox.paybox_android.DashboardViewFragment_Java;
import work.paybox.paybox_android.model.DashboardOuterData_Java;

public class DashboardSliderAdapter extends FragmentStatePagerAdapter {

    /**
     * Wraps a fragment so that an empty cache slot can be a null entry.
     */
    static class FragmentHolder {
        Fragment holder;
        public FragmentHolder (Fragment _holder) {
            holder = _holder;
        }
    }

    private Context mContext;
    private List<DashboardOuterData_Java> mDateList;
    /**
     * Slot i holds the fragment built for position i, or null if that position has not been
     * requested yet.
     */
    private List<FragmentHolder> cachingFragment;

    public DashboardSliderAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;

        cachingFragment = new ArrayList<>();
    }

    /**
     * e.g. requesting position 3 first pads slots 0 to 2 with null and stores the new fragment in
     * slot 3. A later request for 3 reuses it.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // The cache is indexed by position, padded with nulls up to a position requested first.
        if (position < cachingFragment.size () && cachingFragment.get(position) != null) {
            fragment = cachingFragment.get(position).holder;
            ((DashboardViewFragment_Java)fragment).reload();
        } else {
            fragment = DashboardViewFragment_Java.create (mDateList.get(position));
            FragmentHolder fragmentHolder = new FragmentHolder(fragment);
            while (cachingFragment.size () <= position) cachingFragment.add (null);
            cachingFragment.set (position, fragmentHolder);
        }

        return fragment;
    }

    /**
     * Returns null instead of throwing when no list is set or the index is past its end.
     */
    public DashboardOuterData_Java getOuterData (int index) {
        if (mDateList == null || mDateList.size() <= index) {
            return null;
        } else {
            return mDateList.get(index);
        }
    }

    /**
     * Finds the first entry whose date text matches exactly, or -1 if none does. The list is read
     * without a null check, so reloadData must have run first.
     */
    public int getPositionWithDate (String date) {
        int pos = -1;
        for (int i = 0; i < mDateList.size(); i++) {
            if ((mDateList.get(i)).getDate().equals(date)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    public void reloadData (List<DashboardOuterData_Java> data) {
        mDateList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mDateList != null) {
            count = mDateList.size();
        }
        return count;
    }
}

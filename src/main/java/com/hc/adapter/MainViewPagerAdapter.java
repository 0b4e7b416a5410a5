package com.hc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.hc.activity.cpm.MainActHealthDataFrag;

import java.util.List;

/**
 * The home pages, one MainActHealthDataFrag per care person. After setFragmentList and
 * notifyDataSetChanged every page is rebuilt from the new list.
 */
public class MainViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<MainActHealthDataFrag> _fragmentList;

    public MainViewPagerAdapter(FragmentManager fm, List<MainActHealthDataFrag> fragmentList) {
        super(fm);
        _fragmentList = fragmentList;
    }

    public void setFragmentList(List<MainActHealthDataFrag> fragmentList) {
        _fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return _fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return _fragmentList == null ? 0 : _fragmentList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // The list may hold new fragments at any position, so no page is kept.
        return POSITION_NONE;
    }
}

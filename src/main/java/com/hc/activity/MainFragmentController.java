package com.hc.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Shows one fragment of a list at a time in a container. A fragment is added to the container the
 * first time it is shown, so it builds its view (and loads what it shows) only then, after the
 * screen has set up what it reads (e.g. the report ranges of SleepReportActivity); showFragment
 * shows the one at an index and hides the others.
 */
public class MainFragmentController {

    private final FragmentManager _fragmentManager;
    private final List<Fragment> _fragmentList;
    private final int _containerId;

    private MainFragmentController(FragmentManager fragmentManager, int containerId, List<Fragment> fragmentList) {
        _fragmentManager = fragmentManager;
        _fragmentList = fragmentList;
        _containerId = containerId;
    }

    /** A controller for the given fragments in the container containerId of fragmentManager. */
    public static MainFragmentController getInstance(FragmentManager fragmentManager, int containerId,
                                                     List<Fragment> fragmentList) {
        return new MainFragmentController(fragmentManager, containerId, fragmentList);
    }

    public void showFragment(int position) {
        FragmentTransaction ft = _fragmentManager.beginTransaction();
        for (int i = 0; i < _fragmentList.size(); i++) {
            if (i == position) {
                if (!_fragmentList.get(i).isAdded()) {
                    ft.add(_containerId, _fragmentList.get(i));
                }
                ft.show(_fragmentList.get(i));
            } else if (_fragmentList.get(i).isAdded()) {
                ft.hide(_fragmentList.get(i));
            }
        }
        ft.commitAllowingStateLoss();
    }

    public Fragment getFragment(int position) {
        return _fragmentList.get(position);
    }
}

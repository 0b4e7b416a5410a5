package com.hc.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Shows one fragment of a list at a time in a container. All the fragments are added to the
 * container when the controller is made and then hidden; showFragment shows the one at an index
 * and hides the others.
 */
public class MainFragmentController {

    private final FragmentManager _fragmentManager;
    private final List<Fragment> _fragmentList;

    private MainFragmentController(FragmentManager fragmentManager, int containerId, List<Fragment> fragmentList) {
        _fragmentManager = fragmentManager;
        _fragmentList = fragmentList;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentList) {
            if (!fragment.isAdded()) {
                ft.add(containerId, fragment);
            }
            ft.hide(fragment);
        }
        ft.commitAllowingStateLoss();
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
                ft.show(_fragmentList.get(i));
            } else {
                ft.hide(_fragmentList.get(i));
            }
        }
        ft.commitAllowingStateLoss();
    }

    public Fragment getFragment(int position) {
        return _fragmentList.get(position);
    }
}

/*
 * Base fragment that binds FindView-annotated fields against the fragment's own root view. It also
 * shows or hides a no-network hint placed inside that view.
 */
package com.hc.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hc.sleepmgr.R;
import com.hc.util.FindView;
import com.hc.util.InternetHelper;
import com.hc.util.NetBrokenHintUtils;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {
    protected NetBrokenHintUtils _netBrokenHintUtils;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Lets a subclass bind fields from inside onCreateView, before onViewCreated binds them again;
     * a failure is rethrown unchecked with the load_view_error text.
     */
    public void initView(View view){
        try {
            FindView.FragmentProcessor.process(this, view);
        } catch (Exception e) {
            throw new RuntimeException(getString(R.string.load_view_error), e);
        }
    }

    /**
     * 初始化显示网络状态信息
     */
    public void initNetHint(View view) {
        // The hint helper is built from the first view passed in; later calls reuse it even if
        // they pass a different view.
        if (_netBrokenHintUtils == null) {
            _netBrokenHintUtils = new NetBrokenHintUtils(view);
        }
        // The fragment must be attached here, because getActivity() supplies the context for the
        // network query.
        if (InternetHelper.getNetState(getActivity().getApplicationContext()) == InternetHelper.NET_NONE) {
            _netBrokenHintUtils.showNetHint();
        } else {
            _netBrokenHintUtils.hideNetHint();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Runs after each view creation, so a subclass that never calls initView still has its
            // fields bound.
            FindView.FragmentProcessor.process(this, view);
        } catch (Exception e) {
            throw new RuntimeException(getString(R.string.load_view_error), e);
        }
    }

}

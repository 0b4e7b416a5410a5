/*
 * Shows a hint view, inflated from the ViewStub with id net_broken_hint, when the network is down
 * and hides it again; tapping the hint opens the system settings screen. The stub is found through
 * the activity or parent view given at construction, inflated on the first show, and afterwards
 * only its visibility changes.
 */
package com.hc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewStub;

import com.hc.sleepmgr.R;

/**
 * <p>无线网络断开，提示用户。
 */
public class NetBrokenHintUtils implements View.OnClickListener {
    private ViewStub _Stub;
    private Context _context;
    private View _StubContent;
    private View _prentView;
    private Activity activity;

    public NetBrokenHintUtils(Activity activity) {
        _Stub = (ViewStub) activity.findViewById(R.id.net_broken_hint);
        _context = activity;
        this.activity = activity;
    }

    public NetBrokenHintUtils(View view) {
        _Stub = (ViewStub) view.findViewById(R.id.net_broken_hint);
        _context = view.getContext();
        _prentView = view;
    }


    public void showNetHint() {
        // Does nothing when no stub was found and nothing has been inflated.
        if (_Stub != null || _StubContent != null) {
            // A stub with no parent is looked up again through whichever owner built this
            // instance.
            if (_Stub != null && _Stub.getParent() == null) {
                if (activity == null)
                    _Stub = (ViewStub) _prentView.findViewById(R.id.net_broken_hint);
                else
                    _Stub = (ViewStub) activity.findViewById(R.id.net_broken_hint);

            }
            // Inflation and listener setup happen once; hideNetHint before the first show does
            // nothing.
            if (_StubContent == null) {
                _StubContent = _Stub.inflate();
                _StubContent.setOnClickListener(this);
            }

            _StubContent.setVisibility(View.VISIBLE);
        }
    }

    public void hideNetHint() {
        if (_StubContent != null) {
            _StubContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Starts the settings screen from the activity or the view's context.
        Intent netIntent = new Intent(Settings.ACTION_SETTINGS);
        _context.startActivity(netIntent);
    }

    public ViewStub get_Stub() {
        return _Stub;
    }

    public void set_Stub(ViewStub _Stub) {
        this._Stub = _Stub;
    }
}

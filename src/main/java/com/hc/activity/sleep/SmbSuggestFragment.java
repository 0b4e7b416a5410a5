/*
 * Shows a suggestion screen whose tv_suggest text opens a dialog listing four titled entries
 * through HeartSuggestAdapter. initData fills parallel title and content lists from string
 * resources, each content being "--", and showHintDialog builds the dialog from them with a close
 * button.
 */
package com.hc.activity.sleep;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.activity.BaseFragment;
import com.hc.adapter.HeartSuggestAdapter;
import com.hc.sleepmgr.R;
import com.hc.util.FindView;

import java.util.ArrayList;
import java.util.List;

public class SmbSuggestFragment extends BaseFragment implements View.OnClickListener {

    View _view;
    @FindView(R.id.lv_suggest)
    ListView lv_suggest;
    @FindView(R.id.tv_suggest)
    TextView tv_suggest;

    /**
     * Parallel lists: the title at index i goes with the content at index i, and both are passed
     * to the adapter together.
     */
    private List<String> _titleList = new ArrayList<String>();
    private List<String> _contentList = new ArrayList<String>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.smb_suggest_frg, container, false);
        initView(_view);
        initData();
        tv_suggest.setOnClickListener(this);
        return _view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_suggest:
                showHintDialog();
                break;
            default:
                break;
        }
    }

    public void initData() {
        // Cleared first so a recreated view does not append a second set of four entries.
        _titleList.clear();
        _contentList.clear();
        _titleList.add(getResources().getString(R.string.factor));
        _titleList.add(getResources().getString(R.string.explain));
        _titleList.add(getResources().getString(R.string.harm));
        _titleList.add(getResources().getString(R.string.proposal));

        _contentList.add("--");
        _contentList.add("--");
        _contentList.add("--");
        _contentList.add("--");

    }

    public void showHintDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with a null parent because the view is handed to the dialog afterwards, not to
        // a parent here.
        View view = inflater.inflate(R.layout.suggest_dialog, null);
        Button btnClose = (Button) view.findViewById(R.id.btn_close);
        ListView lv_heart_baby_hint = (ListView) view.findViewById(R.id.lv_heart_baby_hint);
        lv_heart_baby_hint.setAdapter(new HeartSuggestAdapter(getActivity().getApplicationContext(), _titleList, _contentList));
        // Final so the close button's anonymous listener can capture it.
        final AlertDialog customDialog = new AlertDialog.Builder(getActivity()).create();
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
        // Set after show because showing an AlertDialog installs its own content layout first,
        // which would replace a view set earlier.
        customDialog.setContentView(view);
    }
}

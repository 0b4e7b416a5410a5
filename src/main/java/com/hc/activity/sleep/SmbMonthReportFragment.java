/*
 * Shows a month of sleep statistics for a mattress device in an expandable list backed by a
 * history chart. When the view is created it reads "device_id", fills six group titles, starts a
 * background task and then attaches expand and collapse listeners. The task requests statistics
 * for the month range held by SleepReportActivity, with both ends sent as yyyy-MM-dd dates, and
 * parses a list of daily brief reports. On the main thread the list goes to the chart, and the
 * adapter is created or refreshed. The listeners and a click handler keep the adapter's map of
 * expanded groups in step with the list, leaving group 0 out.
 */
package com.hc.activity.sleep;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.hc.activity.BaseFragment;
import com.hc.activity.um.LoginActivity;
import com.hc.adapter.StatisticsReportExpandableListAdapter;
import com.hc.common.ECSService;
import com.hc.iaparam.BgsRetCode;
import com.hc.sleepmgr.R;
import com.hc.util.JacksonUtil;
import com.wf.widget.NormalDialog;
import com.yf.smblib.domain.SleepDayBriefReport;
import com.yf.smblib.smbChart.SmbHistoryChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SmbMonthReportFragment extends BaseFragment{


    private ExpandableListView expand_list_month_report;

    private StatisticsReportExpandableListAdapter _expandableListAdapter = null;
    private List<String> _groupList = new ArrayList<>();
    /**
     * One chart instance receives each load's data and is the same instance passed to the adapter.
     */
    private SmbHistoryChart _sleepHistoryChart = null;
    private String _mattressId = null;

    /**
     * Turns the month start and end into the request's date strings, using the default time zone
     * set in onViewCreated.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private NormalDialog _normalDialog = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sleep_month_report_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        getArgument();
        initVariable(view);
        // The listeners are attached after initVariable because they need
        // expand_list_month_report, which initVariable finds.
        widgetEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _normalDialog.dismiss();
    }


    /**
     * 获取参数
     */
    public void getArgument() {
        _mattressId = getArguments().getString("device_id");
    }


    private void initVariable(View view) {
        _normalDialog = new NormalDialog(getActivity());
        //历史图表
        _sleepHistoryChart = new SmbHistoryChart();
        _mattressId = getArguments().getString("device_id");


        _groupList.clear();
        _groupList.add(getResources().getString(R.string.sleep_statistics));
        _groupList.add(getResources().getString(R.string.sleep_quality_statistics));
        _groupList.add(getResources().getString(R.string.sleep_modeltype_statistics));
        _groupList.add(getResources().getString(R.string.sleep_time_statistics));
        _groupList.add(getResources().getString(R.string.heart_rate_statistics));
        _groupList.add(getResources().getString(R.string.sleep_activity_statistics));
        expand_list_month_report = (ExpandableListView)view.findViewById(R.id.expand_list_month_report);
        expand_list_month_report.setGroupIndicator(null);
        expand_list_month_report.setChildIndicator(null);
        new GetSleepReportsTask().execute();
    }

    private void widgetEvent() {
        expand_list_month_report.setOnGroupExpandListener(groupExpandListener);
        expand_list_month_report.setOnGroupCollapseListener(groupCollapseListener);
    }

    //记录分组展开的状态
    private ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            // Group 0 is never recorded, so the map tracks only groups 1 and up, the same groups
            // the open-all and close-all loops touch.
            if(groupPosition != 0){
                _expandableListAdapter.getGroupExpandableMap().put(groupPosition,true);
            }
        }
    };

    //记录分组折叠的状态
    private ExpandableListView.OnGroupCollapseListener groupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
        @Override
        public void onGroupCollapse(int groupPosition) {
            if(groupPosition != 0){
                // Removes the group's key so that the map holds only groups that are currently
                // expanded.
                _expandableListAdapter.getGroupExpandableMap().remove(Integer.valueOf(groupPosition));
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_operate_all_group:
                    TextView tv_operate_all_group = _expandableListAdapter.getTv_operate_all_group();
                    // The toggle label's current text decides the direction. "Open all" expands
                    // each closed group from index 1, "close all" collapses each open one, and any
                    // other text does nothing. Each change fires the listeners above, which update
                    // the map.
                    if(tv_operate_all_group.getText().equals(getResources().getString(R.string.open_all_item))){
                        for ( int i = 1; i < expand_list_month_report.getExpandableListAdapter().getGroupCount(); i++) {
                            if (!expand_list_month_report.isGroupExpanded(i)) {
                                expand_list_month_report.expandGroup(i);
                            }
                        }
                    }else if(tv_operate_all_group.getText().equals(getResources().getString(R.string.close_all_item))){
                        for ( int i = 1; i < expand_list_month_report.getExpandableListAdapter().getGroupCount(); i++) {
                            if (expand_list_month_report.isGroupExpanded(i)) {
                                expand_list_month_report.collapseGroup(i);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

//------------------------------数据查询模块--------------------------------------//

    /**
     * 加载数据
     */
    public void getData() {
        // Shows the loading dialog and then starts a new fetch.
        _normalDialog.showLoadingDialog2();
        new GetSleepReportsTask().execute();
    }


    /**
     * 获取历史数据的异步任务
     */
    class GetSleepReportsTask extends AsyncTask<Void, Void, List<SleepDayBriefReport>> {

        @Override
        protected List<SleepDayBriefReport> doInBackground(Void... params) {
            // Blocking request on the background thread; the month bounds are sent as yyyy-MM-dd
            // strings.
            String result = ECSService.getStatisticsReportByDevId( LoginActivity.getSessionId(),_mattressId,
                    simpleDateFormat.format(SleepReportActivity.getMonthStartTime()), simpleDateFormat.format(SleepReportActivity.getMonthEndTime()));
            BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
            // A null or "fail" return code yields a null list, which onPostExecute still passes to
            // the chart.
            if (bgsRetCode == null || "fail".equals(bgsRetCode.getRetCode())) {
                return null;
            }
            return JacksonUtil.json2List(bgsRetCode.getRetValue(), SleepDayBriefReport.class);
        }

        @Override
        protected void onPostExecute(List<SleepDayBriefReport> sleepDayBriefReports) {
            try {
                // 设置历史纵向图标的数据
                _sleepHistoryChart.setData(SleepReportActivity.getMonthStartTime(), SleepReportActivity.getMonthEndTime(), sleepDayBriefReports);

                // The adapter is created once per list view and reused; later loads only notify it,
                // so the group list and chart instance stay the same.
                if(_expandableListAdapter == null || expand_list_month_report.getExpandableListAdapter() == null){  //_expandableListAdapter是空的时候，为创建
                    _expandableListAdapter = new StatisticsReportExpandableListAdapter(_groupList, getActivity(),_sleepHistoryChart, clickListener);
                    expand_list_month_report.setAdapter(_expandableListAdapter);
                }else{
                    _expandableListAdapter.notifyDataSetChanged();
                }

                // Groups 0 and 1 are expanded on each load. Group 1 is also put into the map
                // directly, while group 0 stays untracked.
                expand_list_month_report.expandGroup(0,true);
                expand_list_month_report.expandGroup(1,true);
                _expandableListAdapter.getGroupExpandableMap().put(1, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dismiss is outside the try, so the dialog closes even when rendering throws.
            _normalDialog.dismiss();
        }
    }

}

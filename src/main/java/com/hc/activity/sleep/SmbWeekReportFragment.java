/*
 * Shows a device's weekly sleep report as an expandable list of six statistic groups drawn from a
 * history chart. onViewCreated reads the "device_id" argument and sets up the dialog, chart and
 * group titles. It then starts GetSleepReportsTask, which fetches the week's reports off the main
 * thread and hands them to the chart and adapter in onPostExecute. The adapter's expansion map is
 * shared state, and the expand and collapse listeners keep it in step for every group except 0.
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

/**
 * 
 * 睡眠报告：周报告界面
 *
 */
public class SmbWeekReportFragment extends BaseFragment{

	private StatisticsReportExpandableListAdapter _expandableListAdapter = null;
	private ExpandableListView expand_list_week_report;
	private List<String> _groupList = new ArrayList<>();
	private SmbHistoryChart _smbHistoryChart = null;
	private String _mattressId = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
	private NormalDialog _normalDialog = null;//加载对话框

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.sleep_week_report_frag, container,
				false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		// Set before initVariable starts the load, because the load's background thread formats
		// dates with this formatter.
		dateFormat.setTimeZone(TimeZone.getDefault());
		getArgument();
		initVariable(view);
		// onPostExecute is posted to the main thread and runs only after this method returns, so
		// the expansions it makes reach these listeners.
		widgetEvent();
	}
	
	/**
	 * fragment销毁的时候执行
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog if the fragment goes away while the report is still loading.
		_normalDialog.dismiss();
	}
	
	public void getArgument(){
		
		_mattressId = getArguments().getString("device_id");
	}

	private void initVariable(View view) {
		
		_normalDialog = new NormalDialog(getActivity());
		_smbHistoryChart = new SmbHistoryChart();
		_mattressId = getArguments().getString("device_id");
		
		// Cleared so a recreated view does not append the titles twice; this order fixes the group
		// indexes, and the listeners and the expand-all loops leave index 0 alone.
		_groupList.clear();
		_groupList.add(getResources().getString(R.string.sleep_statistics));
		_groupList.add(getResources().getString(R.string.sleep_quality_statistics));
		_groupList.add(getResources().getString(R.string.sleep_modeltype_statistics));
		_groupList.add(getResources().getString(R.string.sleep_time_statistics));
		_groupList.add(getResources().getString(R.string.heart_rate_statistics));
		_groupList.add(getResources().getString(R.string.sleep_activity_statistics));
		
		expand_list_week_report = (ExpandableListView)view.findViewById(R.id.expand_list_week_report);
		expand_list_week_report.setGroupIndicator(null);//去掉自带的分组箭头图标
		expand_list_week_report.setChildIndicator(null);//去掉子项的箭头图标
		getData();
	}
	
	private void widgetEvent() {
		
    	//设置展开的监听事件
		expand_list_week_report.setOnGroupExpandListener(groupExpandListener);
		//设置关闭的监听事件
		expand_list_week_report.setOnGroupCollapseListener(groupCollapseListener);
		
	}
	
	/**
	 * 获取报表数据
	 * */
	public void getData(){
		
		_normalDialog.showLoadingDialog2();//显示加载对话框
		new GetSleepReportsTask().execute();
	}
	
	class GetSleepReportsTask extends AsyncTask<Void,Void,List<SleepDayBriefReport>>{

		@Override
		protected List<SleepDayBriefReport> doInBackground(Void... params) {
			
			// This is a blocking call, so it runs on the background thread; the week bounds come
			// from SleepReportActivity as yyyy-MM-dd strings.
			String result = ECSService.getStatisticsReportByDevId(
					LoginActivity.getSessionId(),_mattressId,
					dateFormat.format(SleepReportActivity.getWeekStartTime()),
					dateFormat.format(SleepReportActivity.getWeekEndTime()));
			
			BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
			// Gives null when the reply does not parse or its code is "fail"; otherwise retValue's
			// JSON becomes the list, which reaches the chart unchanged, null included.
			return bgsRetCode!=null && !"fail".equals(bgsRetCode.getRetCode()) ? 
					JacksonUtil.json2List(bgsRetCode.getRetValue(), SleepDayBriefReport.class):null;
		}
		
		@Override
		protected void onPostExecute(List<SleepDayBriefReport> sleepDayBriefReports) {
			
			// Catching here keeps the dismiss below running even when the chart or adapter throws.
			try {
				_smbHistoryChart.setData(SleepReportActivity.getWeekStartTime(),
						SleepReportActivity.getWeekEndTime(),sleepDayBriefReports);
				// The adapter is built once per list view. Later loads only refresh it, which keeps
				// the expansion map it owns.
				if(_expandableListAdapter == null || expand_list_week_report.getExpandableListAdapter() == null){
					_expandableListAdapter = 
							new StatisticsReportExpandableListAdapter(_groupList, getActivity(), _smbHistoryChart,clickListener);
					expand_list_week_report.setAdapter(_expandableListAdapter);
				}else
					_expandableListAdapter.notifyDataSetChanged();
				// Groups 0 and 1 are opened on every load, but only group 1 goes into the map.
				expand_list_week_report.expandGroup(0,true);
				expand_list_week_report.expandGroup(1,true);
				//设置某组展开
				_expandableListAdapter.getGroupExpandableMap().put(1, true);
			} catch (Exception e) {e.printStackTrace();}
			_normalDialog.dismiss();//取消对话框
		}
	}
	
	/**
     *监听ExpandableListView分组展开
     */
	private ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		 
        @Override
        public void onGroupExpand(int groupPosition) 
        {
        	// Group 0 is never recorded, so the map holds only the open groups among 1 to 5.
        	if(groupPosition != 0)
        		_expandableListAdapter.getGroupExpandableMap().put(groupPosition, true);//组展开
        }
    };
    
    /**
     *监听ExpandableListView分组关闭
     */
    private ExpandableListView.OnGroupCollapseListener groupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
		
		@Override
		public void onGroupCollapse(int groupPosition) {
			
			if(groupPosition != 0)
				_expandableListAdapter.getGroupExpandableMap().remove(groupPosition);//组折叠
		}
	};
	
	/**
	 * 全部展开和全部折叠按钮的监听事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			//全部展开和全部折叠按钮
			switch (v.getId()) {
			case R.id.tv_operate_all_group:
				// The adapter owns the toggle label, and its text picks open-all or close-all; any
				// other text does nothing.
				TextView tv_operate_all_group = _expandableListAdapter.getTv_operate_all_group();
				if(tv_operate_all_group.getText().equals(getResources().getString(R.string.open_all_item))){
					
					// Starts at 1 so group 0 keeps its state; each changed group passes through
					// the listeners, which update the map.
					for(int i=1; i<expand_list_week_report.getExpandableListAdapter().getGroupCount(); i++){
						
						if(!expand_list_week_report.isGroupExpanded(i))
							expand_list_week_report.expandGroup(i);
					}
				}else if(tv_operate_all_group.getText().equals(getResources().getString(R.string.close_all_item))){
					
					for(int i=1; i<expand_list_week_report.getExpandableListAdapter().getGroupCount(); i++){
						
						if(expand_list_week_report.isGroupExpanded(i))
							expand_list_week_report.collapseGroup(i);
					}
				}
				break;
			default:break;
			}
			
		}
	};
}

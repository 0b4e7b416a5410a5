package com.hc.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hc.adapter.viewHolder.StatisticsReportChildViewHolder;
import com.hc.adapter.viewHolder.StatisticsReportGroupViewHolder;
import com.hc.sleepmgr.R;
import com.yf.smblib.smbChart.SmbHistoryChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter with one chart child per group. The header of group 0 is collapsed to zero height, and
 * only group 0's child shows the expand-all/collapse-all label.
 */
public class StatisticsReportExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * The label reads "collapse all" only when groupExpandableMap holds exactly this many entries.
     * With more entries neither branch runs, and the label keeps the text it had before.
     */
    private final static int groupNum = 5;//ExpandableListView Group 的总数
    private List<String> group = null;
    private Context context = null;
    private SmbHistoryChart sleepHistoryChart = null;
    private View.OnClickListener clickListener = null;//“全部展开”或“全部折叠”的点击监听
    private  TextView tv_operate_all_group = null;//“全部展开”或“全部折叠”的文本控件
    private HashMap<Integer,Boolean> groupExpandableMap = null;//记录各 Group 的展开或折叠状态

    //为 StatisticsReportExpandableListAdapter 构造函数传入参数
    public StatisticsReportExpandableListAdapter(List<String> group,Context context,SmbHistoryChart sleepHistoryChart,
                                                 View.OnClickListener clickListener){
        //初始化 Group
        if (group==null){
            // A null list becomes an empty one, so getGroupCount() returns 0 instead of throwing.
            this.group = new ArrayList<>();
        }else {
            this.group = group;
        }
        //为类提供上下文对象
        this.context = context;
        //为加载历史数据图表的类提供对象
        this.sleepHistoryChart=sleepHistoryChart;
        //接收“全部展开”或“全部折叠”的点击监听
        this.clickListener = clickListener;
        //初始化为各 Group 设置展开或折叠状态的 HashMap
        groupExpandableMap = new HashMap<>();

    }

    /*getGroupCount(),getChildrenCount(),getGroup(),getChild():按照如下的顺序：调用  ---> 获取 ---> 加载.
    getGroupId(),getChildId()：这两个方法是关于 Group 的 Id 和 Child 的 Id 的，在这里不进行处理.
    hasStableIds():在这里返回 false.*/

    //获取 Group 的总数
    @Override
    public int getGroupCount() {
        return group.size();
    }

    //在这里设置每个 Group 下面只有一个 Child item
    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child, which hosts that group's chart.
        return 1;
    }

    //获取当前 Group 的数据
    @Override
    public Object getGroup(int groupPosition) {
        // Returns the position, not the group name held in the list.
        return groupPosition;
    }

    //获取当前 Group 下 Child 的数据
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupPosition+" - "+childPosition;
    }
    //获取 Group 的 Id
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    //获取 Group 下 Child 的 Id
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    /*hasStableIds():在这里返回 false*/
    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable.
        return false;
    }

    //加载 Group 视图
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored. Because of this, the
        // zero height set for group 0 never reaches another group's header.
        View viewGroupItem = LayoutInflater.from(context).inflate(R.layout.report_expandable_list_group_item,null);

        //实例化“报表 Group 的整体布局”类的对象
        StatisticsReportGroupViewHolder holder = new StatisticsReportGroupViewHolder();
        holder.ll_report_group=(LinearLayout)viewGroupItem.findViewById(R.id.ll_report_group);//Group 的整体布局
        holder.tv_group_name=(TextView)viewGroupItem.findViewById(R.id.tv_group_name);//Group 的名称
        holder.imgV_group_stats=(ImageView)viewGroupItem.findViewById(R.id.imgV_group_stats);//Group 展开或折叠的状态：箭头
        holder.tv_suggestion=(TextView)viewGroupItem.findViewById(R.id.tv_suggestion);//“建议”按钮

        viewGroupItem.setTag(holder);

        //“建议”以下划线显示
        holder.tv_suggestion.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //抗锯齿
        holder.tv_suggestion.getPaint().setAntiAlias(true);//抗锯齿


        holder.tv_group_name.setText(group.get(groupPosition));//设置 Group 的名称

        //当某个 Group 展开时,将其折叠状态的箭头设为反向
        if(isExpanded){
            holder.imgV_group_stats.setBackgroundResource(R.drawable.close_item);
        }else {
            holder.imgV_group_stats.setBackgroundResource(R.drawable.open_item);
        }
        //在此处将 ExpandableListView 隐藏的 id 为 0 的 Group 的高设置为 0 来隐藏
        if(groupPosition==0){
            // The cast assumes ll_report_group sits directly inside a LinearLayout in the group
            // layout.
            LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)holder.ll_report_group.getLayoutParams();
            layoutParams.height = 0;
            holder.ll_report_group.setLayoutParams(layoutParams);
        }
        return viewGroupItem;
    }

    /*getChildView(int groupPosition,int childPosition,boolean isLastChild, View convertView, ViewGroup parent):
        groupPosition:当前 Child 项属于哪一个父亲 Group 的序号。
        isLastChild：当前 Child 项是否为该 Group 的最后一个 Child.
        convertView,parent:可参照源码中的注释.*/
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        StatisticsReportChildViewHolder viewHolder=null;
        if (convertView==null){//当 Child 项视图为空的时候，一般情况就是第一次加载的时候
            viewHolder = new StatisticsReportChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.report_expandable_list_child_item,null);
            viewHolder.ll_report_detail=(LinearLayout)convertView.findViewById(R.id.ll_report_detail);
       /*“全部展开”或“全部折叠”的父容器是 LinearLayout 类型的*/
            viewHolder.tv_operate_all_group=(TextView)convertView.findViewById(R.id.tv_operate_all_group);
            convertView.setTag(viewHolder);//存放实例化的 Child 项布局视图
        }else {
            viewHolder = (StatisticsReportChildViewHolder)convertView.getTag();//获取该实例化过的 Child 项布局视图
        }

        // Text and icon depend only on how many entries the map holds, not on their Boolean
        // values.
        if(groupExpandableMap.size()<groupNum){//当所有 Group 展开未满时,设置文字为：全部展开. 右边为图标，下同
            Drawable drawable=context.getResources().getDrawable(R.drawable.open_all_item);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.tv_operate_all_group.setText(context.getResources().getString(R.string.open_all_item));
            viewHolder.tv_operate_all_group.setCompoundDrawables(null,null,drawable,null);
        }else if (groupExpandableMap.size()==groupNum){//当所有 Group 展开已满时，设置文字为：折叠. 右边为图标.
            Drawable drawable=context.getResources().getDrawable(R.drawable.close_all_item);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.tv_operate_all_group.setText(context.getResources().getString(R.string.close_all_item));
            viewHolder.tv_operate_all_group.setCompoundDrawables(null,null,drawable,null);
        }

        // Child views are reused across groups, so the label is hidden on every bind and shown
        // again only for group 0.
        viewHolder.tv_operate_all_group.setVisibility(View.GONE);//初始化：不管什么时候来说,“全部展开”或“全部折叠” 都先设置成不可见
        // This field keeps the label of the child bound most recently, which is not necessarily
        // group 0's.
        tv_operate_all_group=viewHolder.tv_operate_all_group;//获取“全部展开”或“全部折叠”的实例化布局视图
        //根据 Group 的序号确定 Group 下面的 Chart 内容.当然也要注意对尾部“全部展开”或“全部折叠”的显示和隐藏的处理
        switch (groupPosition){
            case 0:
                sleepHistoryChart.loadSleepConditionPieChart(viewHolder.ll_report_detail);//加载“睡眠情况”
                viewHolder.tv_operate_all_group.setVisibility(View.VISIBLE);//根据图表的多少显示“全部展开”或“全部折叠”
                break;
            case 1:
                sleepHistoryChart.loadSleepConditionLineChart(viewHolder.ll_report_detail);//加载“呼吸次数/心率”
                break;
            case 2:
                sleepHistoryChart.loadSleepTimeClassifyColumnChart(viewHolder.ll_report_detail);//加载“分段睡眠时间”
                break;
            case 3:
                sleepHistoryChart.loadSleepTimeStatColumnChart(viewHolder.ll_report_detail);//加载“总睡眠时间”
                break;
            case 4:
                sleepHistoryChart.loadHeartRateColumnChart(viewHolder.ll_report_detail);//加载“心率指数”
                break;
            case 5:
                sleepHistoryChart.loadTurnOverLineChart(viewHolder.ll_report_detail);//加载“翻身次数”
                break;
            // Positions above 5 load no chart.
            default:
                break;
        }
        // The listener is attached on every bind, even while the label is hidden.
        viewHolder.tv_operate_all_group.setOnClickListener(clickListener);//监听“全部展开”或“全部折叠”的点击事件
        return convertView;
    }
    //设置 Group 下的 Child 能否点击.可以点击，所以设为 true
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    //获取尾部“全部展开”或“全部折叠”文本标签
    public TextView getTv_operate_all_group(){
        return tv_operate_all_group;
    }
    //获取 Group 展开或折叠的状态集合,从而进行对应的处理
    public HashMap<Integer,Boolean> getGroupExpandableMap(){
        // Returns the live map, so changes made by callers directly change the label state above.
        return groupExpandableMap;
    }
}

/*
 * Shows the user's push messages in a pull-down list, loaded from the server when the device is
 * online and from the local message database through DBManager otherwise. Server replies are
 * parsed, saved to the database as inserts or updates, sorted and posted as a PushMsgListEvent;
 * the main-thread handler copies them into _msgList and reapplies the search filter, whose result
 * the adapter shows. Pull-down refresh runs GetDataTask, which asks for messages after
 * _latestMsgId, rereads the database and merges the rows with the shown list. Broadcasts about new
 * or saved messages start database re-queries, and the long-press popup posts a
 * JpushMsgRecordEvent that drives copy, delete and multi-select. The static fields _latestMsgId,
 * _canloadMsg and _curMsgCount are shared with the worker threads and reset in onCreate.
 */
package com.hc.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.hc.activity.um.LoginActivity;
import com.hc.common.DBManager;
import com.hc.common.ECSService;
import com.hc.common.ObjPools;
import com.hc.common.receiver.JPushReceiver;
import com.hc.domain.PushMsgRecord;
import com.hc.event.JPushEvent;
import com.hc.event.PushMsgListEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.DrawableUtils;
import com.hc.util.EcsEncryptor;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.GsonUtil;
import com.hc.util.InternetHelper;
import com.hc.util.SharedPreUtil;
import com.hc.util.SortUtils;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.pulldownrefreshlistview.PullDownRefreshListView;
import com.wf.global.MyApp;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMsgActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullDownRefreshListView.PullRefreshListViewListener {

	/**
	 * Database access used on the main thread for deletes and by the worker threads through
	 * _act._manager.
	 */
	private DBManager _manager;
	private Context _context;
	/**
	 * Broadcast handled by MessageReceiver: it marks the message read on the server and rereads
	 * the list from the database.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.hc.sleepmgr.MESSAGE_RECEIVED_ACTION";
	public static final String MESSAGE_SAVE_COMLETE_ACTION = "com.hc.sleepmgr.MESSAGE_SAVE_COMLETE_ACTION";
	/**
	 * Created on the first long-press and reused for every later popup; popupView is its content
	 * view.
	 */
	private PopupWindow _pWindow;
	private View popupView;
	/**
	 * Taken from the last element of each server array that parses, and sent by GetDataTask to ask
	 * only for newer messages.
	 */
	private static String _latestMsgId;// 当前服务器最新消息id
	/**
	 * Gates pull-down refresh: false until the startup server thread ends or a refresh completes.
	 * The offline start path leaves it false, so a pull then only stops the refresh indicator.
	 */
	private static boolean _canloadMsg;// 能否加载
	private SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	/**
	 * Grows by the length of every server array and by each count GetDataTask requests; onCreate
	 * resets it to 0 before the offline query reads it as an offset.
	 */
	private static int _curMsgCount;// 当前SQLite中msg的总数
	@FindView(R.id.edt_search)
	private EditText edt_search;
	@FindView(R.id.lv_msg)
	private PullDownRefreshListView lv_msg;
	/**
	 * Master list. _searchMsgList holds the filtered subset shown after the text watcher runs, and
	 * _selectMsgList holds the records picked in multi-select mode.
	 */
	private ArrayList<PushMsgRecord> _msgList = new ArrayList<PushMsgRecord>();
	private ArrayList<PushMsgRecord> _searchMsgList = new ArrayList<PushMsgRecord>();
	private ArrayList<PushMsgRecord> _selectMsgList = new ArrayList<PushMsgRecord>();
	/**
	 * Holds a reference, not a copy: setData switches it between _msgList and _searchMsgList.
	 */
	private MsgAdapter _msg_adapter;
	private boolean _isMultipleSelect = false;
	/**
	 * These strings are both the operator carried by JpushMsgRecordEvent and the case labels that
	 * dispatch it, so a popup button and its handler must use the same constant.
	 */
	private static final String STR_MSG_COPY = "复制";
	private static final String STR_MSG_DELETE = "删除";
	private static final String STR_MSG_TRANSMIT = "转发";
	private static final String STR_MSG_MORE_OPT = "更多";
	/**
	 * Static so the static nested thread can sort with it as well as GetDataTask.
	 */
	private static SortUtils.PushMsgRecordTimeComparator _pushMsgRecordTimeComparable = new com.hc.util.SortUtils.PushMsgRecordTimeComparator();
	@FindView(R.id.tv_delete_all)
	private TextView tv_delete_all;
	@FindView(R.id.ll_bottom)
	private LinearLayout ll_bottom;
	@FindView(R.id.layout_select_all)
	private LinearLayout layout_select_all;
	@FindView(R.id.iv_select_all)
	private ImageView iv_select_all;
	/**
	 * Passed to setLeftImageView in place of a drawable id when multi-select mode takes over the
	 * left title slot.
	 */
	private int HIDE_TITLE_BAR_IMAGEVIEW = -1;
	private boolean _isSelectedAll = false;
	private TitleBuilderUtil _titleBuilderUtil;
	/**
	 * Read from the "is_view_alarm_msg" extra; it selects the title, the alarm-only database query
	 * and the priority filter on server results.
	 */
	private boolean _justViewAlarmMsg;// 仅仅查看报警消息
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
	 * activity.
	 */
	private MessageReceiver _msgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_message);
		this._context = getApplicationContext();
		// The static fields outlive any one activity instance; resetting them keeps a previous
		// instance's offset, latest id and refresh gate from leaking into this one.
		_latestMsgId = null;
		_curMsgCount = 0;
		_canloadMsg = false;
		// Registered before loading starts, so a message that arrives during the first load still
		// triggers a re-query.
		registerMessageReceiver();
		 Intent intent = getIntent();
		 _justViewAlarmMsg = intent.getBooleanExtra("is_view_alarm_msg", false);
		_manager = DBManager.getDbManger(this._context);
		if (getNetState(MyApp.app) != InternetHelper.NET_NONE) {
			// Online: fetch the whole server list, save it and post it to the list.
			new GetJPushMsgListFromServer(this).start();
		} else {
			// Offline: read up to 50 rows from the database starting at offset 0.
			new QueryPushMsgThread(this, _curMsgCount, 50).start();
		}
		_msg_adapter = new MsgAdapter(_msgList);
		initWidget();

	}

	private void initWidget() {
		_titleBuilderUtil = new TitleBuilderUtil(this, R.id.jpush_msg_title_bar);
		_titleBuilderUtil.setLeftImageView(R.drawable.b_left).setLeftOnclickListener(this);
		if (_justViewAlarmMsg) {
			_titleBuilderUtil.setMidTitle(getString(R.string.alarm_jpush_message));
		} else {
			_titleBuilderUtil.setMidTitle(getString(R.string.message_alert));
		}

		NormalDialog _dialog = new NormalDialog(this);
		String[] arr = { STR_MSG_COPY, STR_MSG_DELETE, STR_MSG_TRANSMIT };
		_dialog.setListData(arr);
		lv_msg.setAdapter(_msg_adapter);
		lv_msg.setOnItemClickListener(this);
		// Scrolls to the end of the list; the same call follows each data change so the last item
		// stays in view.
		lv_msg.setSelection(_msg_adapter.getCount());
		// Pull-up loading is off; only pull-down refresh fetches more messages.
		lv_msg.setPullLoadEnable(false);
		lv_msg.setRefreshListViewListener(this);
		edt_search.addTextChangedListener(watcher);
		tv_delete_all.setOnClickListener(this);
		layout_select_all.setOnClickListener(this);
		// The bottom bar with select-all and delete stays hidden until the "more" operation enters
		// multi-select mode.
		ll_bottom.setVisibility(View.GONE);
	}


	@Override
	public void onResume() {
		super.onResume();
		if (_justViewAlarmMsg) {
			// Posted sticky, so a subscriber that registers later still receives the reset;
			// onDestroy posts the same event again.
			EventBus.getDefault().postSticky(new JPushEvent.ClearMainSmbJpushMsgEvent("alarm_msg"));//更新minainSmb的没有观看的报警消息数为0
		} else {
			EventBus.getDefault().postSticky(new JPushEvent.ClearMainSmbJpushMsgEvent("all_msg"));//更新minainSmb的没有观看的推送消息数为0
		}
		//清除通知栏
		JPushInterface.clearAllNotifications(_context.getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Select-all toggle. Filling takes items from the adapter, so only the currently filtered
		// rows are selected while a search is active.
		case R.id.layout_select_all:
			if (_isSelectedAll) {
				_isSelectedAll = false;
				iv_select_all.setSelected(false);
				_selectMsgList.clear();
			} else {
				_isSelectedAll = true;
				iv_select_all.setSelected(true);
				for (int i = 0; i < _msg_adapter.getCount(); i++) {
					_selectMsgList.add((PushMsgRecord) _msg_adapter.getItem(i));
				}
			}
			// Updates only the check marks of rows on screen instead of rebinding the whole list.
			updateLvPartly();
			break;
		case R.id.tv_delete_all:
			deleteMsg();
			break;
		case R.id.iv_left:
			finish();
			break;
		// tv_left and tv_right are the "Cancel" and "Delete" title texts set when multi-select
		// mode starts.
		case R.id.tv_left:
			cancelSelect();
			break;
		case R.id.tv_right:
			deleteMsg();
			break;
		default:
			break;
		}
	}

	/**
	 * Leaves multi-select mode. notifyDataSetChanged makes getView rebind every row, hiding the
	 * check boxes and restoring the long-press popup.
	 */
	private void cancelSelect() {
		_isMultipleSelect = false;
		ll_bottom.setVisibility(View.GONE);
		_isSelectedAll = false;
		iv_select_all.setSelected(false);
		_titleBuilderUtil.setLeftImageView(R.drawable.b_left).setLeftText(null).setRightText(null);
		_selectMsgList.clear();
		_msg_adapter.notifyDataSetChanged();
		lv_msg.setSelection(_msg_adapter.getCount());
	}

	/**
	 * Deletes every selected record from the database by _id, then removes the first entry with
	 * the same _id from _msgList. With nothing selected it only shows a hint and multi-select mode
	 * stays on.
	 */
	private void deleteMsg() {
		if (_selectMsgList.size() == 0) {
			T.showShort(getApplicationContext(), R.string.delete_msg);
			return;
		}
		for (PushMsgRecord pushMsg : _selectMsgList) {
			_manager.deletePushMsg(pushMsg.get_id());

			Iterator<PushMsgRecord> it = _msgList.iterator();
			while (it.hasNext()) {
				PushMsgRecord msg = it.next();
				if (msg.get_id() == pushMsg.get_id()) {
					it.remove();
					break;
				}
			}
		}
		T.showShort(getApplicationContext(), R.string.delete_success);
		// Points the adapter back at the full list, so any search text is no longer applied until
		// it is edited again.
		_msg_adapter.setData(_msgList);
		_isMultipleSelect = false;
		ll_bottom.setVisibility(View.GONE);
		_isSelectedAll = false;
		iv_select_all.setSelected(false);
		_titleBuilderUtil.setLeftImageView(R.drawable.b_left).setLeftText(null).setRightText(null);
		_selectMsgList.clear();
		_msg_adapter.notifyDataSetChanged();
		lv_msg.setSelection(_msg_adapter.getCount());
	}

	private void updateLvPartly() {
		int firstVisible = lv_msg.getFirstVisiblePosition();
		int lastVisible = lv_msg.getLastVisiblePosition();
		for (int i = firstVisible; i <= lastVisible; i++) {
			// Child views exist only for visible rows, so the index is relative: with first
			// visible position 10, position 12 is child 2. Rows without a ViewHolder tag, such as
			// list header views, are skipped.
			View v =  lv_msg.getChildAt(i - firstVisible);
			if (v.getTag() instanceof ViewHolder) {
				ViewHolder holder = (ViewHolder) v.getTag();
				if (_isSelectedAll) {
					holder.iv_select.setSelected(true);
				} else {
					holder.iv_select.setSelected(false);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In multi-select mode Back only exits that mode; otherwise the activity handles it as
		// usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (_isMultipleSelect) {
				cancelSelect();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row clicks do nothing outside multi-select mode.
		if (!_isMultipleSelect) {
			return;
		}
		// Reading the item through parent.getAdapter() keeps the position consistent if the list
		// wraps the adapter with header views.
		PushMsgRecord pushMsg = (PushMsgRecord) parent.getAdapter().getItem(position);
		ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
		// contains and remove rely on PushMsgRecord.equals to match the record.
		if (_selectMsgList.contains(pushMsg)) {
			iv_select.setSelected(false);
			_selectMsgList.remove(pushMsg);
		} else {
			iv_select.setSelected(true);
			_selectMsgList.add(pushMsg);
		}
	}

	private void showMsgOptPop(final View view, final PushMsgRecord pushMsgRecord) {
		// A second long-press while the popup is open is ignored.
		if (!isPopWinShowing()) {
			if (_pWindow == null) {
				popupView = LayoutInflater.from(_context).inflate(R.layout.jpush_msg_opt_pop, null);
				_pWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			LinearLayout ll_jpush_msg_pop = (LinearLayout) popupView.findViewById(R.id.ll_jpush_msg_pop);
			LinearLayout ll_msg_copy = (LinearLayout) popupView.findViewById(R.id.ll_msg_copy);
			LinearLayout ll_msg_transmit = (LinearLayout) popupView.findViewById(R.id.ll_msg_transmit);
			LinearLayout ll_msg_delete = (LinearLayout) popupView.findViewById(R.id.ll_msg_delete);
			LinearLayout ll_msg_more_opt = (LinearLayout) popupView.findViewById(R.id.ll_msg_more_opt);
			_pWindow.setFocusable(true);
			// A background drawable lets a focusable PopupWindow close on an outside touch and on
			// Back.
			_pWindow.setBackgroundDrawable(new BitmapDrawable());
			final AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
			alphaAnimation.setDuration(200);
			final ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(200);
			AnimationSet animationSet = new AnimationSet(false);
			animationSet.addAnimation(alphaAnimation);
			animationSet.addAnimation(scaleAnimation);
			popupView.setAnimation(animationSet);

			int[] location = new int[2];
			view.getLocationInWindow(location);
			// The popup has not been laid out yet, so it is measured with UNSPECIFIED specs to
			// learn its natural size before it is placed.
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			_pWindow.getContentView().measure(w, h);
			int height = _pWindow.getContentView().getMeasuredHeight();
			int width = _pWindow.getContentView().getMeasuredWidth();
			int toolBarHeight = DrawableUtils.dpToPx(98.0f, getResources());
			// Centers the popup over the anchor: a 600px-wide anchor and a 200px popup give 300 -
			// 100 = 200.
			int wXoffValue = view.getWidth() / 2 - width / 2;
			// showAsDropDown places the popup below the anchor, so the offset lifts it by the
			// anchor height, the popup height and a 10dp gap to sit above.
			int hYoffValue = -(view.getHeight() + height+DrawableUtils.dpToPx(10.0f, getResources()));
			ll_jpush_msg_pop.setBackgroundResource(R.drawable.pop_arrow_bottom);
			// If the popup would reach into the top 98dp band it is placed 10dp below the anchor
			// with an up-arrow background instead. Example at density 3: top y 250px, popup 150px,
			// band 294px gives 250 - 150 - 294 = -194, so it goes below.
			if ((location[1] - height - toolBarHeight) < 0) {
				hYoffValue = DrawableUtils.dpToPx(10.0f, getResources());
				ll_jpush_msg_pop.setBackgroundResource(R.drawable.pop_arrow_up);
			}
			_pWindow.showAsDropDown(view, wXoffValue, hYoffValue);
			// Clears the highlight that the long-click handler set on the message text.
			_pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					view.setSelected(false);

				}
			});
			// Each button closes the popup and posts a JpushMsgRecordEvent tagged with its
			// operator string; onEventMainThread(JpushMsgRecordEvent) carries out the action.
			ll_msg_copy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					_pWindow.dismiss();
					JPushEvent.JpushMsgRecordEvent event = new JPushEvent.JpushMsgRecordEvent(STR_MSG_COPY, pushMsgRecord);
					EventBus.getDefault().post(event);
				}
			});
			ll_msg_transmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					_pWindow.dismiss();
					JPushEvent.JpushMsgRecordEvent event = new JPushEvent.JpushMsgRecordEvent(STR_MSG_TRANSMIT, pushMsgRecord);
					EventBus.getDefault().post(event);

				}
			});
			ll_msg_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					_pWindow.dismiss();
					JPushEvent.JpushMsgRecordEvent event = new JPushEvent.JpushMsgRecordEvent(STR_MSG_DELETE, pushMsgRecord);
					EventBus.getDefault().post(event);

				}
			});
			ll_msg_more_opt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					_pWindow.dismiss();
					JPushEvent.JpushMsgRecordEvent event = new JPushEvent.JpushMsgRecordEvent(STR_MSG_MORE_OPT, pushMsgRecord);
					EventBus.getDefault().post(event);

				}
			});
		}
	}

	private boolean isPopWinShowing() {
		if (_pWindow != null && _pWindow.isShowing()) {
			return true;
		}
		return false;
	}

	public void registerMessageReceiver() {
	        _msgReceiver = new MessageReceiver();
	        IntentFilter filter = new IntentFilter();
	        // The priority affects only ordered broadcasts.
	        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
	        filter.addAction(MESSAGE_RECEIVED_ACTION);
	        filter.addAction(MESSAGE_SAVE_COMLETE_ACTION);
	        // From Android 13 an export flag can be passed; RECEIVER_NOT_EXPORTED limits delivery
	        // to broadcasts sent from within the app.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	            registerReceiver(_msgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	        } else {
	            registerReceiver(_msgReceiver, filter);
	        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (_justViewAlarmMsg) {
			EventBus.getDefault().postSticky(new JPushEvent.ClearMainSmbJpushMsgEvent("alarm_msg"));//更新minainSmb的没有观看的报警消息数为0
		} else {
			EventBus.getDefault().postSticky(new JPushEvent.ClearMainSmbJpushMsgEvent("all_msg"));//更新minainSmb的没有观看的推送消息数为0
		}
		//清除通知栏
		JPushInterface.clearAllNotifications(_context.getApplicationContext());
		// Unregistering here balances the registration made in onCreate.
		unregisterReceiver(_msgReceiver);
	}

	// 监听EditText
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Rebuilds _searchMsgList from records whose uid, device type, content or time contains
		// the text. An empty string is contained in every string, so clearing the box shows all
		// records. It is also called directly after each reload to reapply the current filter.
		@Override
		public void afterTextChanged(Editable edit) {
			String search = edit.toString();
			_searchMsgList.clear();
			for (PushMsgRecord pushMsgRecord : _msgList) {
				if (String.valueOf(pushMsgRecord.getUid()).contains(search) || pushMsgRecord.getDevType().contains(search) || pushMsgRecord.getContent().contains(search) || pushMsgRecord.getTime().contains(search)) {
					_searchMsgList.add(pushMsgRecord);
				}
			}
			// From here on the adapter shows the filtered list rather than _msgList.
			_msg_adapter.setData(_searchMsgList);
			_msg_adapter.notifyDataSetChanged();
			lv_msg.setSelection(_msg_adapter.getCount());
		}
	};

	@Override
	public void onRefresh() {
		// The gate is closed before the task starts, so another pull during the load only stops
		// the indicator; onLoad opens it again.
		if (_canloadMsg) {
			_canloadMsg = false;
			new GetDataTask().execute();
		} else {
			lv_msg.stopRefresh();
			lv_msg.stopLoadMore();

		}
	}

	@Override
	public void onLoadMore() {
		
	}

	
	/**
	 * Pull-down refresh: fetches newer messages in the background, rereads them from the database
	 * and merges them with the rows already shown.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<PushMsgRecord>> {

		private ArrayList<PushMsgRecord> _shownList;

		@Override
		protected void onPreExecute() {
			// Copies the list on the main thread so the background merge works on a snapshot
			// rather than the live list.
			_shownList = new ArrayList<PushMsgRecord>(_msgList);
		}

		@Override
		protected ArrayList<PushMsgRecord> doInBackground(Void... params) {

			// -1 stands for offline or a failed server call, and the task then returns null, which
			// onPostExecute reports as "no more messages".
			int getMsgCount = -1;
			if (getNetState(MyApp.app) != InternetHelper.NET_NONE) {
				getMsgCount = getMsgFromServer();
			}
			if (getMsgCount != -1) {
				return queryPushMsgFromDB(getMsgCount);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<PushMsgRecord> list) {
			if (list == null||list.size() == 0) {
				T.showShort(getApplicationContext(), R.string.no_more_msg);
			} else {// 至少有一条新消息
				// Count of rows gained: 30 shown and 35 merged gives 5, which is both the scroll
				// position and the number in the toast.
				int count = list.size() - _msgList.size();
				// Filled in place so the adapter's reference to _msgList stays valid.
				_msgList.clear();
				for (PushMsgRecord pushMsgRecord : list) {
					_msgList.add(pushMsgRecord);
				}
				watcher.afterTextChanged(edt_search.getText());
				lv_msg.setSelection(count);
				T.showShort(getApplicationContext(), getResources().getString(R.string.loaded) + count + getResources().getString(R.string.count_of_msg));
			}
			onLoad();
			super.onPostExecute(list);
		}
		/**
		 * With an empty list it asks for all messages, otherwise for those after _latestMsgId. It
		 * returns the array length, which counts entries that fail to parse, or -1 for no parsable
		 * reply, a non-success code, a blank value or any exception.
		 */
		private int getMsgFromServer() {
			try {
				String result = "";
				if (_msgList.size() == 0) {
					result = ECSService.getJPushMsgList(LoginActivity.getSessionId());
				} else {
					result = ECSService.getJPushMsgList(LoginActivity.getSessionId(), _latestMsgId);
				}
				BgsRetCode jrc = BgsRetCode.toBgsRetCode(result);

				if (jrc == null) {
					return -1;
				}

				String retCode = jrc.getRetCode();
				String msgList = jrc.getRetValue();
				if ("success".equals(retCode) && !EcsStringUtils.isNullorWhiteSpace(jrc.getRetValue())) {
					JSONArray jsonArray = new JSONArray(msgList);
					int len = jsonArray.length();
					for (int i = 0; i < len; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// Records that do not parse are skipped, and _latestMsgId changes only if
						// the last entry parses.
						PushMsgRecord jpushMsg = JPushReceiver.parsePushMsgRecord(jsonObject);
						if (jpushMsg != null) {
							if (i == len - 1) {
								_latestMsgId = jpushMsg.getJpushMsgId();
							}
							// 保存推送消息记录。数据库中不存在则添加，存在则更新。
							if (_manager.isExistedPushMsg(jpushMsg)) {
								_manager.updatePushMsgByMsgId(jpushMsg);
							} else {
								_manager.addPushMsg(jpushMsg);
							}
						}
					}
					return len;
				}
				return -1;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}

		private ArrayList<PushMsgRecord> queryPushMsgFromDB(int addMsgCount) {
			ArrayList<PushMsgRecord> msgList;
			String userName = SharedPreUtil.getInstance(getApplicationContext()).getUser().getUserName();
			// The user name, run through md5_16bytes twice, is the user key passed to the database
			// queries.
			userName = EcsEncryptor.md5_16bytes(EcsEncryptor.md5_16bytes(userName));
			if (_justViewAlarmMsg) {
				msgList = _manager.queryPushAlarmMsgList(userName, 0, 0, addMsgCount);
			}else {
				msgList = _manager.queryPushMsgList(userName, 0, addMsgCount);
			}
			// The rows just fetched are the newest, so they are read from offset 0. The count
			// advances by the number requested, not by the number returned.
			_curMsgCount += addMsgCount;

			// No rows gives the shared empty list; otherwise the snapshot is appended and
			// everything is re-sorted by time.
			if (msgList == null||msgList.size() == 0) {
				msgList = ObjPools._emptyArrList;
			} else {
				for (PushMsgRecord pushMsgRecord : _shownList) {
					msgList.add(pushMsgRecord);
				}
				Collections.sort(msgList, _pushMsgRecordTimeComparable);
			}
			return msgList;
		}

		/**
		 * Stops both indicators, reopens the refresh gate and stamps the label with the current
		 * time in _dateFormat's pattern.
		 */
		private void onLoad() {
			lv_msg.stopRefresh();
			lv_msg.stopLoadMore();
			_canloadMsg = true;
			// 更新刷新时间
			long curTime = System.currentTimeMillis();
			String time = _dateFormat.format(curTime);
			lv_msg.setRefreshTime(time);
		}
	}

	/**
	 * Startup loader. It fetches the full server list, saves each record to the database, keeps
	 * only alarm-priority records in alarm-only mode, sorts them and posts them as a
	 * PushMsgListEvent. Every path through run, including a blank reply and an exception, finishes
	 * by opening the refresh gate.
	 */
	public static class GetJPushMsgListFromServer extends Thread {
		private PushMsgActivity _act;
		private DBManager _manager;

		public GetJPushMsgListFromServer(PushMsgActivity act) {
			this._act = new SoftReference<PushMsgActivity>(act).get();
			this._manager = DBManager.getDbManger(MyApp.app);
		}

		@Override
		public void run() {
			super.run();
			String result = ECSService.getJPushMsgList(LoginActivity.getSessionId());
			try {
				BgsRetCode jrc = BgsRetCode.toBgsRetCode(result);

				if (jrc != null) {
					String retCode = jrc.getRetCode();
					String msgList = jrc.getRetValue();
					// Only a "success" code lets the reply be parsed.
					if (!retCode.equals("fail") && retCode.equals("success")) {
						if (EcsStringUtils.isNullorWhiteSpace(msgList)) {
							_canloadMsg = true;
							return;
						}
						JSONArray jsonArray = new JSONArray(msgList);
						int len = jsonArray.length();
						// Counts every array entry, including ones that fail to parse or are
						// filtered out below.
						_curMsgCount += len;
						ArrayList<PushMsgRecord> list = new ArrayList<PushMsgRecord>();
						for (int i = 0; i < len; i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							PushMsgRecord jpushMsg = JPushReceiver.parsePushMsgRecord(jsonObject);
							if (jpushMsg != null) {
								// 保存推送消息记录。数据库中不存在则添加，存在则更新。
								if (_manager.isExistedPushMsg(jpushMsg)) {
									_manager.updatePushMsgByMsgId(jpushMsg);
								} else {
									// A new row takes the id returned by the insert, so a later
									// delete, which matches list entries by _id, can find it.
									jpushMsg.set_id((int) _manager.addPushMsg(jpushMsg));
								}
								if (i == len - 1) {
									_latestMsgId = jpushMsg.getJpushMsgId();
								}
								// 仅查看报警消息时只保留优先级为0的消息
								if (_act._justViewAlarmMsg&&jpushMsg.getPriority()!=PushMsgRecord.PRIORITY_ALARM) {
									continue;
								}
								list.add(jpushMsg);
								
							}
						}
						Collections.sort(list, _pushMsgRecordTimeComparable);
						// Received by onEventMainThread(PushMsgListEvent) on the main thread.
						EventBus.getDefault().post(new PushMsgListEvent(list));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			_canloadMsg = true;
		}
	}

	/**
	 * By greenrobot EventBus naming, runs on the main thread. It replaces the contents of _msgList
	 * in place, reapplies the search text and scrolls to the end.
	 */
	public void onEventMainThread(PushMsgListEvent event) {
		ArrayList<PushMsgRecord> msgList = event.getMsgList();
		_msgList.clear();
		for (PushMsgRecord pushMsgRecord : msgList) {
			_msgList.add(pushMsgRecord);
		}
		watcher.afterTextChanged(edt_search.getText());
		lv_msg.setSelection(_msg_adapter.getCount());
	}

	/**
	 * Carries out a popup action. Delete removes the row from the database by _id and the first
	 * matching entry from _msgList, then shows the full list again. Transmit only shows a toast,
	 * and "more" enters multi-select mode with the pressed record already selected.
	 */
	public void onEventMainThread(JPushEvent.JpushMsgRecordEvent event) {
		String operator = event.getOperator();
		PushMsgRecord pushMsgRecord = event.getPushMsgRecord();
		switch (operator) {
		case STR_MSG_COPY:
			ClipboardManager cm = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText("msg_content", pushMsgRecord.getContent());
			// The plain-text clip holds only the message content; its label is "msg_content".
			cm.setPrimaryClip(clipData);
			T.showShort(getApplicationContext(), R.string.copy_success);
			break;
		case STR_MSG_DELETE:

			_manager.deletePushMsg(pushMsgRecord.get_id());

			Iterator<PushMsgRecord> it = _msgList.iterator();
			while (it.hasNext()) {
				PushMsgRecord msg = it.next();
				if (msg.get_id() == pushMsgRecord.get_id()) {
					it.remove();
					break;
				}
			}
			_msg_adapter.setData(_msgList);
			_msg_adapter.notifyDataSetChanged();
			lv_msg.setSelection(_msg_adapter.getCount());
			T.showShort(getApplicationContext(), R.string.delete_success);
			break;
		case STR_MSG_TRANSMIT:
			T.showShort(getApplicationContext(), R.string.on_this_function);
			break;
		case STR_MSG_MORE_OPT:
			_isMultipleSelect = true;
			ll_bottom.setVisibility(View.VISIBLE);
			_titleBuilderUtil.setLeftImageView(HIDE_TITLE_BAR_IMAGEVIEW).setLeftText(getResources().getString(R.string.Cancel)).setLeftOnclickListener(this).setRightText(getResources().getString(R.string.delete)).setRightOnclickListener(this);
			_selectMsgList.add(pushMsgRecord);
			_msg_adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads a page of rows from the database at its own offset and posts it. At offset 0 the rows
	 * are posted as they are; otherwise the current _msgList is appended and everything is sorted.
	 * An empty result posts nothing and leaves the list unchanged.
	 */
	static class QueryPushMsgThread extends Thread {

		private PushMsgActivity _act;
		/**
		 * This field hides the activity's static counter of the same name; the offset comes only
		 * from the constructor argument.
		 */
		private int _curMsgCount;
		private int _addMsgCount;

		public QueryPushMsgThread(PushMsgActivity _act, int _curMsgCount, int addMsgCount) {
			this._act = new SoftReference<PushMsgActivity>(_act).get();
			this._curMsgCount = _curMsgCount;
			this._addMsgCount = addMsgCount;
		}

		@Override
		public void run() {
			super.run();
			queryPushMsgFromDB();
		}

		private void queryPushMsgFromDB() {
			String userName = SharedPreUtil.getInstance(_act.getApplicationContext()).getUser().getUserName();
			userName = EcsEncryptor.md5_16bytes(EcsEncryptor.md5_16bytes(userName));
			ArrayList<PushMsgRecord> msgList; 
			if (_act._justViewAlarmMsg) {
				msgList = _act._manager.queryPushAlarmMsgList(userName, 0, _curMsgCount, _addMsgCount);
			}else {
				msgList = _act._manager.queryPushMsgList(userName, _curMsgCount, _addMsgCount);
			}
			if (msgList == null||msgList.size() == 0) {
				return;
			}
			if (_curMsgCount == 0) {	//第一次查询queryPushMsgList的时候直接更新
				EventBus.getDefault().post(new PushMsgListEvent(msgList));
			}else {
				for (PushMsgRecord pushMsgRecord : _act._msgList) {
					msgList.add(pushMsgRecord);
				}
				Collections.sort(msgList, _pushMsgRecordTimeComparable);
				EventBus.getDefault().post(new PushMsgListEvent(msgList));
			}
		}
	}

	/**
	 * Binds message records to rows. It reads whichever list setData last gave it, and
	 * lastPosition records the previously bound position for choosing the row animation.
	 */
	class MsgAdapter extends BaseAdapter {

		private ArrayList<PushMsgRecord> data;
		private int lastPosition = -1;

		public MsgAdapter(ArrayList<PushMsgRecord> data) {
			this.data = data;
		}
		public void setData(ArrayList<PushMsgRecord> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the position, not the record's database id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(_context).inflate(R.layout.list_push_msg, null);
				holder = new ViewHolder();
				holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
				holder.iv_mascot = (ImageView) convertView.findViewById(R.id.iv_mascot);
				holder.tv_msg_device = (TextView) convertView.findViewById(R.id.tv_msg_device);
				holder.tv_mag_time = (TextView) convertView.findViewById(R.id.tv_mag_time);
				holder.tv_msg_content = (TextView) convertView.findViewById(R.id.tv_msg_content);
				holder.iv_is_new_msg = (ImageView) convertView.findViewById(R.id.iv_is_new_msg);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PushMsgRecord pushMsgRecord = data.get(position);
			holder.tv_msg_device.setText(getString(R.string.from) + " " + pushMsgRecord.getDevType());
			holder.tv_mag_time.setText(pushMsgRecord.getTime());
			holder.tv_msg_content.setText(pushMsgRecord.getContent());
			// Color by priority: red for alarm, green for notification, yellow for camera bind
			// changes, white with green text for anything else.
			if (pushMsgRecord.getPriority() == PushMsgRecord.PRIORITY_ALARM) {
				holder.tv_msg_content.setBackground(getResources().getDrawable(R.drawable.jpush_msg_bg_red));
				holder.tv_msg_content.setTextColor(getResources().getColor(R.color.white));
			} else if (pushMsgRecord.getPriority() == PushMsgRecord.PRIORITY_NOTIFICATION) {
				holder.tv_msg_content.setBackground(getResources().getDrawable(R.drawable.jpush_msg_bg_green));
				holder.tv_msg_content.setTextColor(getResources().getColor(R.color.white));
			} else if (pushMsgRecord.getPriority() == PushMsgRecord.PRIORITY_IPC_BIND_CHANGE_NOTIFICATION) {
				holder.tv_msg_content.setBackground(getResources().getDrawable(R.drawable.jpush_msg_bg_yellow));
				holder.tv_msg_content.setTextColor(getResources().getColor(R.color.white));
			} else {
				holder.tv_msg_content.setBackground(getResources().getDrawable(R.drawable.msg_dialog_white));
				holder.tv_msg_content.setTextColor(getResources().getColor(R.color.green_qinkeshi));
			}
			// 最低位为1表示已查看
			if ((pushMsgRecord.getWayView() & 1) == 1) {
				holder.iv_is_new_msg.setVisibility(View.GONE);
			} else {
				holder.iv_is_new_msg.setVisibility(View.VISIBLE);
			}

			if (_isMultipleSelect) {
				holder.iv_select.setVisibility(View.VISIBLE);
			} else {
				holder.iv_select.setVisibility(View.GONE);
			}
			// Position 0 is never animated. A position after the last one bound slides up from the
			// bottom and an earlier one slides down from the top: after 5, binding 6 uses
			// up_from_bottom and binding 4 uses down_from_top.
			if (position != 0) {
				Animation animation = AnimationUtils.loadAnimation(_context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
				convertView.startAnimation(animation);
			}
			lastPosition = position;
			// Recycled rows carry listeners from their last binding, so both click listeners are
			// set again for the current mode on every bind.
			if (!_isMultipleSelect) {
				holder.tv_msg_content.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						holder.tv_msg_content.setSelected(true);
						showMsgOptPop(holder.tv_msg_content, pushMsgRecord);
						return true;
					}
				});
				//如果没进入编辑状态
				holder.tv_msg_content.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Sets the viewed bit on the in-memory record: 2 becomes 3, and 3 stays 3.
						pushMsgRecord.setWayView(pushMsgRecord.getWayView() | 1);
						holder.iv_is_new_msg.setVisibility(View.GONE);
					}
				});
				
			}else {
				holder.tv_msg_content.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (_selectMsgList.contains(pushMsgRecord)) {
							holder.iv_select.setSelected(false);
							_selectMsgList.remove(pushMsgRecord);
						}else {
							holder.iv_select.setSelected(true);
							_selectMsgList.add(pushMsgRecord);
						}
					}
				});
				// In multi-select mode a long press opens no popup.
				holder.tv_msg_content.setOnLongClickListener(null);
				if (_isMultipleSelect) {
					// A recycled row's check mark may belong to another record, so it is reset
					// from _selectMsgList.
					if (_selectMsgList.contains(pushMsgRecord)) {
						holder.iv_select.setSelected(true);
					}else {
						holder.iv_select.setSelected(false);
					}
				}
			}
			return convertView;
		}

	}

	/**
	 * Row view cache stored as each row's tag; updateLvPartly recognizes message rows by this tag.
	 */
	class ViewHolder {

		ImageView iv_select;
		ImageView iv_mascot;
		TextView tv_msg_device;
		TextView tv_mag_time;
		TextView tv_msg_content;
		ImageView iv_is_new_msg;
	}

	/**
	 * Marks one message as read on the server, passing the message id as the first parameter; when
	 * the device is offline it sends nothing.
	 */
	private class MarkJPushMsgTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			if (getNetState(MyApp.app) != InternetHelper.NET_NONE) {
				String msgId = params[0];
				ECSParam.MarkJPushMsgReadTagReq req = new ECSParam.MarkJPushMsgReadTagReq("pro", msgId, true);
				ECSService.markJPushMsgHaveRead(LoginActivity.getSessionId(), GsonUtil.obj2Json(req));
			}
			return null;
		}
	}
	/**
	 * Inner receiver, so it reads the activity's fields directly. A new message causes a re-read
	 * of one row more than the current list holds, starting at offset 0: with 12 shown, 13 rows
	 * are read. A finished save re-reads the current count, or 20 rows when the list is empty.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction()) ) {
	    		String jpushMsgId = intent.getStringExtra("jpushMsgId");
				if (!EcsStringUtils.isNullorWhiteSpace(jpushMsgId)) {		// 标记服务器消息已经被读取
					new MarkJPushMsgTask().execute(jpushMsgId);
				}
				new QueryPushMsgThread(PushMsgActivity.this, 0, _msgList.size()+1).start();
			}else if (MESSAGE_SAVE_COMLETE_ACTION.equals(intent.getAction())) {
				int queryCount = _msgList.size();
				if (queryCount == 0) {
					queryCount = 20;
				}
				new QueryPushMsgThread(PushMsgActivity.this, 0, queryCount).start();
			}
	    }
	}
}

/*
 * Shows the signed-in user's care persons in a list and lets the user add, edit, delete and
 * measure them. The shared _cpList is filled either from the local database by GetLocalCpTask, on
 * every resume and when a pull refresh finds no network, or from the server by GetCpListThread,
 * which rewrites the local table and posts a CpOptionsEvent. Add and delete requests run on
 * UpdateConcernPersonThread, and their outcome comes back as a CpOptResultEvent. A successful add
 * triggers a server reload, while a successful delete removes the row locally. EventBus delivers
 * these events only between onStart and onStop, while the fragment is registered.
 */
package com.hc.activity.cpm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hc.activity.BaseActivity;
import com.hc.activity.BaseFragment;
import com.hc.activity.bluetooth.BluetoothActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.adapter.SelectCpAdapter;
import com.hc.common.CpManager;
import com.hc.common.ECSService;
import com.hc.common.ObjPools;
import com.hc.domain.ConcernPerson;
import com.hc.domain.Device;
import com.hc.event.CpOptionsEvent;
import com.hc.event.NetStateChangeEvent;
import com.hc.event.SearchDevDataEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.DBManagerUtil;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.ImageLoaderDisOptionsUitls;
import com.hc.util.InternetHelper;
import com.hc.util.SharedPreUtil;
import com.hc.util.TextViewInputFilter;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.CircleImage;
import com.hc.view.CustomDialog;
import com.hc.view.PullRefreshLayout.PullRefreshLayout;
import com.hc.view.roamer.slidelistview.SlideBaseAdapter;
import com.hc.view.roamer.slidelistview.SlideListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.xutils.DbManager;

/**
 * One onClick serves as the listener for the title bar, the footer add button and both rows of the
 * measure popup, and it dispatches on the view id.
 */
public class CarePersonFragment extends BaseFragment implements View.OnClickListener {
    @FindView(R.id.slide_lv)
    private SlideListView slide_lv;
    /**
     * Created on the first opening of the measure popup and reused after that. It stays null until
     * then, which is why isPopWinShowing and onStop check it.
     */
    private PopupWindow _pWindow;
    /**
     * Rebuilt on each opening of the person picker. It is kept in a field so that a second request
     * while it is showing does nothing.
     */
    private AlertDialog _selectCpDialog;
    /**
     * Backing list for both SlideAdapter and the picker dialog. It is only cleared and refilled in
     * place, so the adapter keeps seeing the same object. It is changed in onPostExecute and in
     * the event handlers, all on the main thread.
     */
    ArrayList<ConcernPerson> _cpList = new ArrayList<ConcernPerson>();
    private SlideAdapter _adapter;
    /**
     * Gender chosen in the add dialog. After each successful submission it is reset to female, so
     * the next dialog starts from that default.
     */
    private int _cpGender = ConcernPerson.CP_GENDER_FEMALE;
    /**
     * _cpName outlives the add dialog. After a successful add, onEventMainThread reads it again to
     * find the new person for the bind prompt.
     */
    private String _cpName, _cpAge, _cpContact;
    private CustomDialog _addCpDialog;
    /**
     * _loadDialog covers a server add or delete: it is shown before the worker starts and
     * dismissed by the result event. _selectDialog is the two-item long-press menu.
     */
    private NormalDialog _loadDialog, _selectDialog;
    private DbManager _dbManager = null;
    /**
     * Read from shared preferences, keyed by the session id. It tags every stored ConcernPerson
     * row and filters the local queries.
     */
    private String _uid = null;
    private View popupView;
    @FindView(R.id.cp_refresh_layout)
    private PullRefreshLayout cp_refresh_layout;
    private Context _context;

    /**
     * Any id other than the two gender buttons falls back to female, so after any check change
     * _cpGender holds one of the two constants.
     */
    private RadioGroup.OnCheckedChangeListener rbtnListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId){
                case R.id.rbtn_add_cp_male:
                    _cpGender = ConcernPerson.CP_GENDER_MALE;
                    break;
                case R.id.rbtn_add_cp_female:
                    _cpGender = ConcernPerson.CP_GENDER_FEMALE;
                    break;
                default:
                    _cpGender = ConcernPerson.CP_GENDER_FEMALE;
                    break;
            }
        }
    };
    /**
     * _selectDialog is shared by all rows, so a fresh item listener bound to the pressed person is
     * installed before each showing.
     */
    private AdapterView.OnItemLongClickListener longListen = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final ConcernPerson cp = (ConcernPerson) parent.getAdapter().getItem(position);
            _selectDialog.setOnItemClickListener(cpOpsItemListener(cp));
            _selectDialog.showSelectorDialog();
            // Returning true consumes the long press, so the plain item click that opens health
            // data does not fire as well.
            return true;
        }
    };
    /**
     * A short tap opens the person's health data screen and passes the ConcernPerson as the "cp"
     * extra.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            ConcernPerson cp = (ConcernPerson) parent.getAdapter().getItem(position);
            Intent intent = new Intent(getActivity(), ConcernPersonHealthDataActivity.class);
            intent.putExtra("cp", cp);
            startActivity(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. initVariable sets _context before initWidget builds the adapter with
        // it. initView gets the inflated view before initWidget and widgetListener use slide_lv
        // and cp_refresh_layout.
        View view = inflater.inflate(R.layout.care_person, container, false);
        initVariable();
        initView(view);
        initWidget();
        initNetHint(view);
        widgetListener();
        // Both ends of the title bar route to this fragment's onClick. There, iv_left finishes the
        // activity and tv_right opens the measure popup.
        new TitleBuilderUtil(view, R.id.cp_title_bar).setLeftImageView(R.drawable.b_left)
                .setLeftOnclickListener(this)
                .setMidTitle(getResources().getString(R.string.health_data))
                .setTitleRes(R.color.actionbar_res_color)
                .setRightText(getResources().getString(R.string.measure))
                .setRightOnclickListener(this);
        return view;
    }


    /**
     * Each resume reloads only the local table. A server fetch happens only on a pull refresh or
     * after a successful add.
     */
    @Override
    public void onResume() {
        super.onResume();
        new GetLocalCpTask().execute(_uid);
    }

    private void initVariable() {
        _context = getActivity();
        _uid = SharedPreUtil.getInstance(_context.getApplicationContext()).getString(
                LoginActivity.getSessionId());
        _dbManager = DBManagerUtil.getDBInstance();
        _loadDialog = new NormalDialog(getActivity());
        _selectDialog = new NormalDialog(getActivity());
        // The menu rows show these two resource strings. cpOpsItemListener later compares the
        // tapped row's text against the same strings, so the two must stay distinct.
        String menu_set_item = getResources().getString(R.string.menu_set_item);
        String menu_del_item = getResources().getString(R.string.menu_del_item);
        String[] menu = {menu_set_item, menu_del_item};
        _selectDialog.setListData(menu);
    }

    private void initWidget() {
        // The add button sits in a list footer, so it scrolls with the rows and is not counted by
        // the adapter.
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.play_dev_list_footer, null, false);
        Button btn_add_cp = (Button) footerView.findViewById(R.id.btn_add);
        slide_lv.addFooterView(footerView);
        btn_add_cp.setText(R.string.add_care_person);
        btn_add_cp.setOnClickListener(this);
        _adapter = new SlideAdapter(_context);
        slide_lv.setAdapter(_adapter);

        cp_refresh_layout.setRefreshStyle(PullRefreshLayout.STYLE_RING);
        cp_refresh_layout.setDurations(700, 0);
        // Pulling down goes through getCpList, which picks the local or the server source
        // depending on the connection.
        cp_refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getCpList();
            }

            @Override
            public void onComplete() {
            }
        });
    }


    /**
     * Picks the data source. With no connection it reloads the local table for _uid, and does
     * nothing when _uid is null. Otherwise it starts a server fetch whose result comes back as a
     * CpOptionsEvent.
     */
    private void getCpList() {
        // 0 means no network: fall back to the locally stored list
        if (((BaseActivity) getActivity()).getNetState(getActivity().getApplicationContext()) == InternetHelper.NET_NONE) {
            if (_uid != null) {
                new GetLocalCpTask().execute(_uid);
            }
        } else {
            // The one-argument constructor leaves opt at its default of 0, so the event is handled
            // as a plain reload.
            new GetCpListThread(this).start();
        }
    }

    private void widgetListener() {
        slide_lv.setOnItemLongClickListener(longListen);
        slide_lv.setOnItemClickListener(listener);
    }

    /**
     * The chosen option is identified by the text of the tapped row's name view, not by its
     * position. The menu is dismissed first; then edit opens EditCarePersonActivity with the
     * person, and delete asks for confirmation.
     */
    private AdapterView.OnItemClickListener cpOpsItemListener(final ConcernPerson cp) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentDlg, View viewDlg, int positionDlg, long idDlg) {
                TextView tv_name = (TextView) viewDlg.findViewById(R.id.name);
                String opt_name = tv_name.getText().toString();
                _selectDialog.dismiss();
                // Text that matches neither string only closes the menu.
                if (opt_name.equals(getResources().getString(R.string.menu_set_item))) {
                    Intent intent = new Intent(_context, EditCarePersonActivity.class);
                    intent.putExtra("cp", cp);
                    _context.startActivity(intent);
                } else if (opt_name.equals(getResources().getString(R.string.menu_del_item))) {
                    showDelSureDialog(cp);
                }
            }
        };
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                addCarePerson();
                break;
            case R.id.iv_left:
                getActivity().finish();
                break;

            case R.id.tv_right:
                // A tap while the popup is already open is ignored. showNearBlePop repeats this
                // check itself.
                if (!isPopWinShowing()) {
                    showNearBlePop(v);
                }
                break;

            case R.id.ll_near_hamnatodynamometer:
                // Both popup rows dismiss the popup first. Its dismiss listener then sets the
                // window alpha back to full.
                _pWindow.dismiss();
                Intent intentBp = new Intent(getActivity(),
                        BluetoothActivity.class);
                // These are the same launch extras as startBleScaleScanAct, but with the blood
                // pressure device type and no person attached.
                intentBp.putExtra("bt_type", 11);
                intentBp.putExtra("device_type", Device.Hamnatodynamometer.class.getSimpleName());
                startActivity(intentBp);
                break;

            case R.id.ll_near_blescale:
                _pWindow.dismiss();
                // A scale measurement needs a person, so this opens the picker instead of
                // launching the scan directly.
                showSelectCpDialog();
                break;
        }
    }

    /**
     * Builds a new dialog on each call. The OK handler validates name, age and height, copies the
     * values into the shared fields, and then sends an "add" request on a worker thread.
     */
    private void addCarePerson() {
        // 填写ADDCP
        T.showShort(getActivity().getApplicationContext(), R.string.add_care_person);
        View _addDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.add_careperson_dialog, null);
        final EditText et_add_name = (EditText) _addDialogView.findViewById(R.id.et_add_name);
        // The name and contact fields share the same TextViewInputFilter limit of 40.
        et_add_name.setFilters(new InputFilter[]{new TextViewInputFilter(40)});
        final EditText et_add_cp_age = (EditText) _addDialogView.findViewById(R.id.et_add_cp_age);
        final EditText et_add_cp_height = (EditText) _addDialogView.findViewById(R.id.et_add_cp_height);
        RadioGroup rbtn_group_add_cp_gender = (RadioGroup) _addDialogView.findViewById(R.id.rbtn_group_add_cp_gender);
        final RadioButton rbtn_add_cp_male = (RadioButton) _addDialogView.findViewById(R.id.rbtn_add_cp_male);
        final RadioButton rbtn_add_cp_female = (RadioButton) _addDialogView.findViewById(R.id.rbtn_add_cp_female);
        final EditText et_add_cp_contact = (EditText) _addDialogView.findViewById(R.id.et_add_cp_contact);
        et_add_cp_contact.setFilters(new InputFilter[]{new TextViewInputFilter(40)});
        // rbtnListener updates _cpGender as soon as a button is checked. The OK handler reads the
        // buttons again anyway, so if neither is checked, _cpGender keeps the value it already
        // held.
        rbtn_group_add_cp_gender.setOnCheckedChangeListener(this.rbtnListener);

        CustomDialog.Builder builder = new CustomDialog.Builder(_context)
                .setMessage("add_cp")
                .setTitle(getResources().getString(R.string.please_input_cp_info));
        _addCpDialog = builder.getDialog();
        _addCpDialog.setCancelable(true);
        _addCpDialog.addView(_addDialogView);
        _addCpDialog.setPositiveButton(getResources().getString(R.string.OK),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _cpName = et_add_name.getText().toString();
                        _cpAge = et_add_cp_age.getText().toString();
                        String cpHeight = et_add_cp_height.getText().toString();
                        if (rbtn_add_cp_male.isChecked()) {
                            _cpGender = ConcernPerson.CP_GENDER_MALE;
                        } else if (rbtn_add_cp_female.isChecked()) {
                            _cpGender = ConcernPerson.CP_GENDER_FEMALE;
                        }
                        _cpContact = et_add_cp_contact.getText().toString();
                        // The name must not be blank. Age and height must not be blank and must
                        // contain no spaces, so text with a space in it is rejected rather than
                        // trimmed.
                        if (EcsStringUtils.isNullorWhiteSpace(_cpName)
                                || EcsStringUtils.isNullorWhiteSpace(_cpAge)
                                || _cpAge.contains(" ")
                                || EcsStringUtils.isNullorWhiteSpace(cpHeight)
                                || cpHeight.contains(" ")) {
                            T.showShort(getActivity().getApplicationContext(), R.string.err_no_input);
                        } else if (_cpGender != ConcernPerson.CP_GENDER_MALE && _cpGender != ConcernPerson.CP_GENDER_FEMALE) {
                            T.showShort(getActivity().getApplicationContext(), R.string.no_choose_gender);
                        } else {
                            // Age must be within 0..120 and height within 30..200, both inclusive.
                            // For example, age 121 or height 29 shows the matching out-of-bounds
                            // toast and leaves the dialog open for correction.
                            int age = Integer.valueOf(_cpAge);
                            if (age > 120 || age < 0) {
                                T.showShort(getActivity().getApplicationContext(), R.string.out_of_bounds_age);
                            } else {
                                int height = Integer.valueOf(cpHeight);
                                if (height > 200 || height < 30) {
                                    T.showShort(getActivity().getApplicationContext(), R.string.out_of_bounds_height);
                                } else {
                                    // The add request carries only the new-person fields. Unlike a
                                    // delete, cpId and cpOldName are left unset.
                                    ECSParam.SetUserConcernPerson setCP = new ECSParam.SetUserConcernPerson();
                                    setCP.sessionId = LoginActivity.getSessionId();
                                    setCP.cpNewName = _cpName;
                                    setCP.cpNewAge = age;
                                    setCP.cpNewGender = _cpGender;
                                    setCP.cpNewHeight = height;
                                    setCP.operation = "add";
                                    // The contact is optional and is attached only when it has
                                    // non-blank text.
                                    if (!EcsStringUtils.isNullorWhiteSpace(_cpContact)) {
                                        setCP.setContact(_cpContact);
                                    }

                                    // The dialog closes and the gender resets before the request
                                    // goes out. The loading dialog stays up until
                                    // onEventMainThread(CpOptResultEvent) dismisses it.
                                    _addCpDialog.dismiss();
                                    et_add_name.setText("");
                                    et_add_cp_age.setText("");
                                    _cpGender = ConcernPerson.CP_GENDER_FEMALE;
                                    _loadDialog.showLoadingDialog2();
                                    new UpdateConcernPersonThread(setCP).start();
                                }
                            }
                        }
                    }
                });

        _addCpDialog.setNegativeButton(getResources().getString(R.string.Cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _addCpDialog.dismiss();
                    }
                });
        // Clears name and age on every dismissal, including Cancel and a back press. Each call of
        // addCarePerson inflates fresh views anyway.
        _addCpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                et_add_name.setText("");
                et_add_cp_age.setText("");
            }
        });
        _addCpDialog.show();
    }


    /**
     * Shown after a successful add. It offers to open EditCarePersonActivity for the new person,
     * found by matching cpName against the refreshed _cpList. The first match by name wins; with
     * no match, the activity starts without a "cp" extra.
     */
    private void showPromptDialog(final String cpName) {
        final CustomDialog isAttach = new CustomDialog.Builder(getActivity()).getDialog();
        isAttach.setTitle(getResources().getString(R.string.sure_to_jump));
        isAttach.setMessage(getResources().getString(R.string.bind_dev));
        isAttach.setPositiveButton(getResources().getString(R.string.OK),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(_context, EditCarePersonActivity.class);
                        for (ConcernPerson concernPerson : _cpList) {
                            if (cpName.equals(concernPerson.getConcernPersonName())) {
                                intent.putExtra("cp", concernPerson);
                                break;
                            }
                        }
                        _context.startActivity(intent);
                        isAttach.dismiss();
                    }
                });
        isAttach.setNegativeButton(getResources().getString(R.string.Cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isAttach.dismiss();
                    }
                });
        isAttach.show();
    }

    // 显示对话框
    private void showDelSureDialog(final ConcernPerson cp) {
        // Confirming sends a "delete" request that names the person by cid, with both the old and
        // new names set to the current name. The local row and list entry are removed only after
        // the server reports success.
        final CustomDialog isDelete = new CustomDialog.Builder(getActivity()).getDialog();
        isDelete.setTitle(getResources().getString(R.string.sure_to_delete));
        isDelete.setMessage(getResources().getString(R.string.delete_cp));
        isDelete.setPositiveButton(getResources().getString(R.string.OK), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ECSParam.SetUserConcernPerson setCP = new ECSParam.SetUserConcernPerson();
                setCP.sessionId = LoginActivity.getSessionId();
                setCP.cpId = cp.getCid();
                setCP.cpNewName = cp.getConcernPersonName();
                setCP.cpOldName = cp.getConcernPersonName();
                setCP.operation = "delete";
                isDelete.dismiss();
                _loadDialog.showLoadingDialog2();
                new UpdateConcernPersonThread(setCP).start();

            }

        });

        isDelete.setNegativeButton(getResources().getString(R.string.Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDelete.dismiss();
            }
        });
        isDelete.show();
    }

    /**
     * 选择护理人 对话框
     */
    public void showSelectCpDialog() {
        // The call is ignored while the picker is already showing. With an empty list it only
        // shows a toast, since there is no one to measure.
        if (_selectCpDialog == null || !_selectCpDialog.isShowing()) {
            if (_cpList == null || _cpList.size() == 0) {
                T.showShort(_context.getApplicationContext(), R.string.no_cp_please_try_again_later);
            } else {
                View view = LayoutInflater.from(_context).inflate(R.layout.dialog_cp_list, null);
                TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
                dialog_title.setVisibility(View.VISIBLE);
                Button btn_close = (Button) view.findViewById(R.id.btn_close);
                ListView lv_select_cp = (ListView) view.findViewById(R.id.lv_deattach_cp);
                final SelectCpAdapter _selectCpAdapter = new SelectCpAdapter(_context, _cpList);
                lv_select_cp.setAdapter(_selectCpAdapter);

                // A new AlertDialog is created on each opening. setContentView comes after show,
                // so the custom layout replaces the content the dialog sets up when it is shown.
                _selectCpDialog = new AlertDialog.Builder(_context).create();
                btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _selectCpDialog.dismiss();
                    }
                });

                lv_select_cp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> onItemClickListener, View view, int position, long id) {
                        ConcernPerson cp = (ConcernPerson) onItemClickListener.getAdapter().getItem(position);
                        if (cp == null) {
                            T.showShort(_context.getApplicationContext(), R.string.select_failed_please_try_again);
                        } else {
                            // A person with a height of 0 still goes on to the scan, after a
                            // warning toast.
                            if (cp.getHeight() == 0) {
                                T.showShort(_context.getApplicationContext(), R.string.no_height_cp);
                            }
                            startBleScaleScanAct(cp);
                            _selectCpDialog.dismiss();
                        }
                    }
                });
                _selectCpDialog.show();
                _selectCpDialog.setContentView(view);
            }
        }
    }

    /**
     * Passes the chosen person as the "concern_person" extra, together with the scale device type.
     */
    private void startBleScaleScanAct(ConcernPerson cp) {
        Intent intent = new Intent(getActivity(), BluetoothActivity.class);
        intent.putExtra("bt_type", 11);
        intent.putExtra("device_type", Device.BLEScale.class.getSimpleName());
        intent.putExtra("concern_person", cp);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration spans onStart..onStop, so results a worker posts while the fragment is
        // stopped are not delivered here. The list then stays as it was until the next resume
        // reloads it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Dismissing the popup also runs its dismiss listener, which sets the window alpha back to
        // full.
        if (_pWindow != null) {
            _pWindow.dismiss();
        }
    }

    /**
     * Receives the server list from GetCpListThread. A null list means the fetch failed and only a
     * toast is shown. Otherwise the entries are copied into _cpList, sorted with CpManager's
     * comparator, and the adapter is refreshed.
     */
    public void onEventMainThread(CpOptionsEvent cpOptionsEvent) {
        int opt = cpOptionsEvent.getOpt();
        ArrayList<ConcernPerson> cpList = cpOptionsEvent.getCpList();
        if (cpList == null) {
            T.showShort(getActivity().getApplicationContext(), R.string.err_net);
        } else {
            _cpList.clear();
            for (ConcernPerson concernPerson : cpList) {
                _cpList.add(concernPerson);
            }
            // Emptying the event's list after the copy leaves _cpList as the only holder of the
            // entries.
            cpList.clear();
            Collections.sort(_cpList, CpManager.getConcernPersonComparable());
            _adapter.notifyDataSetChanged();
            // 11: list reloaded after adding a care person
            if (opt == CpOptionsEvent.ADD_SUCCESS) {
                // _cpName still holds the name typed in the add dialog, and it is used to find the
                // new person in the refreshed list.
                showPromptDialog(_cpName);
            }
            // Tells other subscribers that the set of persons changed. The same event is posted
            // after a local delete.
            EventBus.getDefault().post(new SearchDevDataEvent());
        }
    }

    /**
     * Handles the reply to an add or delete. The loading dialog is dismissed first for either
     * operation. A null return code, "fail" or any other unknown code all lead to that operation's
     * failure toast.
     */
    public void onEventMainThread(CpOptionsEvent.CpOptResultEvent event) {
        if (_loadDialog.dialog != null && _loadDialog.isShowing()) {
            _loadDialog.dismiss();
        }

        BgsRetCode bgsRetCode = event.getBgsRetCode();
        ECSParam.SetUserConcernPerson setCp = event.getCpOptInfo();
        if ("delete".equals(setCp.getOperation())) {
            if (bgsRetCode == null) {
                T.showShort(getActivity().getApplicationContext(), R.string.fail_delete);
            } else {
                String retCode = bgsRetCode.getRetCode();
                if ("fail".equals(retCode)) {
                    T.showShort(getActivity().getApplicationContext(), R.string.fail_delete);
                } else if ("success".equals(retCode)) {
                    T.showShort(getActivity().getApplicationContext(), R.string.delete_success);
                    // UpdateLocalCpTask needs only the cid, so a bare ConcernPerson carries it.
                    ConcernPerson cp = new ConcernPerson();
                    cp.setCid(setCp.getCpId());
                    new UpdateLocalCpTask().execute(cp);
                } else {
                    T.showShort(getActivity().getApplicationContext(), R.string.fail_delete);
                }
            }
        } else if ("add".equals(setCp.getOperation())) {
            if (bgsRetCode == null) {
                T.showShort(getActivity().getApplicationContext(), R.string.fail_add);
            } else {
                String retCode = bgsRetCode.getRetCode();

                if ("fail".equals(retCode)) {
                    T.showShort(getActivity().getApplicationContext(), R.string.fail_add);
                } else if ("success".equals(retCode)) {
                    T.showShort(getActivity().getApplicationContext(), R.string.add_success);
                    // A successful add is followed by a full server reload tagged ADD_SUCCESS.
                    // That reload leads to the bind prompt once the list arrives.
                    new GetCpListThread(CpOptionsEvent.ADD_SUCCESS, this).start();
                } else {
                    T.showShort(getActivity().getApplicationContext(), R.string.fail_add);
                }
            }

        }
    }

    public void onEventMainThread(NetStateChangeEvent netStateChangeEvent) {
        // Rereads the current connection state rather than taking it from the event, then shows or
        // hides the no-network hint to match.
        if (((BaseActivity)getActivity()).getNetState(getActivity().getApplicationContext())
                == InternetHelper.NET_NONE) {
            _netBrokenHintUtils.showNetHint();
        } else {
            _netBrokenHintUtils.hideNetHint();
        }
    }

    private boolean isPopWinShowing() {
        return _pWindow != null && _pWindow.isShowing();
    }

    /**
     * The popup window and its view are created once and reused. Focus and a background drawable
     * are set on every showing so that a touch outside dismisses it.
     */
    private void showNearBlePop(View v) {
        if (!isPopWinShowing()) {
            if (_pWindow == null) {
                popupView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.popup_near_ble, null);
                _pWindow = new PopupWindow(popupView,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            _pWindow.setFocusable(true);
            _pWindow.setBackgroundDrawable(new BitmapDrawable());

            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
            alphaAnimation.setDuration(200);
            ScaleAnimation sAnim = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            sAnim.setDuration(200);
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(sAnim);
            // The new popup content fades from half opacity and grows from half size about its
            // center, over 200 ms.
            popupView.setAnimation(animationSet);
            // 获取需要在其上方显示的控件的位置信息
            int[] location = new int[2];
            v.getLocationInWindow(location);
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            // The content is measured with UNSPECIFIED specs so its natural width is known before
            // the popup is placed.
            _pWindow.getContentView().measure(w, h);
            int width = _pWindow.getContentView().getMeasuredWidth();
            // This right-aligns the popup with the anchor. For a 300px wide popup under a 100px
            // wide anchor, xoff = -300 + 100 = -200, so the popup's right edge lines up with the
            // anchor's right edge.
            int xoff = -width + v.getWidth();
            int yoff = v.getPaddingBottom();
            // The activity window is dimmed to 0.6 while the popup is up. The dismiss listener
            // below sets it back to 1.0.
            changeAlpha(0.6f);

            _pWindow.showAsDropDown(v, xoff, yoff);
            _pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    changeAlpha(1.0f);
                }
            });

            //实例化控件
            LinearLayout ll_near_hamnatodynamometer = (LinearLayout) popupView.findViewById(R.id.ll_near_hamnatodynamometer);
            LinearLayout ll_near_blescale = (LinearLayout) popupView.findViewById(R.id.ll_near_blescale);

            //监听
            ll_near_hamnatodynamometer.setOnClickListener(this);
            // The popup view is reused, so these listeners are set again on every showing and
            // simply replace the earlier ones.
            ll_near_blescale.setOnClickListener(this);
        }
    }

    /**
     * Applies the alpha to the whole activity window through its layout params, where 1.0 means
     * fully opaque.
     */
    public void changeAlpha(float alpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Deletes the stored row matching _uid and the given cid off the main thread. It then removes
     * the first list entry with that cid and refreshes the list. A missing row is not an error.
     * cid stays null only if the query or delete throws; the list then stays unchanged but is
     * still redrawn.
     */
    class UpdateLocalCpTask extends AsyncTask<ConcernPerson, Void, String> {
        @Override
        protected String doInBackground(ConcernPerson... params) {
            String cid = null;
            try {
                ConcernPerson localCp = _dbManager.selector(ConcernPerson.class)
                        .where("uid", "=", _uid)
                        .and("cid", "=", params[0].getCid()).findFirst();
                if (localCp != null) {
                    _dbManager.delete(localCp);
                }
                cid = params[0].getCid();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cid;
        }

        @Override
        protected void onPostExecute(String cid) {
            if (cid != null) {
                for (Iterator<ConcernPerson> iterator = _cpList.iterator(); iterator.hasNext(); ) {
                    ConcernPerson cp = iterator.next();
                    if (cp.getCid().equals(cid)) {
                        iterator.remove();
                        break;
                    }
                }
            }
            _adapter.notifyDataSetChanged();
            EventBus.getDefault().post(new SearchDevDataEvent());
        }
    }

    /**
     * Static, so it keeps no fragment reference and reports back only through EventBus. Each
     * outcome of parsing the reply, including a thrown exception, is posted as a CpOptResultEvent.
     * Each event carries the original request, so the handler can tell an add from a delete by its
     * operation.
     */
    static class UpdateConcernPersonThread extends Thread {
        private ECSParam.SetUserConcernPerson _setCP;

        public UpdateConcernPersonThread(ECSParam.SetUserConcernPerson _setCP) {
            this._setCP = _setCP;
        }

        @Override
        public void run() {
            super.run();
            String result = ECSService.updateConcernPerson(_setCP);
            try {
                BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
                if (bgsRetCode == null) {
                    // A result event with a null return code marks a failed or unparseable reply.
                    EventBus.getDefault().post(new CpOptionsEvent.CpOptResultEvent(_setCP, (BgsRetCode) null));
                } else {
                    EventBus.getDefault().post(new CpOptionsEvent.CpOptResultEvent(_setCP, bgsRetCode));
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new CpOptionsEvent.CpOptResultEvent(_setCP, (BgsRetCode) null));
            }
        }
    }

    /**
     * Reads the fragment's _cpList directly, so every change to that list must happen on the main
     * thread and be followed by notifyDataSetChanged.
     */
    class SlideAdapter extends SlideBaseAdapter {

        public SlideAdapter(Context context) {
            super(context);
        }

        @Override
        public SlideListView.SlideMode getSlideModeInPosition(int position) {
            // Every row reports slide mode NONE.
            return SlideListView.SlideMode.NONE;
        }

        @Override
        public int getFrontViewId(int position) {
            return R.layout.list_care_person_item;
        }

        @Override
        public int getLeftBackViewId(int position) {
            return R.layout.row_left_back_view;
        }

        @Override
        public int getRightBackViewId(int position) {
            return R.layout.row_right_back_view;
        }

        /**
         * Rows alternate between two view types by parity, matching the two background colors
         * below. A recycled view therefore always comes from a row of the same parity.
         */
        @Override
        public int getItemViewType(int position) {
            // 根据position不同获取界面布局
            if (position % 2 == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return _cpList == null ? 0 : _cpList.size();

        }

        @Override
        public Object getItem(int position) {
            return _cpList == null ? null : _cpList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes whenever the list is re-sorted or an
            // entry is removed.
            return _cpList == null ? 0 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = createConvertView(position);
                holder = new ViewHolder();
                // The edit, delete and detail views may be absent from the item layout, which is
                // why they are null-checked below.
                holder.iv_edit_cp = (ImageView) convertView.findViewById(R.id.iv_edit_cp);
                holder.iv_delete_cp = (ImageView) convertView.findViewById(R.id.iv_delete_cp);
                holder.detail = (Button) convertView.findViewById(R.id.detail);
                holder.im_item_image = (CircleImage) convertView.findViewById(R.id.im_item_image);
                holder.tv_item_relationship = (TextView) convertView.findViewById(R.id.tv_item_relationship);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ConcernPerson cp = _cpList.get(position);
            // A stored portrait URL is loaded by the image loader, with account_icon as the
            // fallback. Without a URL, a built-in icon is picked from age and gender.
            if (!TextUtils.isEmpty(cp.getHeadPortrait())) {
                ImageLoader.getInstance().displayImage(cp.getHeadPortrait(),
                        holder.im_item_image,
                        ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
            } else {
                holder.im_item_image.setImageResource(CpManager.getCpAgeIcon(cp.getAge(), cp.getGender()));
            }
            holder.tv_item_relationship.setText(cp.getConcernPersonName());

            if (holder.iv_edit_cp != null) {
                // The listeners are reset on every bind, so a recycled view acts on the person now
                // at this position and not on its earlier one.
                holder.iv_edit_cp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(_context, EditCarePersonActivity.class);
                        intent.putExtra("cp", cp);
                        _context.startActivity(intent);
                    }
                });
            }

            if (holder.iv_delete_cp != null) {
                holder.iv_delete_cp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDelSureDialog(cp);
                        notifyDataSetChanged();
                    }
                });
            }

            if (holder.detail != null) {
                holder.detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            // 设置奇数偶数数据背景色不一样
            if (position % 2 == 0) {
                // The background color is chosen by row parity, the same split that
                // getItemViewType uses.
                convertView.setBackgroundColor(Color.parseColor("#50BBFFFF"));
            } else if (position % 2 == 1) {
                convertView.setBackgroundColor(Color.parseColor("#5087CEEB"));
            }
            return convertView;
        }

        class ViewHolder {
            ImageView iv_edit_cp;
            ImageView iv_delete_cp;
            CircleImage im_item_image;
            TextView tv_item_relationship;
            Button detail;
        }

    }

    /**
     * Queries all stored rows for the uid passed in, on a background thread. A failed query yields
     * null, which onPostExecute treats as an empty list, so the display is cleared.
     */
    class GetLocalCpTask extends AsyncTask<String, Void, ArrayList<ConcernPerson>> {
        @Override
        protected ArrayList<ConcernPerson> doInBackground(String... params) {
            ArrayList<ConcernPerson> cpList = null;
            try {
                cpList = (ArrayList) _dbManager.selector(ConcernPerson.class)
                        .where("uid", "=", params[0]).findAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cpList;
        }

        @Override
        protected void onPostExecute(ArrayList<ConcernPerson> cpList) {
            _cpList.clear();
            if (cpList != null) {
                for (ConcernPerson cp : cpList) {
                    _cpList.add(cp);
                }
            }
            // Sorting here with the same comparator as the server path keeps the order the same
            // whichever source filled the list.
            Collections.sort(_cpList, CpManager.getConcernPersonComparable());
            _adapter.notifyDataSetChanged();
        }

    }

    /**
     * Fetches the person list from the server, replaces the local ConcernPerson table with it, and
     * posts a CpOptionsEvent carrying opt and the list. The failure paths inside the try, namely
     * an unparsed reply, "fail", an unknown code, a blank value or an exception, post a null list
     * instead.
     */
    static class GetCpListThread extends Thread {
        private int opt;
        private CarePersonFragment carePersonFragment;

        public GetCpListThread(CarePersonFragment carePersonFragment) {
            WeakReference<CarePersonFragment> weakReference = new WeakReference<>(carePersonFragment);
            this.carePersonFragment = weakReference.get();
        }

        /**
         * opt is echoed in the posted event so the receiver knows why the list was fetched, for
         * example ADD_SUCCESS after an add.
         */
        public GetCpListThread(int opt, CarePersonFragment carePersonFragment) {
            this.opt = opt;
            WeakReference<CarePersonFragment> weakReference = new WeakReference<>(carePersonFragment);
            this.carePersonFragment = weakReference.get();
        }

        @Override
        public void run() {
            super.run();
            String result = ECSService
                    .getConcernPerson(LoginActivity.getSessionId());
            try {
                BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
                if (bgsRetCode == null) {
                    EventBus.getDefault().post(new CpOptionsEvent(opt, null));
                } else {
                    String retCode = bgsRetCode.getRetCode();
                    if ("fail".equals(retCode)) {
                        EventBus.getDefault().post(new CpOptionsEvent(opt, null));
                    } else if ("success".equals(retCode)) {
                        String retValue = bgsRetCode.getRetValue();
                        if (EcsStringUtils.isNullorWhiteSpace(retValue)) {
                            EventBus.getDefault().post(new CpOptionsEvent(opt, null));
                        } else {
                            ArrayList<ConcernPerson> cpList = ObjPools.getGson().fromJson(
                                    retValue,
                                    new TypeToken<ArrayList<ConcernPerson>>() {
                                    }.getType());
                            // The whole ConcernPerson table is dropped, not just this uid's rows.
                            // Each server entry is then saved tagged with the fragment's _uid, so
                            // the local table holds only the last server reply.
                            carePersonFragment._dbManager.dropTable(ConcernPerson.class);
                            for (ConcernPerson cp : cpList) {
                                cp.setUid(carePersonFragment._uid);
                                carePersonFragment._dbManager.saveOrUpdate(cp);
                            }
                            // The same list object is posted, and the receiver copies it and then
                            // clears it.
                            EventBus.getDefault().post(new CpOptionsEvent(opt, cpList));
                        }
                    } else {
                        EventBus.getDefault().post(new CpOptionsEvent(opt, null));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new CpOptionsEvent(opt, null));
            }
        }
    }
}

/*
 * Lets the user view and edit one cared-for person's profile (name, age, gender, height, contact
 * and head portrait), save the changes to the server and the local xUtils database, or delete the
 * person. onCreate takes the ConcernPerson from the "cp" extra, copies its values into fields and
 * fills the rows. Tapping a row opens a separate editor activity, and its result comes back as a
 * CpOptionsEvent handled by one of the onEventMainThread methods, which updates both the field and
 * the row text. Saving runs ModifyCpThread, whose result event leads to UpdateLocalCpTask and then
 * a FinishEditCpActEvent that closes the screen. Deleting runs UpdateConcernPersonTask and then
 * DeleteLocalCpTask. Contact edits go through a dialog and UpdateCpContactTask, and portrait
 * changes go through a popup, the upload presenter and an upload started on an RxJava io thread.
 */
package com.hc.activity.cpm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hc.activity.BaseActivity;
import com.hc.activity.dm.AttachedDevActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.common.CpManager;
import com.hc.common.ECSService;
import com.hc.common.UploadHeadPortrait.UploadHeadPortraitContract;
import com.hc.common.UploadHeadPortrait.UploadHeadPortraitPresenter;
import com.hc.domain.ConcernPerson;
import com.hc.event.CpOptionsEvent;
import com.hc.event.FinishEvent;
import com.hc.event.SearchDevDataEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.AppUtils;
import com.hc.util.DBManagerUtil;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.ImageLoaderDisOptionsUitls;
import com.hc.util.InternetHelper;
import com.hc.util.JacksonUtil;
import com.hc.util.OkHttpClientManager;
import com.hc.util.SharedPreUtil;
import com.hc.util.TextViewInputFilter;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.CircleImage;
import com.hc.view.CustomDialog;
import com.hc.view.materialdesign.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * One onClick handles the title bar, every profile row, the delete button and the portrait popup's
 * items. The two UploadHeadPortrait interfaces let the presenter created in onCreate hand back a
 * chosen image file, a failure or a cancel.
 */
public class EditCarePersonActivity extends BaseActivity implements View.OnClickListener, UploadHeadPortraitPresenter.FileHandlerCallback, UploadHeadPortraitContract.UploadHeadPortraitView {

    /**
     * Each row below is annotated with its layout id and gets this activity as its click listener
     * in initWidget.
     */
    @FindView(R.id.rl_icon)
    private RelativeLayout rl_icon;
    // 名称布局
    @FindView(R.id.rl_name)
    private RelativeLayout rl_name;
    // 年龄布局
    @FindView(R.id.rl_age)
    private RelativeLayout rl_age;
    // 性别布局
    @FindView(R.id.rl_gender)
    private RelativeLayout rl_gender;
    //身高布局
    @FindView(R.id.rl_height)
    private RelativeLayout rl_height;
    // 绑定设备布局
    @FindView(R.id.rl_attach_dev)
    private RelativeLayout rl_attach_dev;
    //关注的布局
    @FindView(R.id.rl_care_dev)
    private RelativeLayout rl_care_dev;
    //修改联系方式
    @FindView(R.id.rl_modify_contact)
    private RelativeLayout rl_modify_contact;
    // 删除按钮
    @FindView(R.id.btn_delete_cp)
    private Button btn_delete_cp;

    // 用户头像
    @FindView(R.id.iv_cp_icon)
    private CircleImage iv_cp_icon;
    // 名称
    @FindView(R.id.tv_name)
    private TextView tv_name;
    // 年龄
    @FindView(R.id.tv_age)
    private TextView tv_age;
    // 性别
    @FindView(R.id.tv_gender)
    private TextView tv_gender;
    //身高
    @FindView(R.id.tv_height)
    private TextView tv_height;
    //修改头像
    @FindView(R.id.tv_edit_icon)
    private TextView tv_edit_icon;
    //绑定的设备
    @FindView(R.id.tv_attached_dev)
    private TextView tv_attached_dev;

    /**
     * Shows the contact; UpdateCpContactTask sets it again after every contact update attempt.
     */
    @FindView(R.id.tv_contact)
    private TextView tv_contact;

    /**
     * Anchor view for showing the portrait popup at the bottom of the screen.
     */
    @FindView(R.id.ll_parent)
    LinearLayout ll_parent;

    /**
     * Static so getCpId and get_cpName can read it without an instance. Each onCreate that has a
     * valid extra overwrites it, so it holds the id of the most recently opened person.
     */
    private static String _cpId; // 关注或监护的人ID
    /**
     * Stays as loaded in onCreate. It is sent as cpOldName on save and passed to
     * AttachedDevActivity.
     */
    private static String _cpOldName;  //原有关注或监护的人姓名
    /**
     * Set by the name event and passed to EditCpNameActivity as its starting value. Save reads
     * tv_name instead, which the same event handler keeps equal to it.
     */
    public String _cpNewName;  //关注/监护人的新名字
    private ConcernPerson _cp;
    /**
     * The age, gender and height below are working copies changed by the editor events. Gender and
     * height are sent on save as they are, while the saved age is read back from tv_age.
     */
    private int _cpAge;
    private int _cpGender;
    private int _cpHeight;
    private Context _context;

    /**
     * Read from shared preferences under the session id key. It limits local database lookups to
     * rows of the current user.
     */
    private String _uid = null; // 当前登陆用户
    private DbManager _dbManager = null;

    /**
     * A new window is built on every showObtainImgTypePop call, so this is null until the popup is
     * first shown.
     */
    private PopupWindow _obtainImgTypePopupWindow;//获取用户头像显示的pop(拍照或从图库中获取图片)
    private UploadHeadPortraitContract.UploadHeadPortraitPresenter _uploadHeadPortraitPresenter;//获取头像的presenter
    /**
     * Shown before each network request and dismissed by that request's result handler.
     */
    private NormalDialog _loadDialog;

    public static String getCpId() {
        return _cpId;
    }

    public static String get_cpName(){
        return _cpOldName;
    }

    /**
     * When the "cp" extra is missing the activity finishes at once and the presenter stays null,
     * which is why onDestroy, onSaveInstanceState, onRestoreInstanceState and onActivityResult
     * check it for null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_careperson);
        _context = this;
        _dbManager = DBManagerUtil.getDBInstance();
        _uid = SharedPreUtil.getInstance(getApplicationContext()).getString(LoginActivity.getSessionId());

        _cp = getIntent().getParcelableExtra("cp");
        if (_cp == null) {
            finish();
        } else {
            _cpId = _cp.getCid();
            _cpOldName = _cp.getConcernPersonName();
            _cpNewName = _cp.getConcernPersonName();
            _cpAge = _cp.getAge();
            _cpGender = _cp.getGender();
            _cpHeight = _cp.getHeight();
            initWidget();
            // Created after initWidget, with this activity passed for all three constructor
            // arguments.
            _uploadHeadPortraitPresenter = new UploadHeadPortraitPresenter(this, this, this);

        }
    }

    private void initWidget() {
        _loadDialog = new NormalDialog(this);
        new TitleBuilderUtil(this, R.id.edit_cp_title_bar)
                .setLeftImageView(R.drawable.b_left).setMidTitle(getResources().getString(R.string.modify_data))
                .setLeftOnclickListener(this)
                .setRightText(getResources().getString(R.string.save))
                .setRightOnclickListener(this);

        // 填充数据
        int px = Utils.dpToPx(10, getResources());
        // The 10dp value from dpToPx sets the gap between each row's text and its drawable.
        tv_edit_icon.setCompoundDrawablePadding(px);
        tv_name.setCompoundDrawablePadding(px);
        tv_age.setCompoundDrawablePadding(px);
        tv_gender.setCompoundDrawablePadding(px);
        tv_height.setCompoundDrawablePadding(px);
        tv_attached_dev.setCompoundDrawablePadding(px);
        tv_contact.setCompoundDrawablePadding(px);
        //用户头像
        if(!TextUtils.isEmpty(_cp.getHeadPortrait())){
            // A stored portrait URL is loaded with account_icon as the placeholder. Without one,
            // CpManager picks a default icon from age and gender.
            ImageLoader.getInstance().displayImage(_cp.getHeadPortrait(),iv_cp_icon, ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
        }else{
            //默认头像
            iv_cp_icon.setImageResource(CpManager.getCpAgeIcon(_cp.getAge(),_cp.getGender()));
        }
        //用户名称
        tv_name.setText(_cpOldName);
        // 年龄
        tv_age.setText("" + _cp.getAge());
        // 性别
        tv_gender.setText(R.string.male);
        // Male is set first as the default text. For a gender value other than the two constants
        // the row still reads male, but _cpGender keeps the value, so save rejects it with
        // err_gender.
        if (_cpGender == ConcernPerson.CP_GENDER_MALE) {
            tv_gender.setText(R.string.male);
        } else if (_cpGender == ConcernPerson.CP_GENDER_FEMALE) {
            tv_gender.setText(R.string.female);
        }
        //身高
        tv_height.setText(_cp.getHeight() + "cm");
        //显示联系方式
        tv_contact.setText(_cp.getContact());

        // 设置监听
        rl_icon.setOnClickListener(this);
        rl_name.setOnClickListener(this);
        rl_age.setOnClickListener(this);
        rl_gender.setOnClickListener(this);
        rl_height.setOnClickListener(this);
        rl_attach_dev.setOnClickListener(this);
        rl_care_dev.setOnClickListener(this);
        rl_modify_contact.setOnClickListener(this);

        btn_delete_cp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The row cases only start editor activities. Changes take effect only through the events
        // they send back and the later save.
        switch (v.getId()) {
            case R.id.iv_left: // 标题栏返回
                finish();
                break;
            case R.id.tv_right: // 标题栏保存
                // The network check comes before validation, so an offline user sees only the
                // network message.
                if (getNetState(_context) == InternetHelper.NET_NONE) {
                    T.showShort(getApplicationContext(), R.string.net_broken_please_check_and_try_again);
                    return;
                }
                String cpNewName = tv_name.getText().toString();
                // Age is parsed from the row text, which this activity only ever sets from int
                // values.
                int cpNewAge = Integer.valueOf(tv_age.getText().toString());
                String cpNewGenderStr = tv_gender.getText().toString();
                if (EcsStringUtils.isNullorWhiteSpace(cpNewName) || EcsStringUtils.isNullorWhiteSpace(cpNewGenderStr)) {
                    T.showShort(getApplicationContext(), R.string.err_no_input);
                    return;
                }
                // Gender is validated from the field, not from the row text. Only the male and
                // female constants pass.
                if (_cpGender != ConcernPerson.CP_GENDER_MALE && _cpGender != ConcernPerson.CP_GENDER_FEMALE){
                    T.showShort(getApplicationContext(), R.string.err_gender);
                    return;
                }
                // The bounds are inclusive: 0 and 120 are accepted and 121 is rejected with
                // out_of_bounds_age.
                if (!(cpNewAge >= 0 && cpNewAge <= 120)){
                    T.showShort(getApplicationContext(), R.string.out_of_bounds_age);
                    return;
                }
                // The request carries the new name from the row together with the name loaded at
                // start, and sets operation to "modify", which the result handler checks for.
                ECSParam.SetUserConcernPerson setCP = new ECSParam.SetUserConcernPerson();
                setCP.sessionId = LoginActivity.getSessionId();
                setCP.cpId = _cpId;
                setCP.cpNewName = cpNewName;
                setCP.cpOldName = _cpOldName;
                setCP.cpNewAge = cpNewAge;
                setCP.cpNewGender = _cpGender;
                setCP.cpNewHeight = _cpHeight;
                setCP.operation = "modify";
                // The dialog shown here is dismissed in onEventMainThread for CpOptResultEvent
                // once the thread posts its result.
                _loadDialog.showLoadingDialog2();
                new ModifyCpThread(setCP).start();
                break;
            case R.id.rl_icon:

                showObtainImgTypePop();

                break;
            case R.id.rl_name:
                // Each editor gets the current working value; its result returns as a
                // CpOptionsEvent, not through onActivityResult.
                Intent intentName = new Intent(this, EditCpNameActivity.class);
                intentName.putExtra("cpName",_cpNewName);
                startActivity(intentName);
                break;
            case R.id.rl_age:
                Intent intentAge = new Intent(this, EditCpAgeActivity.class);
                intentAge.putExtra("cpAge",_cpAge);
                startActivity(intentAge);

                break;
            case R.id.rl_gender:
                Intent intentGender = new Intent(this,EditCpGenderActivity.class);
                intentGender.putExtra("cpGender",_cpGender);
                startActivity(intentGender);
                break;
            case R.id.rl_height:
                Intent intentHeight = new Intent(this,EditCpHeightActivity.class);
                intentHeight.putExtra("cpHeight",_cpHeight);
                startActivity(intentHeight);
                break;
            case R.id.rl_attach_dev:
                // The device screen receives the id and the name loaded at start, not any unsaved
                // new name.
                Intent intentId = new Intent(this,AttachedDevActivity.class);
                intentId.putExtra("cpId",_cpId);
                intentId.putExtra("cpName",_cpOldName);
                startActivity(intentId);
                break;
            case R.id.rl_modify_contact:
                modifyCpContact();
                break;
            case R.id.btn_delete_cp:
                // Deletion only requires a non-blank name in the row and sends it with the id and
                // operation "delete".
                String deleteName = tv_name.getText().toString();
                if (EcsStringUtils.isNullorWhiteSpace(deleteName)) {
                    T.showShort(getApplicationContext(), R.string.err_no_input);
                    return;
                }
                ECSParam.SetUserConcernPerson setCpToDelete = new ECSParam.SetUserConcernPerson();
                setCpToDelete.sessionId = LoginActivity.getSessionId();
                setCpToDelete.cpNewName = deleteName;
                setCpToDelete.cpId = _cpId;
                setCpToDelete.operation = "delete";
                _loadDialog.showLoadingDialog2();
                // Deletion reports back through the task's onPostExecute rather than
                // CpOptResultEvent, whose handler only acts on "modify".
                new UpdateConcernPersonTask(setCpToDelete).execute();
                break;
            // These three ids belong to the popup built in showObtainImgTypePop, which registers
            // this activity as their click listener.
            case R.id.tv_pic:
                _uploadHeadPortraitPresenter.openGallery();
                obtainImgTypePopupWindowDissMiss();
                break;
            case R.id.tv_camera:
                _uploadHeadPortraitPresenter.openCamera();
                obtainImgTypePopupWindowDissMiss();
                break;
            case R.id.tv_cancel:
                obtainImgTypePopupWindowDissMiss();
                break;
            case R.id.ci_user_icon:
                showObtainImgTypePop();
                break;
            default:
                break;
        }
    }

    /**
     * 关闭获取头像的popupwindow
     */
    public void obtainImgTypePopupWindowDissMiss() {
        // Only called from clicks on the popup's own items, so by then the popup window has been
        // created.
        if (_obtainImgTypePopupWindow.isShowing()) {
            _obtainImgTypePopupWindow.dismiss();
        }
    }

    /**
     * 获取头像失败
     */
    @Override
    public void handlerFail() {
        // Shows err_obtain_pic when no image could be obtained.
        T.showShort(_context, getString(R.string.err_obtain_pic));
    }

    /**
     * 获取头像成功
     * @param file
     */
    @Override
    public void handlerComplete(final File file) {
        // _netState comes from BaseActivity. When it reports no network, nothing is uploaded and
        // the file is not deleted.
        if(_netState == InternetHelper.NET_NONE){
            T.showShort(_context,getString(R.string.err_netowrk));
        }else{
            _loadDialog.showLoadingDialog2();
            // Observable.just with subscribeOn(Schedulers.io()) runs the upload call on an io
            // thread instead of the main thread.
            Observable.just(_cpId).subscribeOn(Schedulers.io())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String cpId) {
                            ECSService.uploadCpPortrait(LoginActivity.getSessionId(), cpId, file, new OkHttpClientManager.UploadFileCallBack() {
                                @Override
                                public void onProgress(long total, long current) {

                                }

                                @Override
                                public void onSuccess(String retValue) {
                                    // A reply that cannot be parsed, or one whose code is "fail",
                                    // counts as a failed upload. Any other code is treated as
                                    // success.
                                    BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(retValue);
                                    if(bgsRetCode == null){
                                        T.showShort(_context.getApplicationContext(),getResources().getString(R.string.upload_fail));
                                    }else{
                                        if("fail".equals(bgsRetCode.getRetCode())){
                                            T.showShort(_context.getApplicationContext(),getResources().getString(R.string.upload_fail));
                                        }else{
                                            T.showShort(_context.getApplicationContext(),getResources().getString(R.string.upload_succ));
                                            // The reply's retValue is parsed as a ConcernPerson
                                            // and only its head portrait is copied into _cp. The
                                            // uid is set so the row written by saveOrUpdate
                                            // belongs to the current user.
                                            ConcernPerson concernPerson = JacksonUtil.json2Obj(bgsRetCode.getRetValue(), ConcernPerson.class);
                                            _cp.setHeadPortrait(concernPerson.getHeadPortrait());
                                            _cp.setUid(_uid);
                                            try {
                                                DBManagerUtil.getDBInstance().saveOrUpdate(_cp);
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                            }
                                            // The new portrait is shown by decoding the local file
                                            // rather than loading the returned URL.
                                            Uri uri = Uri.fromFile(file);
                                            Bitmap bitmap = AppUtils.decodeUriAsBitmap(EditCarePersonActivity.this, uri);
                                            iv_cp_icon.setImageBitmap(bitmap);
                                            //通知刷新设备数据
                                            EventBus.getDefault().post(new SearchDevDataEvent());
                                        }
                                    }
                                    // The image file is deleted after every onSuccess reply,
                                    // successful or not. onFailed leaves it in place.
                                    if(file.exists()) file.delete();
                                    if(_loadDialog != null && _loadDialog.isShowing()){
                                        _loadDialog.dismiss();
                                    }
                                }
                                @Override
                                public void onFailed() {
                                    if(_loadDialog != null && _loadDialog.isShowing()){
                                        _loadDialog.dismiss();
                                    }
                                    T.showShort(_context.getApplicationContext(),getResources().getString(R.string.upload_fail));
                                }
                            });
                        }
                    });
        }
    }

    /**
     * 取消获取头像
     */
    @Override
    public void cancel() {
        // Shows the Cancel string when image selection is cancelled.
        T.showShort(_context,getResources().getString(R.string.Cancel));
    }

    /**
     * Left empty because the presenter is created directly in onCreate.
     */
    @Override
    public void setPresenter(UploadHeadPortraitContract.UploadHeadPortraitPresenter presenter) {

    }

    /**
     * 销毁activity实例
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released and the loading dialog closed so neither outlives the
        // activity.
        if(_uploadHeadPortraitPresenter != null){
            _uploadHeadPortraitPresenter.release();
        }
        if(_loadDialog != null) _loadDialog.dismiss();
    }

    /**
     * 修改监护人联系方式
     */
    private void modifyCpContact(){
        // A new dialog view is inflated on every call, so no view state carries over between
        // openings.
        View _editDialogView = LayoutInflater.from(this).inflate(R.layout.edit_dialog, null);

        final EditText et_content = (EditText) _editDialogView.findViewById(R.id.et_content);
        final TextView tv_content_name = (TextView) _editDialogView.findViewById(R.id.tv_content_name);

        tv_content_name.setText(getString(R.string.contact)+":");
        et_content.setHint(R.string.input_cp_contact);
        // The field starts with the stored contact, and its input passes through
        // TextViewInputFilter built with 40.
        et_content.setText(_cp.getContact());
        et_content.setFilters(new InputFilter[]{new TextViewInputFilter(40)});

        CustomDialog.Builder builder = new CustomDialog.Builder(this).setTitle(getResources().getString(R.string.update_cp_contact));
        final CustomDialog updateCpContactDialog = builder.getDialog();
        updateCpContactDialog.setCancelable(true);
        updateCpContactDialog.addView(_editDialogView);

        updateCpContactDialog.setPositiveButton(getResources().getString(R.string.OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On no network or blank content the dialog stays open with a message, so the user
                // can retry.
                if(getNetState(EditCarePersonActivity.this) == InternetHelper.NET_NONE){
                    T.showShort(getApplicationContext(), R.string.net_broken_please_check_and_try_again);
                }else{
                    String content = et_content.getText().toString();
                    if(EcsStringUtils.isNullorWhiteSpace(content)){
                        T.showShort(getApplicationContext(), R.string.content_null);
                    }else{
                        // The params are sessionId, cpId, the field name "contact" and the value,
                        // and UpdateCpContactTask reads them by that index order. The content is
                        // read before dismiss because the dismiss listener clears the field.
                        new UpdateCpContactTask().execute(new String[]{LoginActivity.getSessionId(), _cpId, "contact", content});
                        updateCpContactDialog.dismiss();
                        _loadDialog.showLoadingDialog2();
                    }
                }
            }
        });

        updateCpContactDialog.setNegativeButton(getResources().getString(R.string.Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCpContactDialog.dismiss();
            }
        });

        // Clearing on dismiss covers both buttons and back or outside cancel; the next opening
        // fills the field again from _cp.
        updateCpContactDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                et_content.setText("");
            }
        });

        updateCpContactDialog.show();
    }

    /**
     * A blank name from the editor is ignored, leaving both the row and _cpNewName unchanged.
     */
    public void onEventMainThread(CpOptionsEvent.ReturnCpNameEvent returnCpNameEvent){
        String cpName = returnCpNameEvent.getCpName();
        if(!EcsStringUtils.isNullorWhiteSpace(cpName)){
            tv_name.setText(cpName);
            _cpNewName = cpName;
        }
    }

    /**
     * Uses the same 0 to 120 range as the save check. The default icon is refreshed because
     * CpManager picks it from age and gender; a stored portrait URL is simply reloaded.
     */
    public void onEventMainThread(CpOptionsEvent.ReturnCpAgeEvent returnCpAgeEvent){
        int cpAge = returnCpAgeEvent.getCpAge();
        if(cpAge >= 0 && cpAge <= 120){
            tv_age.setText(String.valueOf(cpAge));
            _cpAge = cpAge;
            if(!TextUtils.isEmpty(_cp.getHeadPortrait())){
                ImageLoader.getInstance().displayImage(_cp.getHeadPortrait(),iv_cp_icon, ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
            }else{
                iv_cp_icon.setImageResource(CpManager.getCpAgeIcon(_cpAge,_cpGender));
            }
        }
    }

    /**
     * Accepts 30 to 200 inclusive. For example 25 is ignored and the row keeps its old text.
     */
    public void onEventMainThread(CpOptionsEvent.ReturnCpHeightEvent event){
        int height = event.getCpHeight();
        if(height >= 30 && height <= 200){
            tv_height.setText(String.valueOf(height)+"cm");
            _cpHeight = height;
        }
    }

    /**
     * The literal values 0 and 1 map to male and female. Any other value leaves text and field
     * unchanged, but the icon is still refreshed.
     */
    public void onEventMainThread(CpOptionsEvent.ReturnCpGenderEvent returnCpGenderEvent){
        int cpGender = returnCpGenderEvent.getCpGender();
        switch (cpGender){
            case 0:
                tv_gender.setText(R.string.male);
                _cpGender = cpGender;
                break;
            case 1:
                tv_gender.setText(R.string.female);
                _cpGender = cpGender;
                break;
            default:
                break;
        }
        if(!TextUtils.isEmpty(_cp.getHeadPortrait())){
            ImageLoader.getInstance().displayImage(_cp.getHeadPortrait(),iv_cp_icon, ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
        }else{
            iv_cp_icon.setImageResource(CpManager.getCpAgeIcon(_cpAge,_cpGender));
        }
    }

    /**
     * Posted by UpdateLocalCpTask after a successful modify has been written locally.
     */
    public void onEventMainThread(FinishEvent.FinishEditCpActEvent finishEvent) {
        finish();
    }

    public void onEventMainThread(CpOptionsEvent.CpOptResultEvent event) {
        // The dialog is dismissed only if its inner dialog exists and is showing.
        if(_loadDialog.dialog != null && _loadDialog.isShowing()){
            _loadDialog.dismiss();
        }
        BgsRetCode bgsRetCode = event.getBgsRetCode();
        ECSParam.SetUserConcernPerson setCp = event.getCpOptInfo();
        // Only results of the "modify" operation are handled. A result without a return code, or
        // with a code other than "success", shows modify_fail.
        if("modify".equals(setCp.getOperation())){
            if(bgsRetCode == null){
                T.showShort(getApplicationContext(),R.string.modify_fail);
            }else{
                String retCode = bgsRetCode.getRetCode();
                if("fail".equals(retCode)){
                    T.showShort(getApplicationContext(),R.string.modify_fail);
                }else if("success".equals(retCode)){
                    T.showShort(getApplicationContext(),R.string.modify_success);
                    // The local record is built from the request that was sent, not from the
                    // server reply. The server's "success" is the only confirmation of these
                    // values. The request carries no contact, so the current one is kept.
                    ConcernPerson cp = new ConcernPerson();
                    cp.setCid(setCp.getCpId());
                    cp.setConcernPersonName(setCp.cpNewName);
                    cp.setGender(setCp.cpNewGender);
                    cp.setAge(setCp.cpNewAge);
                    cp.setHeight(setCp.cpNewHeight);
                    cp.setContact(_cp.getContact());
                    // The local write runs on a background thread. The activity closes only after
                    // it completes.
                    new UpdateLocalCpTask().execute(cp);
                }else{
                    T.showShort(getApplicationContext(),R.string.modify_fail);
                }
            }
        }
    }

    /**
     * Used here only for deletion. As an inner class it can reach the loading dialog and start
     * DeleteLocalCpTask.
     */
    class UpdateConcernPersonTask extends AsyncTask<Void, Void,BgsRetCode> {

        private ECSParam.SetUserConcernPerson _setCP;

        public UpdateConcernPersonTask(ECSParam.SetUserConcernPerson setCP) {
            _setCP = setCP;
        }

        @Override
        protected BgsRetCode doInBackground(Void... params) {
            String result = ECSService.updateConcernPerson(_setCP);
            BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
            return bgsRetCode;
        }

        @Override
        protected void onPostExecute(BgsRetCode bgsRetCode) {
            // An unparsable reply shows fail_delete. A parsed reply with a code other than
            // "success" only closes the dialog, and the activity stays open.
            _loadDialog.dismiss();
            if(bgsRetCode == null){
                T.showShort(getApplicationContext(),getResources().getString(R.string.fail_delete));
            }else{
                if(bgsRetCode.getRetCode().equals("success")){
                    new DeleteLocalCpTask().execute(_setCP.getCpId());
                }
            }
        }
    }

    /**
     * 更新监护人资料
     */
    static class ModifyCpThread extends Thread {
        /**
         * The thread is static and holds no reference to the activity. Its only output is a
         * CpOptResultEvent posted on EventBus.
         */
        private ECSParam.SetUserConcernPerson setCP;

        public ModifyCpThread(ECSParam.SetUserConcernPerson setCP) {
            this.setCP = setCP;
        }

        @Override
        public void run() {
            super.run();
            modifyCp();
        }

        private void modifyCp() {
            try {
                String result = ECSService.updateConcernPerson(setCP);
                BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
                // Both an unparsable reply and a thrown exception post the event without a return
                // code, which the result handler shows as modify_fail.
                if(bgsRetCode == null){
                    EventBus.getDefault().post(new CpOptionsEvent.CpOptResultEvent(setCP));
                }else{
                    EventBus.getDefault().post(new CpOptionsEvent.CpOptResultEvent(setCP,bgsRetCode));
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new CpOptionsEvent.CpOptResultEvent(setCP));
            }
        }
    }

    class UpdateLocalCpTask extends AsyncTask<ConcernPerson, Void, Void> {

        @Override
        protected Void doInBackground(ConcernPerson... params) {
            // Only the first argument is used, and this task is always executed with one person.
            updateLocalCp(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The refresh event is posted before the finish event, so listeners get the refresh
            // request before this screen closes.
            EventBus.getDefault().post(new SearchDevDataEvent());
            EventBus.getDefault().post(new FinishEvent.FinishEditCpActEvent());
        }
    }

    public class UpdateCpContactTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Stays null unless the server returns "success", so onPostExecute treats every other
            // outcome as failure.
            String state = null;
            String result = ECSService.updateConcernPersonParam(params[0], params[1], params[2], params[3]);
            BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
            if(bgsRetCode == null){
                T.showShort(getApplicationContext(),R.string.modify_fail);
            }else{
                String retCode = bgsRetCode.getRetCode();
                if("success".equals(retCode)){
                    // updateLocalCp copies name, age, gender, height and contact from _cp. Because
                    // _cp keeps the values loaded in onCreate, unsaved row edits are not written
                    // here.
                    _cp.setContact(params[3]);
                    updateLocalCp(_cp);
                    EventBus.getDefault().post(new SearchDevDataEvent());
                    state = "success";
                }
            }
            return state;
        }

        @Override
        protected void onPostExecute(String result) {
            if(_loadDialog.dialog != null && _loadDialog.isShowing()){
                _loadDialog.dismiss();
            }
            if("success".equals(result)){
                T.showShort(getApplicationContext(),R.string.modify_success);
            }else{
                T.showShort(getApplicationContext(),R.string.modify_fail);
            }
            // The row is refreshed from _cp, which changed only on success, so after a failure it
            // shows the old contact again.
            tv_contact.setText(_cp.getContact());
        }
    }

    /**
     * 更新本地数据库
     * @param newCp
     */
    private void updateLocalCp(ConcernPerson newCp){
        // Looks up the row matching both the current uid and the person's cid. For example, uid u1
        // and cid c7 update only that user's copy of c7. When no row matches nothing is inserted,
        // and exceptions are printed and swallowed.
        try {
            ConcernPerson localCp = DBManagerUtil.getDBInstance().selector(ConcernPerson.class).where("uid","=",_uid).and("cid","=",newCp.getCid()).findFirst();
            if(localCp != null){
                localCp.setConcernPersonName(newCp.getConcernPersonName());
                localCp.setAge(newCp.getAge());
                localCp.setGender(newCp.getGender());
                localCp.setHeight(newCp.getHeight());
                localCp.setContact(newCp.getContact());

                // The head portrait and any columns not copied above keep their stored values.
                DBManagerUtil.getDBInstance().saveOrUpdate(localCp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the database instance from onCreate and removes the current user's row for the given
     * cid, if one exists.
     */
    class DeleteLocalCpTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                ConcernPerson localCp = _dbManager.selector(ConcernPerson.class).where("uid","=",_uid).and("cid","=",params[0]).findFirst();
                if(localCp != null) _dbManager.delete(localCp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The refresh is posted and the activity finishes whether or not a local row was
            // found.
            EventBus.getDefault().post(new SearchDevDataEvent());
            finish();
        }
    }

    /**
     * 保存拍照用的文件信息
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passes outState to the presenter's saveFile.
        if(_uploadHeadPortraitPresenter != null && outState != null){
            _uploadHeadPortraitPresenter.saveFile(outState);
        }
    }

    /**
     * 恢复拍照用的文件信息
     *
     * @param savedInstanceState the data most recently supplied in {@link #onSaveInstanceState}
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Passes the restored bundle to the presenter's getFile.
        if(_uploadHeadPortraitPresenter != null && savedInstanceState != null){
            _uploadHeadPortraitPresenter.getFile(savedInstanceState);
        }
    }

    /**
     * 显示获取头像的popupwindow
     */
    public void showObtainImgTypePop() {
        // Builds a new full-width popup on each call and points its three items at this activity's
        // onClick.
        View typeView = LayoutInflater.from(this).inflate(R.layout.pop_obtain_img_type, null, false);
        _obtainImgTypePopupWindow = new PopupWindow(typeView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView tv_pic = (TextView) typeView.findViewById(R.id.tv_pic);
        TextView tv_camera = (TextView) typeView.findViewById(R.id.tv_camera);
        TextView tv_cancel = (TextView) typeView.findViewById(R.id.tv_cancel);
        tv_pic.setOnClickListener(this);
        tv_camera.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        _obtainImgTypePopupWindow.setContentView(typeView);
        //动态改变透明度的弹窗
        AppUtils.changeAlpha(this, 0.6f);
        // The window is dimmed to 0.6 before showing, and this listener sets it back to 1.0
        // however the popup is closed.
        _obtainImgTypePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AppUtils.changeAlpha(EditCarePersonActivity.this, 1.0f);
            }
        });
        //设置透明背景
        _obtainImgTypePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With a background drawable set and focusable on, back presses and outside touches reach
        // the popup so it can close.
        _obtainImgTypePopupWindow.setFocusable(true);
        //显示在底部
        _obtainImgTypePopupWindow.showAtLocation(ll_parent, Gravity.BOTTOM, 0, 0);
        _obtainImgTypePopupWindow.setAnimationStyle(R.style.take_photo_anim);
    }

    /**
     * 获取头像后的回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to the presenter only when it exists.
        if(_uploadHeadPortraitPresenter != null){
            _uploadHeadPortraitPresenter.onActivityResult(requestCode,resultCode,data);
        }
    }
}

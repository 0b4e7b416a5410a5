/*
 * Presents an add-a-device catalogue as five four-column grids: gateway, parent-care, nursing,
 * household appliance and security. Each grid is fed by a pair of label and icon arrays, and a
 * tapped entry is routed to the screen that adds that kind of device. The IP camera gateway and
 * the nursing devices other than the scale open a bottom popup with an automatic and a manual
 * route, which call addAuto or addManual with the device's simple class name. Household appliances
 * first need a network; then a SkipActThread asks the server for camera gateways on a worker
 * thread and posts an EventBus event. The onEventMainThread handlers turn that event into a screen
 * switch or a toast on the main thread.
 */
package com.hc.activity.dm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hc.activity.BaseActivity;
import com.hc.activity.bluetooth.BluetoothActivity;
import com.hc.activity.ri.AddRemoteDeviceActivity;
import com.hc.adapter.BaseRecyclerAdapter;
import com.hc.adapter.DeviceRecyclerAdapter;
import com.hc.common.DeviceManager;
import com.hc.domain.Device.BLEScale;
import com.hc.domain.Device.BaseDev;
import com.hc.domain.Device.BloodGlucoseMeter;
import com.hc.domain.Device.CameraGateway;
import com.hc.domain.Device.Curtain;
import com.hc.domain.Device.Hamnatodynamometer;
import com.hc.domain.Device.IAQT;
import com.hc.domain.Device.Light;
import com.hc.domain.Device.Mattress;
import com.hc.domain.Device.NursingBed;
import com.hc.domain.Device.Oximeter;
import com.hc.domain.Device.STB;
import com.hc.domain.Device.VoiceGateway;
import com.hc.event.FinishEvent;
import com.hc.event.StartActivityEvent.StartAddCameraGatewayActEvent;
import com.hc.event.StartActivityEvent.StartAddCurtainActEvent;
import com.hc.event.StartActivityEvent.StartAddLightActEvent;
import com.hc.event.StartActivityEvent.StartIRCtrlEvent;
import com.hc.sleepmgr.R;
import com.hc.util.AppUtils;
import com.hc.util.DrawableUtils;
import com.hc.util.FindView;
import com.hc.util.InternetHelper;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.DividerGridItemDecoration;
import com.hc.view.FullyGridLayoutManager;
import com.wf.activity.AddContactActivity;
import com.wf.activity.RadarAddFirstActivity;
import com.wf.global.MyApp;
import com.wf.utils.T;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 设备管理
 */
public class DeviceManagerActivity extends BaseActivity implements View.OnClickListener{
    @FindView(R.id.rv_intelli_gateway_dev) private RecyclerView rv_intelli_gateway_dev;//智能网关设备
    @FindView(R.id.rv_parents_dev) private RecyclerView rv_parents_dev;//父母关爱设备
    @FindView(R.id.rv_nursing_dev) private RecyclerView rv_nursing_dev;//护老设备
    @FindView(R.id.rv_household_appliance_dev) private RecyclerView rv_household_appliance_dev;//家电设备
    @FindView(R.id.rv_security_dev) private RecyclerView rv_security_dev;//安防设备
    /**
     * Overlay shown while the add popup is open. It starts GONE in onCreate, is made VISIBLE in
     * showPopwindow, and is hidden again by the popup's dismiss listener.
     */
    @FindView(R.id.ll_recover) private LinearLayout ll_recover;
    private Context _context;
    /**
     * Reassigned by each init*DevRV method, so after onCreate it holds the security grid's
     * adapter. The click listeners read their own label arrays, not this field.
     */
    private DeviceRecyclerAdapter _recyclerAdapter;
    /**
     * Read from the "quick_add_device" intent extra (false when absent) and passed on unchanged to
     * BluetoothActivity and AddDeviceActivity.
     */
    private boolean _isQuickAdd;//是否是添加快速开关的设备
    /**
     * Created lazily on the first showPopwindow call and reused afterwards. It is null until then,
     * which isPopWinShowing treats as not showing.
     */
    private PopupWindow addDevPopWin;//添加设备的弹窗
    /**
     * Inflated root of the screen, kept so the popup can be anchored to its bottom.
     */
    private View parentView;//主布局
    /**
     * Content view of addDevPopWin, inflated together with it. Its child views are looked up again
     * on every show.
     */
    private View popWinView;//点击添加控件后的弹窗布局
    // 不支持的设备
    private static ArrayList<String> unsupportDevList = new ArrayList<String>() {{
        // Filled once when the class loads, from string resources read through MyApp.app, so that
        // application object must exist before this class is first used. getUnsupportDevList hands
        // out this same list.
        add(MyApp.app.getString(R.string.setting_dev_smart_bracelet));
        add(MyApp.app.getString(R.string.setting_dev_oximeter));
        add(MyApp.app.getString(R.string.setting_dev_bloodglucose_meter));
        add(MyApp.app.getString(R.string.setting_dev_diapers));
        add(MyApp.app.getString(R.string.setting_dev_magnetometer));
        add(MyApp.app.getString(R.string.setting_dev_smoke));
        add(MyApp.app.getString(R.string.setting_dev_gas_detection));
        add(MyApp.app.getString(R.string.setting_dev_stb));
    }};

    /**
     * Labels for the gateway grid, with the icons below in the same order. Only position 0, the IP
     * camera, is acted on by the click handler.
     */
    private String[] intelliGatewayDevices = {MyApp.app.getString(R.string.setting_dev_ip_camera),
            MyApp.app.getString(R.string.setting_dev_voip_gateway) };
    private int[] intelliGatewayResIds = {R.drawable.ic_dev_camera_gateway, R.drawable.ic_dev_voip};

    /**
     * A single set-top-box entry; its grid's click handler takes no action.
     */
    private String[] parentsDevices = {MyApp.app.getString(R.string.setting_dev_stb)};
    private int[] parentsResIds = {R.drawable.ic_dev_stb};

    /** 护老设备：睡眠监测仪、握力器、护理床、无线体重秤*/
    // 准备数据
    private String[] nursingDevices = {
            MyApp.app.getString(R.string.setting_dev_sleep_monitor),
            MyApp.app.getString(R.string.setting_dev_hamnatodynamometer),
            MyApp.app.getString(R.string.setting_dev_nursing_bed),
            MyApp.app.getString(R.string.setting_dev_blescale)};
    /**
     * One icon per nursingDevices label, in the same order.
     */
    private int[] nursingResIds = {R.drawable.ic_dev_mattress, R.drawable.ic_dev_hamnatodynamometer,
            R.drawable.ic_dev_nursing_bed, R.drawable.ic_dev_ble_scale};


    /** 家电设备：智能灯泡、智能窗帘电机、万能遥控 **/
    private String[] householdApplianceDevices = {
            MyApp.app.getString(R.string.setting_dev_intelligent_lighting),
            MyApp.app.getString(R.string.setting_dev_intelligent_curtain),
            MyApp.app.getString(R.string.setting_dev_telecontrol)};
    private int[] householdApplianceResIds = {R.drawable.ic_dev_bulb,
            R.drawable.ic_dev_curtain,
            R.drawable.ic_dev_intelligent_remote_control};

    /** 安防设备：环境监测仪 **/
    private String[] securityDevices = {
            MyApp.app.getString(R.string.setting_dev_iaqt)
    };
    private int[] securityResIds = {
            R.drawable.ic_dev_environment_detecting_instrument
    };
    /**
     * Assortment keys passed to showPopwindow. Only ASSORT_STB and ASSORT_GATEWAY change the
     * popup's automatic-add button; every other key gets the default auto-scan look.
     */
    private static final String ASSORT_MATTRESS = "mattress";
    private static final String ASSORT_NURSINGBED = "nursingBed";
    private static final String ASSORT_HAMNATODYNAMOMETER = "hamnatodynamometer";
    private static final String ASSORT_GATEWAY = "gateway";
    private static final String ASSORT_STB = "stb";

    /**
     *获取不支持的设备列表
     */
    public static ArrayList<String> getUnsupportDevList() {
        // Returns the shared static list itself, so any change a caller makes is seen by every
        // later caller.
        return unsupportDevList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in parentView because showPopwindow uses this root as the popup's anchor.
        parentView = LayoutInflater.from(this).inflate(R.layout.activity_device_manager, null);
        setContentView(parentView);
        _isQuickAdd = getIntent().getBooleanExtra("quick_add_device", false);
        _context = this;
        // ll_recover is used straight after setContentView, so the @FindView fields must already
        // be bound here. The overlay starts hidden until a popup opens.
        ll_recover.setVisibility(View.GONE);
        // Both title listeners are this activity; onClick tells them apart by view id.
        new TitleBuilderUtil(this)
                .setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.dev_management))
                .setTitleColor(Color.BLACK)
                .setTitleRes(R.color.actionbar_res_color)
                .setLeftOnclickListener(this)
                .setRightText(getResources().getString(R.string.added))
                .setRightOnclickListener(this);

        // Builds the five grids in screen order. The calls share nothing except _recyclerAdapter,
        // which each one overwrites.
        initIntelliGatewayDevRV();
        initParentsDevRV();
        initNursingDevRV();
        initHouseholdApplianceDevRV();
        initSecurityDevRV();
    }

    /**
     * 初始化智能网关设备列表
     */
    private void initIntelliGatewayDevRV() {
        rv_intelli_gateway_dev.setHasFixedSize(true);
        // Four spans lay the labels out in rows of four; every grid below repeats this setup.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(_context, 4);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        rv_intelli_gateway_dev.setLayoutManager(manager);
        rv_intelli_gateway_dev.addItemDecoration(new DividerGridItemDecoration(this));
        rv_intelli_gateway_dev.setItemAnimator(new DefaultItemAnimator());
        // The click position indexes straight back into intelliGatewayDevices, so that array must
        // match what the adapter shows.
        _recyclerAdapter = new DeviceRecyclerAdapter(_context, intelliGatewayDevices, intelliGatewayResIds);
        rv_intelli_gateway_dev.setAdapter(_recyclerAdapter);
        _recyclerAdapter.setOnItemClickLitener(new BaseRecyclerAdapter.
                RecyclerViewOnItemClickLitener(){
            @Override
            public void onItemClick(View view, int position) {
                // Taps are ignored while the add popup is already open.
                if (!isPopWinShowing()) {
                    String devType = intelliGatewayDevices[position];
                    // Only the IP camera label opens the popup. The VoIP gateway at position 1
                    // matches no branch, so tapping it has no effect.
                    if (devType.equals(MyApp.app.getString(R.string.setting_dev_ip_camera))) {
                        // The gateway key makes the auto button read as radar add. CameraGateway's
                        // simple name is what addAuto and addManual match on.
                        showPopwindow(intelliGatewayDevices[position],
                                ASSORT_GATEWAY, CameraGateway.class.getSimpleName());
                    }
                }
            }
            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * 初始化父母关爱设备列表
     */
    private void initParentsDevRV() {
        rv_parents_dev.setHasFixedSize(true);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(_context, 4);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        rv_parents_dev.setLayoutManager(manager);
        rv_parents_dev.addItemDecoration(new DividerGridItemDecoration(this));
        rv_parents_dev.setItemAnimator(new DefaultItemAnimator());
        _recyclerAdapter = new DeviceRecyclerAdapter(_context, parentsDevices, parentsResIds);
        rv_parents_dev.setAdapter(_recyclerAdapter);
        _recyclerAdapter.setOnItemClickLitener(new BaseRecyclerAdapter.
                RecyclerViewOnItemClickLitener(){
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the set-top box has no effect.
                if (!isPopWinShowing()) {
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * 初始化护老设备列表
     */
    private void initNursingDevRV() {
        rv_nursing_dev.setHasFixedSize(true);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(_context, 4);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        rv_nursing_dev.setLayoutManager(manager);
        rv_nursing_dev.addItemDecoration(new DividerGridItemDecoration(this));
        rv_nursing_dev.setItemAnimator(new DefaultItemAnimator());
        _recyclerAdapter = new DeviceRecyclerAdapter(_context, nursingDevices, nursingResIds);
        rv_nursing_dev.setAdapter(_recyclerAdapter);
        _recyclerAdapter.setOnItemClickLitener(new BaseRecyclerAdapter.
                RecyclerViewOnItemClickLitener(){
            @Override
            public void onItemClick(View view, int position) {
                if (!isPopWinShowing()) {
                    // Labels are compared with freshly read string resources, so the branch taken
                    // follows the label text rather than the position.
                    String devType = nursingDevices[position];
                    if (devType.equals(MyApp.app.getString(R.string.setting_dev_sleep_monitor))) {
                        showPopwindow(nursingDevices[position],
                                ASSORT_MATTRESS, Mattress.class.getSimpleName());
                    } else if (devType.equals(MyApp.app.getString(R.string.setting_dev_hamnatodynamometer))) {
                        showPopwindow(nursingDevices[position], ASSORT_HAMNATODYNAMOMETER,
                                Hamnatodynamometer.class.getSimpleName());
                    } else if (devType.equals(MyApp.app.getString(R.string.setting_dev_nursing_bed))) {
                        showPopwindow(nursingDevices[position], ASSORT_NURSINGBED, NursingBed.class.getSimpleName());
                    } else if (devType.equals(MyApp.app.getString(R.string.setting_dev_blescale))) {
                        // The scale skips the popup and goes straight to the manual route.
                        addManual(BLEScale.class.getSimpleName());
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * 初始化家电设备列表
     */
    private void initHouseholdApplianceDevRV() {
        rv_household_appliance_dev.setHasFixedSize(true);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(_context, 4);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        rv_household_appliance_dev.setLayoutManager(manager);
        rv_household_appliance_dev.addItemDecoration(new DividerGridItemDecoration(this));
        rv_household_appliance_dev.setItemAnimator(new DefaultItemAnimator());
        _recyclerAdapter = new DeviceRecyclerAdapter(_context, householdApplianceDevices, householdApplianceResIds);
        rv_household_appliance_dev.setAdapter(_recyclerAdapter);
        _recyclerAdapter.setOnItemClickLitener(new BaseRecyclerAdapter.
                RecyclerViewOnItemClickLitener(){
            @Override
            public void onItemClick(View view, int position) {
                // Household taps check connectivity first and, unlike the other grids, do not
                // check whether the popup is showing.
                if (getNetState(getApplicationContext()) == InternetHelper.NET_NONE){
                    T.showShort(getApplicationContext(),
                            getResources().getString(R.string.net_broken_hint));
                } else {
                    // Matches against fixed positions of householdApplianceDevices: index 0 starts
                    // a Light lookup, 1 a Curtain lookup and 2 the IR remote. If two labels were
                    // equal, the first matching index would win.
                    if (householdApplianceDevices[position]
                            .equals(householdApplianceDevices[0])){
                        // The gateway lookup contacts the server, so it runs on a new
                        // SkipActThread instead of the main thread. Each tap starts a fresh
                        // thread.
                        new SkipActThread(Light.class.getSimpleName()).start();
                    } else if (householdApplianceDevices[position]
                            .equals(householdApplianceDevices[1])){
                        new SkipActThread(Curtain.class.getSimpleName()).start();
                    } else if (householdApplianceDevices[position]
                            .equals(householdApplianceDevices[2])){
                        // "IR" is a marker string, not a class name; SkipActThread.run checks for
                        // exactly this text.
                        new SkipActThread("IR").start();
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * 初始化安防设备列表
     */
    private void initSecurityDevRV() {
        rv_security_dev.setHasFixedSize(true);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(_context, 4);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        rv_security_dev.setLayoutManager(manager);
        rv_security_dev.addItemDecoration(new DividerGridItemDecoration(this));
        rv_security_dev.setItemAnimator(new DefaultItemAnimator());
        _recyclerAdapter = new DeviceRecyclerAdapter(_context, securityDevices, securityResIds);
        rv_security_dev.setAdapter(_recyclerAdapter);
        _recyclerAdapter.setOnItemClickLitener(new BaseRecyclerAdapter.
                RecyclerViewOnItemClickLitener(){
            @Override
            public void onItemClick(View view, int position) {
                if (!isPopWinShowing()) {
                    String devType = securityDevices[position];
                    // The air-quality monitor has no popup and uses the manual route directly.
                    if (devType.equals(MyApp.app.getString(R.string.setting_dev_iaqt))) {
                        addManual(IAQT.class.getSimpleName());
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The left title image closes this screen, and the right title text opens the list of
        // added devices.
        switch (v.getId()) {
            case R.id.iv_left:
                this.finish();
                break;
            case R.id.tv_right:
                startActivity(AllAddedQksDevActivity.class);
                break;
        }
    }

    /**
     *事件订阅方法
     */

    /**
     *打开添加灯泡的页面
     * @param startAddLightActEvent
     */
    public void onEventMainThread(StartAddLightActEvent startAddLightActEvent){
        // Delivered on the main thread after SkipActThread found at least one camera gateway. It
        // opens the manual add screen with Light as the device type.
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra("device_add_mode", "manual");
        intent.putExtra("device_type", Light.class.getSimpleName());
        startActivity(intent);
    }
    /**
     *打开添加窗帘的页面
     * @param startAddCurtainActEvent
     */
    public void onEventMainThread(StartAddCurtainActEvent startAddCurtainActEvent){
        // Same path as the light handler, with Curtain as the device type.
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra("device_add_mode", "manual");
        intent.putExtra("device_type", Curtain.class.getSimpleName());
        startActivity(intent);
    }

    /**
     *打开添加红外控制器的页面
     * @param startIRCtrlEvent
     */
    public void onEventMainThread(StartIRCtrlEvent startIRCtrlEvent){
        // The IR remote starts from gateway selection: device_type is CameraGateway and ir_ctrl is
        // true.
        Intent intent = new Intent(this, SelectGatewayActivity.class);
        intent.putExtra("device_type", CameraGateway.class.getSimpleName());
        intent.putExtra("ir_ctrl", true);
        startActivity(intent);
    }

    /**
     *提示尚未添加网关
     * @param startAddLightActEvent
     */
    public void onEventMainThread(StartAddCameraGatewayActEvent startAddLightActEvent){
        // Reached when the server returns no camera gateway (null or empty list), so appliance
        // adds end here with a toast.
        T.showShort(getApplicationContext(), R.string.have_no_ipc);
    }

    /**
     *显示添加设备弹窗
     * @param assortment 设备分类
     * @param devType 设备类型
     */
    private void showPopwindow(String title, String assortment, String devType) {
        // Null keys are rejected, and a call while the popup is up does nothing. This way the
        // listeners bound below always belong to the device whose popup is visible.
        if (isPopWinShowing() || assortment == null || devType == null)
            return;
        // The popup and its view are built only once; later calls reuse them and just rebind the
        // text, the icon and the listeners.
        if (addDevPopWin == null) {
            popWinView = LayoutInflater.from(this).inflate(R.layout.pop_add_mode_select, null);
            addDevPopWin = new PopupWindow(popWinView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Making the popup focusable and giving it a background drawable lets the back key or a
        // touch outside close it. Closing it this way also runs the dismiss listener.
        addDevPopWin.setFocusable(true);
        addDevPopWin.setBackgroundDrawable(new BitmapDrawable());
        addDevPopWin.setAnimationStyle(R.style.buttom_popwindow_anim_style);
        // The overlay is shown here and hidden by the dismiss listener set at the end, so every
        // way of closing the popup hides it again.
        ll_recover.setVisibility(View.VISIBLE);
        addDevPopWin.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        TextView tv_pop_title = (TextView) popWinView.findViewById(R.id.tv_pop_title);
        ImageView iv_pop_cancle = (ImageView) popWinView.findViewById(R.id.iv_pop_cancle);
        RelativeLayout rl_add_auto = (RelativeLayout)popWinView.findViewById(R.id.rl_add_auto);
        ImageView iv_add_auto = (ImageView) popWinView.findViewById(R.id.iv_add_auto);
        TextView tv_add_auto = (TextView) popWinView.findViewById(R.id.tv_add_auto);
        RelativeLayout rl_add_manual = (RelativeLayout)popWinView.findViewById(R.id.rl_add_manual);
        // For the sleep monitor, the title reads the add string, a space, and then that device's
        // label.
        tv_pop_title.setText(getResources().getString(R.string.add) + " " + title);
        // A String switch compares with equals. ASSORT_MATTRESS, ASSORT_NURSINGBED and
        // ASSORT_HAMNATODYNAMOMETER all fall through to default.
        switch (assortment) {
            case ASSORT_STB:
                tv_add_auto.setText(R.string.qr_scan);
                iv_add_auto.setBackground(DrawableUtils.setBgStatus(_context, R.drawable.add_qr_scan, R.drawable.add_qr_scan_pressed));
                break;
            case ASSORT_GATEWAY:
                tv_add_auto.setText(R.string.radar_add);
                iv_add_auto.setBackground(DrawableUtils.setBgStatus(_context, R.drawable.one_key_wifi, R.drawable.one_key_wifi_pressed));
                break;
            default:
                tv_add_auto.setText(R.string.auto_scan);
                iv_add_auto.setBackground(DrawableUtils.setBgStatus(_context, R.drawable.add_auto, R.drawable.add_auto_pressed));
                break;
        }
        // Listeners are replaced on each show, so they capture this call's devType. The cancel
        // icon only dismisses the popup.
        iv_pop_cancle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                addDevPopWin.dismiss();
            }
        });
        rl_add_auto.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Starts the next screen first and then dismisses; the dismissal runs the listener
                // that hides ll_recover.
                addAuto(devType);
                addDevPopWin.dismiss();
            }
        });
        rl_add_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addManual(devType);
                addDevPopWin.dismiss();
            }
        });
        addDevPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ll_recover.setVisibility(View.GONE);
            }
        });
    }

    /**
     *判断添加弹窗是否正在显示
     */
    private boolean isPopWinShowing(){
        // Returns false before the popup is first created, so the early checks work on a fresh
        // screen.
        return addDevPopWin != null && addDevPopWin.isShowing();
    }

    /**
     * 以自动方式添加设备
     */
    private void addAuto(String devType){
        // devType is not null here because showPopwindow rejects null before binding this call.
        // Types not matched below do nothing.
        if (devType.equals(CameraGateway.class.getSimpleName())){
            Intent intent=new Intent(this, RadarAddFirstActivity.class);
            intent.putExtra("device_add_mode", "auto");
            intent.putExtra("user_enter_old_qks", true);
            startActivity(intent);
        } else if (devType.equals(Mattress.class.getSimpleName()) ||
                devType.equals(Hamnatodynamometer.class.getSimpleName()) ||
                devType.equals(Oximeter.class.getSimpleName()) ||
                devType.equals(BloodGlucoseMeter.class.getSimpleName()) ||
                devType.equals(NursingBed.class.getSimpleName()) ||
                devType.equals(BLEScale.class.getSimpleName())) {
            // Bluetooth devices need an SDK version of 18 or higher. Below that, only a toast is
            // shown and no screen opens.
            if (AppUtils.getAndroidSDKVersion(getApplicationContext()) < 18) {
                T.showShort(getApplicationContext(), R.string.no_support_ble);
            } else {
                Intent intent = new Intent(this, BluetoothActivity.class);
                intent.putExtra("device_type", devType);
                intent.putExtra("quick_add_device",_isQuickAdd);//是否快捷方式进入
                startActivity(intent);
            }
        } else if (devType.equals(STB.class.getSimpleName())){
            // The set-top box's auto route opens the remote-device screen with the QR scanner on.
            // The manual route opens the same screen with it off.
            Intent intent = new Intent(this, AddRemoteDeviceActivity.class);
            intent.putExtra("isOpenQR", true);
            startActivity(intent);
        }
    }

    /**
     * 以手动方式添加设备
     */
    private void addManual(String devType) {
        // equals is called on the constant, so a null devType falls through every branch and
        // nothing happens.
        if (CameraGateway.class.getSimpleName().equals(devType)) {
            // Each branch that opens a screen sets MyApp._addDevType to 3 before starting it.
            MyApp._addDevType = 3;
            Intent intent = new Intent(this, AddContactActivity.class);
            intent.putExtra("device_add_mode", "manual");
            intent.putExtra("user_enter_old_qks", true);
            startActivity(intent);
        } else if (Mattress.class.getSimpleName().equals(devType) ||
                Hamnatodynamometer.class.getSimpleName().equals(devType) ||
                Oximeter.class.getSimpleName().equals(devType) ||
                BloodGlucoseMeter.class.getSimpleName().equals(devType) ||
                NursingBed.class.getSimpleName().equals(devType) ||
                BLEScale.class.getSimpleName().equals(devType) ||
                IAQT.class.getSimpleName().equals(devType) ||
                VoiceGateway.class.getSimpleName().equals(devType)) {
            // These devices, including IAQT and VoiceGateway, share AddDeviceActivity in manual
            // mode and are told apart by the device_type extra.
            MyApp._addDevType = 3;
            Intent intent = new Intent(this, AddDeviceActivity.class);
            intent.putExtra("device_add_mode", "manual");
            intent.putExtra("device_type", devType);
            intent.putExtra("quick_add_device", _isQuickAdd);
            startActivity(intent);
        } else if (STB.class.getSimpleName().equals(devType)){
            MyApp._addDevType = 3;
            Intent intent=new Intent(this, AddRemoteDeviceActivity.class);
            intent.putExtra("isOpenQR", false);
            startActivity(intent);
        }
    }

    /**
     * Closes this screen when a FinishDevManagerActEvent is posted.
     */
    public void onEventMainThread(FinishEvent.FinishDevManagerActEvent event) {
        finish();
    }

    /**
     * 检测服务器上是否有网关并请求跳转相关活动
     */
    class SkipActThread extends Thread{
        /**
         * Simple class name of the device to add, or the "IR" marker; set once in the constructor.
         */
        private String devType;

       public SkipActThread(String devType){
           this.devType = devType;
       }

        @Override
        public void run() {
            super.run();
            // Blocking server request for the camera gateways. Its result decides whether any
            // appliance add screen is reached.
            ArrayList<BaseDev> equipList = (ArrayList<BaseDev>) DeviceManager.
                    getDevListFromServer(CameraGateway.class);
            // With no gateway (null or empty list), no appliance can be added, and the posted
            // event only shows the have_no_ipc toast.
            if (equipList == null || equipList.size() == 0){
                EventBus.getDefault().post(new StartAddCameraGatewayActEvent());
            } else {
                // With a gateway present, the event for the chosen appliance is posted; a devType
                // that matches none of these branches posts nothing.
                if (Light.class.getSimpleName().equals(devType)){
                    EventBus.getDefault().post(new StartAddLightActEvent());
                } else if (Curtain.class.getSimpleName().equals(devType)){
                    EventBus.getDefault().post(new StartAddCurtainActEvent());
                } else if ("IR".equals(devType)){
                    EventBus.getDefault().post(new StartIRCtrlEvent());
                }
                // The list only serves the emptiness check, so it is emptied once the event is
                // posted.
                equipList.clear();
            }
        }
    }
}

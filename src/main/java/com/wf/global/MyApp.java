package com.wf.global;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.hc.event.NetStateChangeEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.xutils.x;

import de.greenrobot.event.EventBus;

/**
 * The application. It sets app (other classes read it, some in static initialisers), starts
 * xUtils and the universal image loader, and posts NetStateChangeEvent on every connectivity
 * change after start-up (subscribers read the new state with InternetHelper.getNetState).
 */
public class MyApp extends Application {

    /** This application; set first thing in onCreate. */
    public static MyApp app;

    /** The kind of device the add-device flow is adding. */
    public static int _addDevType;
    /** Whether the user has only one device of the kind being handled. */
    public static boolean _isOnlyOneDev;
    /** True while TransFileThread is sending files to the remote box. */
    public static volatile boolean _isSendingNow;

    /** Whether the set-top box answered the Bluetooth device request of the newer protocol. */
    private static volatile boolean _isIPCNewVer;

    public static boolean isIPCNewVer() {
        return _isIPCNewVer;
    }

    public static void setIsIPCNewVer(boolean isIPCNewVer) {
        _isIPCNewVer = isIPCNewVer;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;

        x.Ext.init(this);
        x.Ext.setDebug(false);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);

        registerReceiver(_netStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private final BroadcastReceiver _netStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast delivered on registration is the state at start-up, not a
            // change.
            if (isInitialStickyBroadcast()) {
                return;
            }
            EventBus.getDefault().post(new NetStateChangeEvent());
        }
    };
}

/*
 * Static helpers over Android system services, package info, storage, display metrics and views.
 * They share no state except the application instance MyApp.app, which dipToPx reads for screen
 * density. Each method queries the platform at call time and returns or applies the result
 * directly; none caches anything. Helpers that can fail on I/O or package lookup catch the
 * exception and return null or a fallback string, so callers must check those results. The view
 * helpers showMask and changeAlpha act on the given Activity's current window and must run on its
 * UI thread.
 */
package com.hc.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hc.sleepmgr.R;
import com.nineoldandroids.animation.ObjectAnimator;
import com.wf.global.MyApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 获取app内部信息
 */
public class AppUtils
{

    /**
     * 获取设备的唯一标识code
     * 
     * @return
     */
    @SuppressLint("DefaultLocale")
    public static String getUniqueID()
    {
        // Below Gingerbread no hardware serial is read: the result is a fixed prefix plus a random
        // number from 0 to 999, so two calls can return different values.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
        {
            // 2.2以下
            Random r = new Random();
            return "451551315ad45d" + r.nextInt(1000);
        }
        else
        {
            // From Gingerbread on, the platform serial string is returned without any check, so
            // callers get whatever the platform reports.
            String ish = Build.SERIAL;
            return ish;
        }
    }

    /**
     * 获取应用版本号
     * 
     * @param context
     * @return
     */
    public static String getVersion(Context context, boolean isSimpleShow)
    {
        String verStr = null;
        try
        {
            PackageManager pManager = context.getPackageManager();
            PackageInfo pInfo = pManager.getPackageInfo(context.getPackageName(), 0);
            verStr = isSimpleShow ? pInfo.versionName : context.getResources().getString(R.string.app_version_code) + pInfo.versionName;
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
            // A failed lookup of the app's own package falls back to the app_version_code_err
            // string rather than returning null.
            verStr = context.getResources().getString(R.string.app_version_code_err);
        }
        return verStr;
    }

    /**
     * 获取wifi名SSid
     * @param context
     * @return
     */
    public static String getConnectWifiSsid(Context context)
    {
        // The SSID comes from WifiInfo unchanged, so any quoting or placeholder text the platform
        // adds is passed through to the caller.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }

    /**
     * 取得sdk的版本信息
     * 
     * @param context
     */
    public static int getAndroidSDKVersion(Context context)
    {
        int version = 0;
        try
        {
            // Parses the legacy string form of the SDK level; if parsing fails the method returns
            // 0, so 0 means the level could not be read.
            version = Integer.valueOf(android.os.Build.VERSION.SDK);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 取得ＳＤ卡路径信息
     * 
     * @param context
     */
    public static String getSDCardPath(Context context)
    {
        boolean handle = false;
        // 取得sdcard文件路径
        File pathFile = null;
        // Only the mounted state yields a path; any other state, including mounted read-only or
        // removed, returns null.
        handle = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (handle)
        {
            pathFile = android.os.Environment.getExternalStorageDirectory();
        }
        return pathFile == null ? null : pathFile.toString();
    }

    /**
     * 根据密度换算大小
     * 
     * @param x
     * @return
     */
    public static int dipToPx(float x)
    {
        float density = MyApp.app.getResources().getDisplayMetrics().density;
        // Casting truncates toward zero, so adding 0.5 with the sign of x rounds half away from
        // zero: with density 1.5, x = 3 gives 4.5 + 0.5 = 5 and x = -3 gives -5. Density comes
        // from the global application, so no Context is needed but MyApp.app must be set.
        return (int) (x * density + (x >= 0 ? 0.5f : -0.5f));
    }

    /**
     * 判断service 是否开启
     * 
     * @param mContext
     * @param serviceName
     * @return
     */
    public static boolean isServiceWork(Context mContext, String serviceName)
    {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are scanned; a service beyond that count is reported
        // as not running.
        List<RunningServiceInfo> myList = myManager.getRunningServices(100);
        if (myList.size() > 0)
        {
            for (int i = 0; i < myList.size(); i++)
            {
                // The match is on the full class name, so serviceName must include the package,
                // for example a.b.MyService rather than MyService.
                String mName = myList.get(i).service.getClassName().toString();
                if (mName.equals(serviceName))
                {
                    isWork = true;
                    break;
                }
            }
        }
        else
        {
            isWork = false;
        }
        return isWork;

    }

    /*
     * 取查询时间段：20点前从前一天12点开始，否则从当天12点开始，跨度一天
     */
    public static long[] obtainSmbDataSearchTime()
    {
        long[] time = new long[2];
        Calendar calendar = Calendar.getInstance();
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Minutes and seconds are cleared and the hour fixed at noon, so both bounds fall on 12:00
        // of a day.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        // Before 20:00 the window starts at noon of the previous day: at 15:30 it runs from
        // yesterday 12:00 to today 12:00, while at 21:00 it runs from today 12:00 to tomorrow
        // 12:00. On the first of a month the day becomes 0, which the default lenient Calendar
        // rolls to the last day of the previous month.
        if (curHour < 20)
        {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
            time[0] = calendar.getTimeInMillis();
        }
        else
        {
            time[0] = calendar.getTimeInMillis();
        }

        // The end is the start plus 86,400,000 ms, exactly 24 hours of elapsed time.
        time[1] = time[0] + 86400000;

        return time;
    }

    /**
     * 设置activityalpha值
     * 
     * @param activity
     * @param alpha
     */
    @SuppressWarnings("deprecation")
    public static void changeAlpha(Activity activity, float alpha)
    {
        WindowManager.LayoutParams param = activity.getWindow().getAttributes();
        // Alpha applies to the whole window, from 0 fully transparent to 1 opaque; the attributes
        // must be set back on the window for the change to take effect.
        param.alpha = alpha;
        activity.getWindow().setAttributes(param);
    }

    /**
     * 通过uri图片转化成bitmap
     * @param activity
     * @param uri
     * @return
     */
    public static Bitmap decodeUriAsBitmap(Activity activity, Uri uri)
    {
        Bitmap bitmap = null;
        InputStream in = null;
        try
        {
            in = activity.getContentResolver().openInputStream(uri);
            // A URI that cannot be opened returns null through the catch; a stream that opens but
            // holds no decodable image also ends in null from decodeStream. The finally block
            // closes the stream in both cases.
            bitmap = BitmapFactory.decodeStream(in);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            FileUtils.closeQuietly(in);
        }
        return bitmap;
    }
    /**
     * 通过文件uri来获取文件绝对路径
     */
    public static String uriToAbsolutePath(@NonNull Context context, @NonNull Uri contentUri)
    {
        String path = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        // Reads the file path from the first row of the MediaStore DATA column. Returns null when
        // the query gives no cursor or no row.
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null)
        {
            try
            {
                // Throws IllegalArgumentException if the provider has no DATA column; the finally
                // block still closes the cursor.
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    path = cursor.getString(index);
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return path;
    }
    /**
     * Same decode as the static overload, but it takes any Context and is an instance method, so
     * it needs an AppUtils object to call.
     */
    public Bitmap decodeUriAsBitmap(Context activity, Uri uri)
    {
        Bitmap bitmap = null;
        InputStream in = null;
        try
        {
            in = activity.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            FileUtils.closeQuietly(in);
        }
        return bitmap;
    }

    /**
     * 显示界面生成阴影效果
     * @param context
     * @param imageRes
     */
    public static void showMask(Activity context, @DrawableRes int imageRes)
    {
        // The mask goes into the activity's content frame, above the existing layout, and fills it
        // completely.
        FrameLayout contentParent = (FrameLayout) context.getWindow().getDecorView().findViewById(android.R.id.content);
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(imageRes);
        Point point = new Point();
        context.getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        contentParent.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Fades from 0.7 to full opacity over 800 ms; the single repeat plays the fade twice,
        // restarting from 0.7.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 0.7f, 1.0f);
        objectAnimator.setDuration(800);
        objectAnimator.setRepeatCount(1);
        objectAnimator.start();
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap only hides the mask; the ImageView stays in the content frame, so each
                // call to showMask adds another view.
                imageView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 根据Locale获取语言文字效果
     * @param context
     * @return
     */
  public static Locale languageType(Context context){
      Resources resource = context.getResources();
      Configuration configuration = resource.getConfiguration();
      // Returns the primary locale of the current resource configuration, which the calendar popup
      // uses for its labels.
      return configuration.locale;
  }
}

/*
 * Checks the server for a newer build of this app and, when the user agrees, downloads the package
 * to external storage and hands it to the system installer. downloadApk starts UpgradeApk, which
 * compares the installed version code with the one reported by ECSService and then shows a prompt
 * on the UI thread. The prompt's OK button runs listener, which starts DownloadApk against
 * IP_ADRESS. DownloadApk fills _file, _length and _recvApkComplete, and its completion dialog
 * calls install, which opens the file only if isSignedLikeThisApp accepts it. _customDialog always
 * holds the most recently shown dialog and is checked so that prompts do not stack.
 */
package com.hc.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.hc.common.ECSService;
import com.hc.config.SysConfig;
import com.hc.domain.ApkInfo;
import com.hc.iaparam.BgsRetCode;
import com.hc.sleepmgr.R;
import com.hc.view.CustomDialog;
import com.wf.utils.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("deprecation")
public class UpdataApk {

    /**
     * Not final: WebServiceCall.changeIpAddress swaps it between the primary and backup download
     * URLs, so the download goes to whichever server the last failover chose.
     */
    public static String IP_ADRESS =  SysConfig.ECS_DOWNLOAD_APK_PRIMARY_URL;
    public static final String FILENAME = "HcSleepMgr.apk";
    /**
     * Result codes returned by UpgradeApk.doInBackground and dispatched in its onPostExecute;
     * KEEP_NO_DIALOG is the silent form of KEEP, chosen when the check was started with flag true.
     */
    public static final int UPGRADE = 0;
    public static final int KEEP = 1;
    public static final int SERVICE_ERRO = 2;
    public static final int NET_ERRO = 3;
    public static final int KEEP_NO_DIALOG = 4;

    private Context _context;
    private int _localVerCode = 0;
    private int _serviceVerCode = 0;
    private ApkInfo _apkInfo;
    private CustomDialog.Builder _builder;
    private CustomDialog _customDialog;
    private DownloadApk _downloadApk;
    /**
     * Set only when the bytes written equal the server's Content-Length and never reset; the
     * install prompt depends on it.
     */
    private boolean _recvApkComplete;
    private File _file;
    /**
     * Content-Length of the download, used both as the progress bar maximum and as the denominator
     * of the percentage.
     */
    private long _length;
    private ProgressDialog _progressDlg;
    private UpgradeApk _upgradeApk;

    public UpdataApk(Context ctx) {
        _context = ctx;
    }

    /**
     * Runs the version check off the UI thread; its Boolean parameter selects whether an
     * up-to-date result stays silent.
     */
    class UpgradeApk extends AsyncTask<Boolean, Void, Integer> {
        @Override
        protected Integer doInBackground(Boolean... params) {

            int retval = NET_ERRO;
            boolean flag = params[0];
            // Every path through the body ends in break, so it runs once; the loop only gives each
            // failure a way out with the current retval.
            for (;;) {
                _localVerCode = VersionCode.getVerCode(_context);

                // 0: no network connection
                if (InternetHelper.getNetState(_context) == InternetHelper.NET_NONE) {
                    break;
                }
                try {
                    String strRet = ECSService.getLaestVerion(FILENAME);
                    if(EcsStringUtils.isNullorWhiteSpace(strRet)){
                        retval = SERVICE_ERRO;
                        break;
                    }
                    BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(strRet);
                    if(null == bgsRetCode){
                        retval = SERVICE_ERRO;
                        break;
                    }

                    String code = bgsRetCode.getRetCode();
                    // A "fail" reply is treated as no update available, not as a server error.
                    if ("fail".equals(code)) {
                        retval = flag ? KEEP_NO_DIALOG : KEEP;
                        break;

                    }

                    _apkInfo = ApkInfo.parse(bgsRetCode.getRetValue());
                    String versionName = _apkInfo.getVersionName();
                    // A non-numeric version code throws and is caught below as SERVICE_ERRO.
                    // Example: installed 11 and server 12 gives UPGRADE; server 11 or 10 gives
                    // KEEP, or KEEP_NO_DIALOG for a silent check.
                    _serviceVerCode = Integer.parseInt(_apkInfo.getVersionCode());

                    if (_serviceVerCode > _localVerCode) {

                        retval = UPGRADE;

                    } else {
                        retval = flag ? KEEP_NO_DIALOG : KEEP;
                    }
                    break;
                } catch (Exception e) {
                    retval = SERVICE_ERRO;
                    break;
                }
            }
            return retval;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Network and server errors always show a toast, even during a silent check.
            if (result == NET_ERRO) {
                T.showShort(_context.getApplicationContext(), R.string.net_error);
                return;
            }

            if (result == SERVICE_ERRO) {
                T.showShort(_context.getApplicationContext(), R.string.server_busy);
                return;
            }

            if (result == KEEP_NO_DIALOG) {
                return;
            }

            if (result == UPGRADE) {
                // Returns early while a dialog from this object is still on screen, so repeated
                // checks do not stack prompts.
                if (_customDialog != null && _customDialog.isShowing()){
                    return;
                }
                StringBuffer strBuffer = new StringBuffer();
                strBuffer.append(_context.getResources().getString(R.string.latest_version))
                        .append(_apkInfo.getVersionName()).append("，")
                        .append(_context.getResources().getString(R.string.str_update_4));
                String strInfo = strBuffer.toString();

                showDialog(strInfo,
                        _context.getResources().getString(R.string.prompt_info),
                        _context.getResources().getString(R.string.Cancel),listener);

                return;
            }

            // Only KEEP reaches here: an explicit check tells the user they already have the
            // latest version, in a dialog with no cancel button and no action.
            if (_customDialog != null && _customDialog.isShowing()){
                return;
            }

            showDialog(_context.getResources().getString(R.string.already_latest_version),
                    _context.getResources().getString(R.string.prompt_info),
                    null,null);

        }
    }

    /**
     * Entry point. flag true keeps an up-to-date result silent; flag false reports it in a dialog.
     * AsyncTask.execute must be called on the UI thread.
     */
    public void downloadApk(boolean flag) {
        _upgradeApk = new UpgradeApk();
        _upgradeApk.execute(flag);
    }

    /**
     * Downloads the package from the URL passed to execute and shows progress; flag marks
     * cancellation by the user and failed marks an exception.
     */
    class DownloadApk extends AsyncTask<String, Integer, Void> {

        private boolean flag = false;
        private boolean failed = false;

        /**
         * The progress dialog is created and shown in the constructor, so DownloadApk must be
         * constructed on the UI thread; cancelling the dialog sets flag, which the read loop
         * checks between chunks.
         */
        public DownloadApk() {
            _progressDlg = new ProgressDialog(_context);
            _progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 风格
            _progressDlg.setIndeterminate(false);
            _progressDlg.setTitle(_context.getString(R.string.download_progress));
            _progressDlg.show();
            _progressDlg.setCanceledOnTouchOutside(false);
            _progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    flag = true;
                }
            });
        }

        @Override
        protected Void doInBackground(String... params) {

            InputStream is = null;
            HttpClient client;
            HttpGet httpGet;
            try {
                client = new DefaultHttpClient();
                httpGet = new HttpGet(params[0]);
                HttpEntity entity = client.execute(httpGet).getEntity();
                _length = entity.getContentLength();
                _progressDlg.setMax((int) _length);
                is = entity.getContent();
                // A null stream returns without setting failed, so onPostExecute shows neither an
                // error nor a prompt.
                if (is == null) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
                return null;
            }

            // Fixed name in the external storage root; FileOutputStream below truncates any
            // earlier download at this path.
            _file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), FILENAME);

            FileOutputStream fos = null;
            int count = 0;
            try {
                if( _file.exists()){
                    _file.createNewFile();
                }
                fos = new FileOutputStream(_file);
                byte[] buf = new byte[1024];
                while (true) {
                    int numRead = is.read(buf);
                    // Cancellation is checked only after each read, so a cancelled download stops
                    // within one 1024-byte chunk and leaves a partial file.
                    if (numRead == -1 || flag) {
                        break;
                    }
                    fos.write(buf, 0, numRead);
                    fos.flush();
                    count += numRead;
                    // Exact equality: with _length 2048000 this becomes true only when count
                    // reaches exactly 2048000.
                    if(count ==  _length){
                        _recvApkComplete = true;
                    }

                    this.publishProgress(count);
                }
                if (fos != null) {
                    fos.close();
                }
                return null;
            } catch (Exception ex) {
                ex.printStackTrace();
                failed = true;
            } finally {
                // Both streams are released here on every path, including the early return inside
                // the try.
                FileUtils.closeQuietly(is);
                FileUtils.closeQuietly(fos);
            }
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onProgressUpdate(Integer... values) {
            // Once cancelled, late progress updates are ignored so the dismissed dialog is left
            // alone.
            if (!flag) {
                super.onProgressUpdate(values);
                _progressDlg.setProgress(values[0]);
                // The long multiply avoids int overflow; 512000 bytes of 2048000 gives
                // 512000*100/2048000 = 25%.
                _progressDlg.setMessage(_context.getResources().getString(R.string.down_device_update) + ":" + (values[0] * 100L) / _length + "%");
            }
        }

        @Override
        protected void onPostExecute(Void result) {

            if (failed) {
                _progressDlg.dismiss();
                T.showShort(_context.getApplicationContext(), R.string.net_error);
                return;
            }
            // A download that stopped early leaves _recvApkComplete false, so no install prompt is
            // shown.
            if (_recvApkComplete) {
                _progressDlg.dismiss();
                showDialog(_context.getResources().getString(R.string.update_overlap),
                        _context.getResources().getString(R.string.prompt_info),
                        _context.getResources().getString(R.string.Cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                install();
                            }
                        });
            }
        }
    }

    /**
     * Starts the system package installer on _file through a file URI; FLAG_ACTIVITY_NEW_TASK
     * allows starting it from a context that is not an Activity.
     */
    void install() {
        if (!isSignedLikeThisApp(_file)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(_file), "application/vnd.android.package-archive");
        _context.startActivity(intent);
    }

    /**
     * Accepts the file only if it parses as a package with this app's package name and a signature
     * array equal, element by element, to the installed app's. Any parse or lookup exception
     * yields false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        if (apk == null || !apk.isFile()) {
            return false;
        }
        try {
            PackageManager pm = _context.getPackageManager();
            String packageName = _context.getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !packageName.equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds and shows a CustomDialog whose OK button runs onDlgPositiveClick; a Cancel button
     * with no action is added only when negativeMsg is non-blank. Each call overwrites
     * _customDialog, which the duplicate checks and the mobile branch rely on.
     */
    public void showDialog(String context, String title, String negativeMsg,View.OnClickListener onDlgPositiveClick) {
        _builder = new CustomDialog.Builder(_context).setMessage(context).setTitle(title)
                .setPositiveButton(_context.getResources().getString(R.string.OK), onDlgPositiveClick);
        if(!EcsStringUtils.isNullorWhiteSpace(negativeMsg)){
            _builder.setNegativeButton(negativeMsg, null);
        }

        _customDialog = _builder.getDialog();
        _builder.builder();
    }

    /**
     * OK handler of the upgrade prompt. On Wi-Fi it downloads at once; on mobile data it replaces
     * the prompt with a second confirmation whose OK starts the download; with no network it does
     * nothing.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 1: wifi, 2: mobile network
            if (InternetHelper.getNetState(_context) == InternetHelper.NET_WIFI) {
                _downloadApk = new DownloadApk();
                _downloadApk.execute(IP_ADRESS);
            } else if (InternetHelper.getNetState(_context) == InternetHelper.NET_MOBILE) {
                _customDialog.dismiss();
                showDialog(_context.getResources().getString(R.string.mobile_net), _context.getResources().getString(R.string.prompt_info),
                        _context.getResources().getString(R.string.Cancel),new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                _downloadApk = new DownloadApk();
                                _downloadApk.execute(IP_ADRESS);
                            }
                        });
            }
        }
    };
}

package com.hc.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.GuideActivity;
import com.hc.activity.MainActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.sleepmgr.R;
import com.hc.util.SharedPreUtil;
import com.hc.view.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.nio.file.Files;

/** A1 and A2: the launcher screen for a stored user, and the forced update it may demand. */
@RunWith(FreshAppRunner.class)
public class StartTest extends WithEcsServer {

    @Before
    public void setUp() {
        server.reset();
    }

    private static GuideActivity launch() {
        AppDriver.grantAllPermissions();
        return Robolectric.buildActivity(GuideActivity.class).setup().get();
    }

    @Test
    public void permissionsAskedAtStartThenLoginOnceAllowed() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        String[] asked = shadowOf(guide).getLastRequestedPermission().requestedPermissions;
        assertTrue(asked.length > 0);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppDriver.awaitNextActivity(guide, 1000).getAction());
        assertNull("nothing moves on before the answer", AppDriver.awaitNextActivity(guide, 1500));

        AppDriver.grantAllPermissions();
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        guide.onRequestPermissionsResult(shadowOf(guide).getLastRequestedPermission().requestCode, asked, granted);
        Intent next = AppDriver.awaitNextActivity(guide, 15000);

        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusedPermissionIsExplainedAndNothingStarts() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        String[] asked = shadowOf(guide).getLastRequestedPermission().requestedPermissions;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppDriver.awaitNextActivity(guide, 1000).getAction());

        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        guide.onRequestPermissionsResult(shadowOf(guide).getLastRequestedPermission().requestCode, asked, denied);
        AppDriver.runFor(100);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Screens.text(R.string.util_permission_denied), shadowOf(dialog).getMessage().toString());
        assertNull(AppDriver.awaitNextActivity(guide, 1500));
    }

    @Test
    public void withoutNetworkStoredUserOpensHomeWithoutAskingServer() {
        AppDriver.grantAllPermissions();
        assertNotNull(AppDriver.signIn(server, "13800000024", "secret1"));
        server.expireSessions();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        Intent next = AppDriver.awaitNextActivity(launch(), 15000);

        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashImageFromServerShowsThenLogin() {
        server.loadData("{\"sys\": {\"guideUrl\": \"http://127.0.0.1:" + server.port() + "/ECSServer/thumb/guide.png\","
                + " \"adUrl\": \"http://127.0.0.1:" + server.port() + "/ECSServer/thumb/ad.png\"}}");

        GuideActivity guide = launch();
        AppDriver.runFor(300);

        assertTrue("the splash image can be tapped for the ad", guide.findViewById(R.id.iv_guide).hasOnClickListeners());
        Intent next = AppDriver.awaitNextActivity(guide, 15000);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedUserWithLiveSessionOpensHome() {
        AppDriver.grantAllPermissions();
        assertNotNull(AppDriver.signIn(server, "13800000021", "secret1"));
        String session = LoginActivity.getSessionId();
        // the app starts anew: name and session are read back from storage
        SharedPreUtil.setUserName(null);
        LoginActivity.setSessionId(null);

        Intent next = AppDriver.awaitNextActivity(launch(), 15000);

        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(session, LoginActivity.getSessionId());
    }

    @Test
    public void storedUserWhoseSessionExpiredGoesToLogin() {
        AppDriver.grantAllPermissions();
        assertNotNull(AppDriver.signIn(server, "13800000022", "secret1"));
        server.expireSessions();

        Intent next = AppDriver.awaitNextActivity(launch(), 15000);

        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void trialUserIsNotLoggedInAgainAutomatically() {
        AppDriver.grantAllPermissions();
        LoginActivity login = AppDriver.open(LoginActivity.class, new Intent()).get();
        login.findViewById(R.id.btn_imm_exp).performClick();
        assertNotNull(AppDriver.awaitNextActivity(login, 15000));
        assertEquals(1, server.sessionCount());

        Intent next = AppDriver.awaitNextActivity(launch(), 15000);

        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unsupportedAndroidVersionStaysOnGuide() {
        server.loadData("{\"sys\": {\"minPlatformVer\": \"99\"}}");

        GuideActivity guide = launch();

        Screens.assertToast(Screens.text(R.string.err_phone), 15000);
        assertNull(AppDriver.awaitNextActivity(guide, 1500));
    }

    @Test
    public void unsupportedAppVersionForcesDownloadOfNewApk() throws Exception {
        File apk = File.createTempFile("newer", ".apk");
        byte[] bytes = new byte[5000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(apk.toPath(), bytes);
        server.loadData("{\"sys\": {\"minClientVer\": \"1.5\", \"apk\": {\"versionCode\": \"85\", \"versionName\": \"1.5.0\","
                + " \"apkPackage\": \"com.hc.sleepmgr\", \"apkName\": \"HcSleepMgr.apk\", \"file\": \""
                + apk.getAbsolutePath().replace("\\", "\\\\") + "\"}}}");
        AppDriver.grantAllPermissions();
        assertNotNull(AppDriver.signIn(server, "13800000023", "secret1"));

        GuideActivity guide = launch();
        CustomDialog update = Screens.awaitDialog(Screens.text(R.string.low_app), 15000);
        assertTrue("the user must choose", !org.robolectric.Shadows.shadowOf(update).isCancelable());
        update.getPositiveButton().performClick();

        assertNull("the stored user is dropped", SharedPreUtil.getInstance(RuntimeEnvironment.getApplication()).getUser());
        CustomDialog newer = Screens.awaitDialog(Screens.text(R.string.latest_version) + "1.5.0，"
                + Screens.text(R.string.str_update_4), 15000);
        newer.getPositiveButton().performClick();
        // on mobile data the app asks once more
        CustomDialog mobile = Screens.awaitDialog(Screens.text(R.string.mobile_net), 5000);
        mobile.getPositiveButton().performClick();
        Screens.awaitDialog(Screens.text(R.string.update_overlap), 15000);

        File downloaded = new File(Environment.getExternalStorageDirectory(), "HcSleepMgr.apk");
        assertArrayEquals(bytes, Files.readAllBytes(downloaded.toPath()));
        assertNull(AppDriver.awaitNextActivity(guide, 100));
    }

    @Test
    public void declinedUpdateClosesTheApp() {
        server.loadData("{\"sys\": {\"minClientVer\": \"1.5\"}}");

        GuideActivity guide = launch();
        Screens.awaitDialog(Screens.text(R.string.low_app), 15000).getNegativeButton().performClick();
        AppDriver.runFor(200);

        assertTrue(guide.isFinishing());
        assertNull(AppDriver.awaitNextActivity(guide, 1500));
    }
}

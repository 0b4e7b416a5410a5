package com.hc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.OtherScannerResultActivity;
import com.hc.activity.setting.SettingActivity;
import com.hc.sleepmgr.R;
import com.hc.util.EcsEncryptor;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** H6: syncing data between accounts by QR code, from Settings -> sync data. */
@RunWith(FreshAppRunner.class)
public class SyncDataTest extends WithEcsServer {

    private static SettingActivity syncOptions(String phone) {
        SettingActivity settings = Steps.settings(server, phone, "secret1");
        Steps.tapRow(settings.findViewById(R.id.main_setting), 4);
        return settings;
    }

    /** "Scan to sync": the scanner stand-in reads this text and the result goes back to Settings. */
    private static void scan(SettingActivity settings, String text) {
        Steps.tapDialogItem(Steps.text(R.string.scanner_sync));
        ShadowActivity.IntentForResult scanner = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        assertEquals(3, scanner.intent.getIntExtra("function_type", 0));
        CaptureActivity capture = AppDriver.open(CaptureActivity.class,
                new Intent(scanner.intent).putExtra(CaptureActivity.EXTRA_SCAN_TEXT, text)).get();
        shadowOf(settings).receiveResult(scanner.intent, shadowOf(capture).getResultCode(),
                shadowOf(capture).getResultIntent());
        AppDriver.runFor(100);
    }

    @Test
    public void myCodeIsShownAsQr() throws Exception {
        SettingActivity settings = syncOptions("13800000601");

        Steps.tapDialogItem(Steps.text(R.string.my_qr_code));

        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_recover).getVisibility());
        ImageView code = (ImageView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("syncUser$" + EcsEncryptor.md5_16bytes("kshc13800000601"), text);
    }

    @Test
    public void scannedCodeSyncsTheOtherAccount() {
        server.addUser("13800000612", "secret2");
        server.addCarePerson("13800000612", "Grandpa", 80, 1, 170);
        SettingActivity settings = syncOptions("13800000611");

        scan(settings, "syncUser$" + EcsEncryptor.md5_16bytes("kshc13800000612"));
        Steps.tapDialogButton(R.id.btn_ok);

        Steps.awaitToast(Steps.text(R.string.sync_succ), 5000);
        assertEquals("[Grandpa]", server.carePersonNames("13800000611").toString());
    }

    @Test
    public void codeOfNoAccountIsReported() {
        SettingActivity settings = syncOptions("13800000621");

        scan(settings, "syncUser$" + EcsEncryptor.md5_16bytes("kshc13800000629"));
        Steps.tapDialogButton(R.id.btn_ok);

        Steps.awaitToast(Steps.text(R.string.account_no_exist), 5000);
    }

    @Test
    public void otherCodeIsShownAsText() {
        SettingActivity settings = syncOptions("13800000631");

        scan(settings, "WIFI:S:home;T:WPA;P:12345678;;");

        OtherScannerResultActivity result = Steps.follow(settings, OtherScannerResultActivity.class);
        assertEquals("WIFI:S:home;T:WPA;P:12345678;;",
                ((TextView) result.findViewById(R.id.tv_result)).getText().toString());
        result.findViewById(R.id.iv_left).performClick();
        assertTrue(result.isFinishing());
    }
}

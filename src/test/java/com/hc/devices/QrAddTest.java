package com.hc.devices;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.MainActivity;
import com.hc.activity.dm.AddDeviceActivity;
import com.hc.sleepmgr.R;
import com.hc.view.CustomDialog;
import com.zbar.lib.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** E5: adding a device by scanning its label from the home "+" menu (the scanner stand-in reads the label text). */
@RunWith(FreshAppRunner.class)
public class QrAddTest extends WithEcsServer {

    private static final String LABEL = "{\"type\":\"Mattress\",\"name\":\"Bed\",\"mac\":\"0A1B2C3D4E60\"}";
    @Before
    public void data() {
        server.reset();
        server.loadData(Flow.DATA);
    }

    private static AddDeviceActivity scanLabel() {
        MainActivity home = Flow.home(server);
        home.findViewById(R.id.iv_right).performClick();
        Flow.popup().getContentView().findViewById(R.id.ll_scanner_add).performClick();
        Intent scanner = AppDriver.awaitNextActivity(home, 3000);
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals(1, scanner.getIntExtra("function_type", 0));
        CaptureActivity capture = AppDriver.open(CaptureActivity.class,
                scanner.putExtra(CaptureActivity.EXTRA_SCAN_TEXT, LABEL)).get();
        return Flow.next(capture, AddDeviceActivity.class);
    }

    @Test
    public void scannedLabelAddsTheMattress() {
        AddDeviceActivity add = scanLabel();
        assertEquals("Bed", ((TextView) add.findViewById(R.id.et_dev_name)).getText().toString());

        add.findViewById(R.id.btn_add).performClick();

        assertEquals(Flow.str(R.string.add_success), Flow.toast(Flow.str(R.string.add_success), 8000));
        assertEquals(Flow.str(R.string.configure_wifi),
                ((CustomDialog) ShadowDialog.getLatestDialog()).getTv_message().getText().toString());
        assertEquals(1, server.deviceCount(Flow.PHONE));
    }

    @Test
    public void labelOfAnAddedDeviceReopensTheScanner() {
        Flow.owns(server, "A0000000000002", "Mattress", "Bed", "0A1B2C3D4E60");
        AddDeviceActivity add = scanLabel();

        add.findViewById(R.id.btn_add).performClick();

        assertEquals(Flow.str(R.string.need_change_dev_to_add), Flow.toast(Flow.str(R.string.need_change_dev_to_add), 8000));
        Intent again = AppDriver.awaitNextActivity(add, 2000);
        assertEquals(CaptureActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(1, again.getIntExtra("function_type", 0));
    }
}

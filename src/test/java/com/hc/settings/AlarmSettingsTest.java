package com.hc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.dm.AddedDevActivity;
import com.hc.activity.setting.MattressAlarmSettingActivity;
import com.hc.activity.setting.SettingActivity;
import com.hc.activity.setting.SettingCtrlActivity;
import com.hc.sleepmgr.R;
import com.hc.view.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;

/** H3: the mattress alarm settings, from Settings -> alarm -> sleep monitor -> the mattress. */
@RunWith(FreshAppRunner.class)
public class AlarmSettingsTest extends WithEcsServer {

    private static final String MATTRESS = "A1000000000301";
    private static MattressAlarmSettingActivity alarms(String phone, String devId) {
        server.addUser(phone, "secret1");
        server.addDevice(phone, devId, "Mattress", "Bedroom", "0A1B2C3D4E5F");
        SettingActivity settings = Steps.settings(server, phone, "secret1");
        Steps.tapRow(settings.findViewById(R.id.main_setting), 1);
        SettingCtrlActivity alarm = Steps.follow(settings, SettingCtrlActivity.class);
        Steps.tapItem((ListView) alarm.findViewById(R.id.lstv_alarm), 0);
        AddedDevActivity mattresses = Steps.follow(alarm, AddedDevActivity.class);
        android.support.v7.widget.RecyclerView list = mattresses.findViewById(R.id.rv_added_dev);
        assertTrue("the mattress is listed", Steps.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 5000));
        Steps.tapRow(list, 0);
        MattressAlarmSettingActivity screen = Steps.follow(mattresses, MattressAlarmSettingActivity.class);
        AppDriver.runFor(500);
        return screen;
    }

    private static boolean checked(MattressAlarmSettingActivity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void eachSwitchIsSavedAtOnce() {
        MattressAlarmSettingActivity screen = alarms("13800000301", MATTRESS);
        int[][] rows = {
                {R.id.ll_on_line, R.id.chkbtn_on_line}, {R.id.ll_off_line, R.id.chkbtn_off_line},
                {R.id.ll_go_to_bed, R.id.chkbtn_go_to_bed}, {R.id.ll_off_bed, R.id.chkbtn_off_bed},
                {R.id.ll_turn_over, R.id.chkbtn_turn_over}, {R.id.ll_off_bed_unback, R.id.chkbtn_off_bed_unback}};
        String[] keys = {"onLine", "offLine", "goToBed", "offBed", "turnOver", "offBedUnback"};

        for (int i = 0; i < rows.length; i++) {
            assertTrue(keys[i], checked(screen, rows[i][1]));
            final String key = keys[i];
            screen.findViewById(rows[i][0]).performClick();
            assertTrue(key, Steps.await(() -> server.alarmSetting(MATTRESS) != null
                    && !server.alarmSetting(MATTRESS).get(key).getAsBoolean(), 5000));
            assertFalse(key, checked(screen, rows[i][1]));
            assertTrue(Steps.await(() -> !Steps.latestDialog().isShowing(), 5000));
        }
        JsonObject saved = server.alarmSetting(MATTRESS);
        assertEquals(30, saved.get("offBedAlarmTime").getAsInt());
    }

    @Test
    public void aSwitchTheServerRefusesIsTurnedBack() {
        MattressAlarmSettingActivity screen = alarms("13800000302", "A1000000000302");
        server.expireSessions();

        screen.findViewById(R.id.ll_on_line).performClick();

        Steps.awaitToast(Steps.text(R.string.set_fail), 5000);
        assertTrue(checked(screen, R.id.chkbtn_on_line));
    }

    @Test
    public void offBedMinutesAreSaved() {
        MattressAlarmSettingActivity screen = alarms("13800000303", "A1000000000303");
        SeekBar bar = screen.findViewById(R.id.markseekbar_time);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();

        drag.onStartTrackingTouch(bar);
        bar.setProgress(38);
        drag.onStopTrackingTouch(bar);

        Steps.awaitToast(Steps.text(R.string.set_success), 5000);
        assertEquals(38, server.alarmSetting("A1000000000303").get("offBedAlarmTime").getAsInt());
        assertTrue(((TextView) screen.findViewById(R.id.tv_unback_alarm_time)).getText().toString().contains("38"));
    }

    @Test
    public void timeWindowIsAppliedAndEqualEndsMeanAllDay() {
        MattressAlarmSettingActivity screen = alarms("13800000304", "A1000000000304");
        ((WheelView) screen.findViewById(R.id.begin_hour)).setCurrentItem(22);
        ((WheelView) screen.findViewById(R.id.begin_minute)).setCurrentItem(30);
        ((WheelView) screen.findViewById(R.id.end_hour)).setCurrentItem(7);
        ((WheelView) screen.findViewById(R.id.end_minute)).setCurrentItem(5);

        screen.findViewById(R.id.tv_apply).performClick();
        Steps.awaitToast(Steps.text(R.string.set_success), 5000);
        TextView window = screen.findViewById(R.id.time_text);
        assertEquals("22:30~07:05", window.getText().toString());
        assertEquals("[22,30,7,5]", server.alarmSetting("A1000000000304").get("alarmTimeQuantum").toString());

        ((WheelView) screen.findViewById(R.id.end_hour)).setCurrentItem(22);
        ((WheelView) screen.findViewById(R.id.end_minute)).setCurrentItem(30);
        screen.findViewById(R.id.tv_apply).performClick();
        assertTrue(Steps.await(() -> Steps.text(R.string.hours_24).equals(window.getText().toString()), 5000));
    }
}

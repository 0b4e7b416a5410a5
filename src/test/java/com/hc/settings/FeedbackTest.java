package com.hc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.setting.FeedBackActivity;
import com.hc.activity.setting.SettingActivity;
import com.hc.sleepmgr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** H8: feedback from Settings -> feedback, and its input rules. */
@RunWith(FreshAppRunner.class)
public class FeedbackTest extends WithEcsServer {

    private static FeedBackActivity feedback(String phone) {
        SettingActivity settings = Steps.settings(server, phone, "secret1");
        Steps.tapRow(settings.findViewById(R.id.main_setting), 6);
        return Steps.follow(settings, FeedBackActivity.class);
    }

    @Test
    public void feedbackWithCategoryIsSent() {
        FeedBackActivity screen = feedback("13800000801");

        screen.findViewById(R.id.radioBtn_error).performClick();
        ((EditText) screen.findViewById(R.id.edit_feedback)).setText("The chart is empty at night");
        screen.findViewById(R.id.btn_submit).performClick();

        Steps.awaitToast(Steps.text(R.string.submit_success), 5000);
        JsonObject sent = server.feedback().get(server.feedback().size() - 1);
        assertEquals("2", sent.get("contentType").getAsString());
        assertEquals("The chart is empty at night", sent.get("suggestion").getAsString());
    }

    @Test
    public void blankFeedbackIsRefused() {
        FeedBackActivity screen = feedback("13800000802");
        int before = server.feedback().size();

        ((EditText) screen.findViewById(R.id.edit_feedback)).setText("   ");
        screen.findViewById(R.id.btn_submit).performClick();

        assertEquals(Steps.text(R.string.err_input_null), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.feedback().size());
    }

    @Test
    public void textIsCutAtTwoHundredUnitsWhereAsciiCountsHalf() {
        FeedBackActivity screen = feedback("13800000803");
        EditText text = screen.findViewById(R.id.edit_feedback);
        char[] ascii = new char[400];
        Arrays.fill(ascii, 'a');
        text.setText(new String(ascii));
        assertEquals("0", ((TextView) screen.findViewById(R.id.tv_count)).getText().toString());

        text.setSelection(text.length());
        text.getText().insert(text.getSelectionStart(), "b");
        assertEquals(new String(ascii), text.getText().toString());
        assertEquals("0", ((TextView) screen.findViewById(R.id.tv_count)).getText().toString());

        text.setText("睡眠ab");
        assertEquals("197", ((TextView) screen.findViewById(R.id.tv_count)).getText().toString());
    }
}

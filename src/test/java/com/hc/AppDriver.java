package com.hc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hc.activity.um.LoginActivity;
import com.hc.sleepmgr.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import ecsserver.EcsServer;

/** Drives the app under Robolectric the way a user and the system would. */
public final class AppDriver {

    private AppDriver() {
    }

    /** The user allows every permission that the app declares. */
    public static void grantAllPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, while background threads work, until the activity starts another. */
    public static Intent awaitNextActivity(Activity activity, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            sleep(20);
        }
        return null;
    }

    /** Runs the main looper for the given time, letting background threads post to it. */
    public static void runFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Opens the screen an intent names, the way the system would. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Signs in through the login screen as a user types it: the user is first registered in the
     * server stand-in, then the phone and password are typed and Login tapped. Returns the intent of
     * the screen that the login opens (MainActivity on success), or null.
     */
    public static Intent signIn(EcsServer server, String phone, String password) {
        server.addUser(phone, password);
        LoginActivity login = open(LoginActivity.class, new Intent()).get();
        ((EditText) login.findViewById(R.id.et_log_reg_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_log_reg_pwd)).setText(password);
        login.findViewById(R.id.btn_log_reg_login).performClick();
        return awaitNextActivity(login, 15000);
    }

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("(" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePng(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

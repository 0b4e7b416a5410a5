package com.hc;

import android.app.Activity;
import android.content.Intent;

import com.hc.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import ecsserver.EcsServer;

/**
 * The start command (README): the ECS stand-in with the sample data, then the launcher screen
 * until the app settles on its next screen, whose name and texts are printed and whose window is
 * saved to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        if (System.getProperty("ecs.data") == null) {
            System.setProperty("ecs.data", new File("stubs/ecs-server/sample-data.json").getAbsolutePath());
        }
        EcsServer server = EcsServer.start();
        try {
            AppDriver.grantAllPermissions();
            Activity screen = Robolectric.buildActivity(GuideActivity.class).setup().get();
            Intent next = AppDriver.awaitNextActivity(screen, 15000);
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                screen = AppDriver.open(type, next).get();
                AppDriver.runFor(1000);
            }
            System.out.println("Screen: " + screen.getClass().getName());
            for (String text : AppDriver.visibleTexts(screen.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            File png = new File("target/start.png");
            AppDriver.savePng(screen, png);
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}

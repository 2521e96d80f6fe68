package com.teldevia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric as a person opening it would: the launcher activity, or the one
 * named by -Dlaunch.activity=CLASS (com.drateza.mucore.launch.MuLauncher is the multi-view
 * module's own launcher), against the backend stand-in. Lets the main looper run, following each
 * activity the app starts, prints the texts of the screen it reaches and, where Robolectric's
 * native graphics loads (scripts/start.sh sets it on x86_64), saves a PNG of it. Not in the normal
 * test run (the name does not end in Test). Options: -Dlaunch.seconds=N (default 15),
 * -Dlaunch.png=path (default target/screenshots/launch.png).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        AppHost host = AppHost.start();
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("launch.activity", "");
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name);
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Launching " + cls.getName());
        host.launch(cls, intent);
        host.run(Duration.ofSeconds(Long.getLong("launch.seconds", 15)));

        Activity activity = host.current();
        System.out.println("Screen: " + activity.getClass().getName()
                + (host.exited != null ? " (the app called " + host.exited.getMessage() + ")" : ""));
        View root = activity.getWindow().getDecorView();
        System.out.print(AppHost.texts(root));
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("launch.png", "target/screenshots/launch.png"));
            png.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        }
    }

    /** Also runnable as a plain main class, given the test class path. */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(LaunchApp.class).wasSuccessful() ? 0 : 1);
    }
}

/*
 * Launches the activity named by the package's launcher intent, advances the main looper until
 * that activity starts another, and builds MainActivity from the intent it started. After letting
 * MainActivity run for a while, it draws the window's decor view into a bitmap and writes it as
 * target/screens/main.png. NATIVE graphics mode makes drawing produce real pixels, so the PNG
 * shows the rendered screen.
 */
package com.jalsano.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalsano.app.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start runner (README): launches the app's LAUNCHER activity the way Android does, with the
 * stub server behind it, follows it to MainActivity and writes target/screens/main.png.
 * Run alone with: mvn -B test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity init = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next = null;
        // The loop runs for at most 100 rounds; each round gives 100 ms of looper time and 20 ms
        // of real time, so replies arriving on other threads can land; if nothing starts in that
        // time, next stays null.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(init).getNextStartedActivity();
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // A fixed 100 rounds of 50 ms looper time plus 20 ms of real sleep, about 5 s of simulated
        // time, lets the home screen fill in before the capture.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        View root = main.get().getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out width and height; ARGB_8888 keeps full colour
        // and alpha.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "main.png"));
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + new File(dir, "main.png").getAbsolutePath());
    }
}

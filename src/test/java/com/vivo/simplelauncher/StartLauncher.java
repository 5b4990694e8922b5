package com.vivo.simplelauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command: runs the launcher in its host (Robolectric), prints each page's
 * items and writes the home screen to target/launcher.png (blank unless -DgraphicsMode=NATIVE).
 * Its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {
    @Test
    public void start() throws IOException {
        SimpleMainLauncher launcher = LauncherTestSupport.startLauncher().get();
        for (String page : LauncherTestSupport.describePages(launcher.getWorkspace())) {
            System.out.println(page);
        }
        View decor = launcher.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The host has no wallpaper: a dark one stands in behind the launcher's window.
        canvas.drawColor(Color.rgb(40, 60, 90));
        decor.draw(canvas);
        File png = new File(System.getProperty("basedir", "."), "target/launcher.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("current page " + launcher.getWorkspace().getCurrentPage() + "; screen written to " + png);
    }
}

/*
 * Starts the app under Robolectric with native graphics and the device in Berlin, waits for the
 * main screen to fill, then saves its texts and a rendered image.
 */
package com.cyvator.WeatherForecastPro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cyvator.WeatherForecastPro.ui.WeatherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start (README): the phone is in Berlin, the launcher starts the app, and what the main
 * screen shows is written to target/start-screen.txt and target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRun.deviceAt(AppRun.BERLIN_LAT, AppRun.BERLIN_LON, "Berlin", "DE");
        WeatherActivity main = AppRun.launch();
        View screen = main.getWindow().getDecorView();
        // Only a screen that has shown "Humidity" gets saved, so the files hold a loaded screen
        // rather than an empty one.
        AppRun.waitFor(() -> AppRun.texts(screen).toString().contains("Humidity"));
        String texts = String.join("\n", AppRun.texts(screen));
        System.out.println(texts);
        // The target folder must already exist, or Files.write throws.
        Files.write(new File("target/start-screen.txt").toPath(), texts.getBytes(StandardCharsets.UTF_8));
        // The bitmap takes the decor view's laid-out size; a width or height of zero makes
        // createBitmap throw.
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(png));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

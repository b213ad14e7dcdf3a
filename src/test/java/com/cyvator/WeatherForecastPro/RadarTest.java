/*
 * Drives the app from the main weather screen's slide-out menu into the radar and hurricane map,
 * the info web pages and the crash handler, with DeviceGeocoder shadowing location lookup. Each
 * test places the device, launches the main screen and waits until it shows "Humidity". It then
 * taps a menu item by index and builds RadarActivity from the intent that the tap started. The map
 * is read from RadarActivity's private googleMap field by reflection, and background work is
 * awaited either by polling with AppRun.waitFor or by draining AsyncTask's serial queue. The
 * default uncaught exception handler is saved for each test and restored after it.
 */
package com.cyvator.WeatherForecastPro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvator.WeatherForecastPro.ui.RadarActivity;
import com.cyvator.WeatherForecastPro.ui.WeatherActivity;
import com.cyvator.WeatherForecastPro.util.CrashReportHandler;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.UrlTileProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Radar, webcam and hurricane map (RadarActivity), the info pages and the crash log, from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class RadarTest {
    /**
     * Indexes into the reside menu's item list, used by tapMenu and infoCreditsAndPrivacyPages, so
     * they must follow the order in which the main screen's menu items are listed.
     */
    private static final int RADAR = 4, HURRICANES = 5, INFO = 7, CREDITS = 8, PRIVACY = 9;
    /**
     * Captured when JUnit creates the test instance, before any test body runs, so
     * restoreCrashHandler puts back whatever was installed before this test.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreCrashHandler() {
        // Without this, the recording lambda installed by crashReportIsKeptAndHandedOn, and the
        // CrashReportHandler wrapped around it, would stay the JVM-wide default for later tests.
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    /**
     * Blocks until the main screen's text contains "Humidity", so menu taps act on a screen that
     * has finished loading the place.
     */
    private static WeatherActivity mainAt(double lat, double lon, String name, String country) {
        AppRun.deviceAt(lat, lon, name, country);
        WeatherActivity main = AppRun.launch();
        View screen = main.getWindow().getDecorView();
        AppRun.waitFor(() -> AppRun.texts(screen).toString().contains("Humidity"));
        return main;
    }

    /**
     * Robolectric records started activities instead of launching them; getNextStartedActivity
     * hands back the intent, or null if the click started none, for the caller to pass to
     * Robolectric.buildActivity.
     */
    private static Intent tapMenu(WeatherActivity main, int item) {
        main.getResideMenu().getMenuItems().get(item).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * A null result means the map has not been delivered yet, or was never requested, as in the
     * offline test; renaming the field turns every call into an AssertionError.
     */
    private static GoogleMap map(RadarActivity radar) {
        try {
            Field f = RadarActivity.class.getDeclaredField("googleMap");
            f.setAccessible(true);
            return (GoogleMap) f.get(radar);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Exactly one overlay is required, so a layer switch that adds a new overlay without removing
     * the old one fails here. The provider is then asked for x=34, y=21, zoom=6, and the expected
     * ".../precipitation/6/34/21.png" shows the URL puts zoom before x and y.
     */
    private static String tileUrl(GoogleMap map) {
        assertEquals(1, map.getTileOverlays().size());
        return ((UrlTileProvider) map.getTileOverlays().get(0).getTileProvider()).getTileUrl(34, 21, 6).toString();
    }

    /** Waits until the app's background tasks (AsyncTask's serial queue) are done, then runs the main thread. */
    private static void tasksDone() throws Exception {
        FutureTask<Void> mark = new FutureTask<>(() -> null);
        // The serial executor runs tasks one at a time in submission order, so when this marker
        // finishes, every task queued before it has finished too.
        AsyncTask.SERIAL_EXECUTOR.execute(mark);
        // The 20-second limit turns a stuck task into a TimeoutException rather than a hung test.
        mark.get(20, TimeUnit.SECONDS);
        // Runs what those tasks posted back to the main thread, such as their result callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void radarCentresOnThePlaceAndSwitchesLayers() {
        Intent intent = tapMenu(mainAt(AppRun.BERLIN_LAT, AppRun.BERLIN_LON, "Berlin", "DE"), RADAR);
        // The coordinates travel as string extras and are parsed back here.
        assertEquals(AppRun.BERLIN_LAT, Double.parseDouble(intent.getStringExtra("lat")), 0.001);
        assertEquals(AppRun.BERLIN_LON, Double.parseDouble(intent.getStringExtra("lng")), 0.001);
        // setup() runs create, start, resume and visible; the map still arrives asynchronously,
        // hence the wait below.
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
        assertEquals("Berlin", text(radar.getWindow().getDecorView(), R.id.txt_title));
        AppRun.waitFor(() -> map(radar) != null);
        GoogleMap map = map(radar);
        assertEquals(AppRun.BERLIN_LAT, map.getCameraTarget().latitude, 0.01);
        assertEquals(AppRun.BERLIN_LON, map.getCameraTarget().longitude, 0.01);
        // Zoom 6 matches the zoom asked for in tileUrl.
        assertEquals(6, map.getCameraZoom(), 0);
        assertEquals(1, map.getMarkers().size());
        String base = radar.getString(R.string.map_url);
        // Precipitation is the layer on opening.
        assertEquals(base + "precipitation/6/34/21.png", tileUrl(map));

        // The settings button opens the layer popup, and txtRadar2 picks the clouds layer.
        radar.findViewById(R.id.btn_settings).performClick();
        assertTrue(radar.findViewById(R.id.popup_window).isShown());
        radar.findViewById(R.id.txtRadar2).performClick();
        // The layer switch is completed by work posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(base + "clouds/6/34/21.png", tileUrl(map));
        assertEquals(View.VISIBLE, radar.findViewById(R.id.radar2).getVisibility());
        assertEquals(View.GONE, radar.findViewById(R.id.radar1).getVisibility());
        assertFalse(radar.findViewById(R.id.popup_window).isShown());
        // Switching layers neither drops nor duplicates the place marker.
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void webcamTabShowsTheNearestPreviewOrNoImage() throws Exception {
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class,
                tapMenu(mainAt(AppRun.BERLIN_LAT, AppRun.BERLIN_LON, "Berlin", "DE"), RADAR)).setup().get();
        radar.findViewById(R.id.btn_webcam).performClick();
        ImageView img = radar.findViewById(R.id.img);
        // Polls until the image holds an actual bitmap, since the preview is loaded in the
        // background after the tab is opened.
        AppRun.waitFor(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap() != null);
        Bitmap preview = ((BitmapDrawable) img.getDrawable()).getBitmap();
        assertEquals(120, preview.getWidth());
        assertEquals(0xff4a90d9, preview.getPixel(0, 0)); // Alexanderplatz's sky: the nearest webcam
        assertTrue(img.isShown());
        assertFalse(radar.findViewById(R.id.txt_no_image).isShown());

        // No webcam near the place: once the lookup is over, the tab tells so.
        RadarActivity far = Robolectric.buildActivity(RadarActivity.class,
                tapMenu(mainAt(47.8864, 106.9057, "Ulaanbaatar", "MN"), RADAR)).setup().get();
        // Lets the lookups started while the screen was created finish before the tab is opened.
        tasksDone();
        far.findViewById(R.id.btn_webcam).performClick();
        // Finishes the lookup started by the click, so the no-image state is checked only after it
        // has ended.
        tasksDone();
        assertTrue(far.findViewById(R.id.txt_no_image).isShown());
        assertNull(((ImageView) far.findViewById(R.id.img)).getDrawable());
    }

    @Test
    public void offlineMapsToastWithoutCrash() {
        WeatherActivity main = mainAt(AppRun.BERLIN_LAT, AppRun.BERLIN_LON, "Berlin", "DE");
        // A null active network makes the device look offline to the app's connectivity checks.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String offline = main.getString(R.string.internet_not_available);
        // Both menu items open RadarActivity, so the offline path is checked for radar and
        // hurricane mode alike.
        for (int item : new int[] {RADAR, HURRICANES}) {
            // Cleared each round, so the latest toast can only come from this round's screen.
            ShadowToast.reset();
            RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, tapMenu(main, item)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(offline, ShadowToast.getTextOfLatestToast());
            assertNull(map(radar));
            assertFalse(radar.isFinishing());
        }
    }

    @Test
    public void hurricanePinsAndInfoWindows() {
        Intent intent = tapMenu(mainAt(AppRun.BERLIN_LAT, AppRun.BERLIN_LON, "Berlin", "DE"), HURRICANES);
        // The missing "lat" extra is what sets hurricane mode apart from radar mode.
        assertFalse(intent.hasExtra("lat"));
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
        // Markers are added only once the storm reply is handled, so the wait covers both the map
        // and the pins.
        AppRun.waitFor(() -> map(radar) != null && !map(radar).getMarkers().isEmpty());
        GoogleMap map = map(radar);
        List<Marker> pins = map.getMarkers();
        assertEquals(6, pins.size()); // five forecast points and the current position
        // Each bound starts at the opposite extreme, so the first marker sets all four; a camera
        // target strictly inside the box shows the map is framed on the storm track.
        double s = 90, n = -90, w = 180, e = -180;
        for (Marker m : pins) {
            s = Math.min(s, m.getPosition().latitude);
            n = Math.max(n, m.getPosition().latitude);
            w = Math.min(w, m.getPosition().longitude);
            e = Math.max(e, m.getPosition().longitude);
        }
        LatLng target = map.getCameraTarget();
        assertTrue(target.latitude > s && target.latitude < n && target.longitude > w && target.longitude < e);
        // The radar layer controls are hidden in hurricane mode.
        assertEquals(View.GONE, radar.findViewById(R.id.ll_radar).getVisibility());

        Marker current = pins.get(5); // pinned after the forecast points
        current.showInfoWindow();
        View win = current.getInfoWindowView();
        assertTrue(win.isShown());
        assertEquals("Current", text(win, R.id.textView1));
        assertEquals(current.getTitle(), text(win, R.id.textView2)); // the storm's name
        assertTrue(text(win, R.id.textView3).matches("Tropical (Depression|Storm)|Category [1-5]"));
        assertTrue(text(win, R.id.textView4).matches("\\d+ mph"));
        assertTrue(text(win, R.id.textView6).matches("[NESW]{1,3} at \\d+ mph"));
        assertTrue(text(win, R.id.textView7).contains("UTC"));
        Marker point = pins.get(0);
        point.showInfoWindow();
        win = point.getInfoWindowView();
        assertEquals("Forecast", text(win, R.id.textView1));
        assertEquals(point.getTitle(), text(win, R.id.textView5)); // its gust
        assertTrue(text(win, R.id.textView4).matches("\\d+ mph"));
        assertTrue(text(win, R.id.textView7).contains("UTC"));
        // A forecast point's window hides the name, category and movement rows that the current
        // position shows.
        for (int row : new int[] {R.id.ll_name, R.id.ll_cat, R.id.ll_move}) {
            assertEquals(View.GONE, win.findViewById(row).getVisibility());
        }

        // The reply before the map: fetched while the map callback waits (task held until after
        // onCreate), or handled in full before the map is asked for (task run at once).
        List<Runnable> held = new ArrayList<>();
        // Both orders must end with all six pins: with hold, the queued task is collected during
        // create() and run by hand before start; without it, the task runs inline during create().
        for (boolean hold : new boolean[] {true, false}) {
            ShadowPausedAsyncTask.overrideExecutor(hold ? held::add : Runnable::run);
            ActivityController<RadarActivity> c = Robolectric.buildActivity(RadarActivity.class, intent).create();
            // The map is never ready right after create(), whichever way the task ran.
            assertNull(map(c.get()));
            if (hold) {
                // Runs the first task queued during create() on this thread, before the activity
                // is started.
                held.remove(0).run();
            }
            c.start().resume().visible();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(6, map(c.get()).getMarkers().size());
        }
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if no
        // view has it.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void infoCreditsAndPrivacyPages() throws Exception {
        WeatherActivity main = mainAt(AppRun.BERLIN_LAT, AppRun.BERLIN_LON, "Berlin", "DE");
        String[] pages = {"feature.html", "credit.html", "privacy.html"};
        int[] items = {INFO, CREDITS, PRIVACY};
        // Each item loads its page into the main screen's own info container; no new activity is
        // started.
        for (int i = 0; i < 3; i++) {
            main.getResideMenu().getMenuItems().get(items[i]).performClick();
            WebView web = main.findViewById(R.id.info_container).findViewById(R.id.webView);
            assertTrue(web.isShown());
            assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
            // Opening the asset throws IOException if the page is absent from the app's assets.
            main.getAssets().open(pages[i]).close(); // the page is there
        }
    }

    @Test
    public void crashReportIsKeptAndHandedOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before the radar screen opens, so CrashReportHandler wraps this recorder and
        // the test can see what it passes on.
        Thread.setDefaultUncaughtExceptionHandler((t, ex) -> handedOn.add(ex));
        WeatherActivity main = mainAt(AppRun.BERLIN_LAT, AppRun.BERLIN_LON, "Berlin", "DE");
        Robolectric.buildActivity(RadarActivity.class, tapMenu(main, RADAR)).setup();
        // Polled because the handler is attached when the radar screen starts, not at once.
        AppRun.waitFor(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportHandler);
        Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
        RuntimeException boom = new RuntimeException("radar boom");
        // Called directly instead of thrown, so the test thread is not killed.
        crash.uncaughtException(Thread.currentThread(), boom);
        String report = new String(Files.readAllBytes(new File(main.getFilesDir(), "crash_report.txt").toPath()), "UTF-8");
        assertTrue(report.contains("java.lang.RuntimeException: radar boom"));
        // The crash reaches the previous handler exactly once, and as the same object.
        assertEquals(1, handedOn.size());
        assertSame(boom, handedOn.get(0));

        CrashReportHandler.attach(main); // attached again (each radar screen and widget does): still one
        // attach must leave an existing CrashReportHandler in place rather than wrap it in another
        // layer.
        assertSame(crash, Thread.getDefaultUncaughtExceptionHandler());
    }
}

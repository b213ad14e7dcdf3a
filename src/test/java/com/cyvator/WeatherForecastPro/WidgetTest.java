/*
 * Places both home-screen widgets under Robolectric and drives them the way a launcher and the
 * system would: it binds ids, sends ENABLED, UPDATE and DISABLED broadcasts to new receiver
 * instances, clicks host views and delivers the broadcasts their PendingIntents record. Host makes
 * the widget service copy each update and apply it later on the main looper, and Device hands out
 * copies of location fixes. Tests wait on what the host views show and compare it with a fresh
 * weather request, the scheduled alarms, started activities and error texts. Every test ends with
 * both providers disabled and all fetches finished.
 */
package com.cyvator.WeatherForecastPro;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.cyvator.WeatherForecastPro.dao.WorldWeatherForeCastProDAO;
import com.cyvator.WeatherForecastPro.ui.SplashActivity;
import com.cyvator.WeatherForecastPro.widgets.NewAppWidget;
import com.cyvator.WeatherForecastPro.widgets.NewAppWidgetSmall;
import com.cyvator.WordlWeathrtForecast.storage.SharedPreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Both home-screen widgets, placed and driven as a launcher and the system do. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceGeocoder.class, WidgetTest.Host.class, WidgetTest.Device.class})
public class WidgetTest {
    // BIG is bound to NewAppWidget and SMALL to NewAppWidgetSmall by placeBoth; IDS lets checks
    // loop over both.
    private static final int BIG = 1, SMALL = 2;
    private static final int[] IDS = {BIG, SMALL};
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    // Used to count the scheduled hourly alarms and to fire them by hand.
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * The widget service's part: an update for a provider goes to each of its widgets; ids the app does
     * not own are ignored; the host applies the sent (parcelled) views on its main thread.
     */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // A provider-wide update reaches each id bound to that provider.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void updateAppWidget(int id, RemoteViews views) {
            // Copying now means later changes the app makes to its own RemoteViews object never
            // reach what the host applies.
            RemoteViews sent = new RemoteViews(views);
            // Posting defers the apply, so the app sees the update land asynchronously, as on a
            // device.
            new Handler(Looper.getMainLooper()).post(() -> {
                // The id is checked when the update is applied, so an update for a widget that is
                // gone or was never bound is dropped.
                if (getAppWidgetInfo(id) != null) {
                    super.updateAppWidget(id, sent);
                }
            });
        }
    }

    /** As on a phone, each call hands out a copy of the last fix (the widgets reset() theirs). */
    @Implements(LocationManager.class)
    public static class Device extends ShadowLocationManager {
        @Implementation
        protected Location getLastKnownLocation(String provider) {
            // The copy keeps the stored fix intact when a widget calls reset() on what it got; no
            // fix still gives null.
            Location fix = super.getLastKnownLocation(provider);
            return fix == null ? null : new Location(fix);
        }
    }

    /** The system delivers a broadcast to a new instance of each manifest receiver it resolves to. */
    private void system(Intent intent) {
        // API 26+: no implicit broadcast reaches a manifest receiver of an app that targets 26 or later.
        if (intent.getComponent() == null && intent.getPackage() == null && app.getApplicationInfo().targetSdkVersion >= 26) {
            // Explicit broadcasts, such as those place() and removeWidgets() send, always pass
            // this check.
            return;
        }
        // Each matching manifest receiver gets a fresh instance, built by reflection through its
        // public no-argument constructor.
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((AppWidgetProvider) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                // A receiver that cannot be instantiated fails the test rather than being skipped.
                throw new AssertionError(e);
            }
        }
    }

    /** The broadcasts the app's PendingIntents sent, delivered by the system. */
    private void deliverSent() {
        // The list is copied before it is cleared, so broadcasts that receivers send while these
        // are delivered stay recorded for the next call.
        List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        shadowOf(app).clearBroadcastIntents();
        for (Intent i : sent) {
            system(i);
        }
    }

    private void place(int id, Class<? extends AppWidgetProvider> provider) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        // The id is bound before the broadcasts, so the provider finds its widget when it handles
        // them.
        shadowOf(manager).addBoundWidget(id, info);
        // ENABLED comes before UPDATE, and both name the provider explicitly so system() delivers
        // them at any target SDK.
        system(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(info.provider));
        system(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
    }

    private void placeBoth() {
        place(BIG, NewAppWidget.class);
        place(SMALL, NewAppWidgetSmall.class);
    }

    private View view(int id, int viewId) {
        return shadowOf(manager).getViewFor(id).findViewById(viewId);
    }

    private void click(int id, int viewId) {
        view(id, viewId).performClick();
        // A click only records the PendingIntent's broadcast; deliverSent hands it to the
        // receiver.
        deliverSent();
    }

    /** The text of a TextView as shown ("" when it or a parent is hidden). */
    private String shown(int id, int viewId) {
        // The walk climbs to the root, and any INVISIBLE or GONE view on the way makes the text
        // count as not shown.
        for (View v = view(id, viewId); v != null; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return "";
            }
        }
        return ((TextView) view(id, viewId)).getText().toString();
    }

    private void waitShows(String city) {
        for (int id : IDS) {
            // Both the city name and a non-empty temperature are required, so a name set before
            // the weather arrives does not end the wait.
            AppRun.waitFor(() -> shown(id, R.id.txt_widget_cityname).equals(city) && !shown(id, R.id.txt_widget_temp).isEmpty());
        }
    }

    /** Waits until the widgets' chain of fetches has ended: no AsyncTask runs or waits, and no reply waits for the main thread, twice in a row. */
    private static void fetchesEnded() {
        // The widgets' fetches run on AsyncTask's shared pool, so its active count and queue show
        // whether any fetch is still going.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] idle = {0};
        // The counter goes up on each idle check and resets to 0 on any busy one, so two checks in
        // a row must be idle: idle, busy, idle gives 1, 0, 1 and keeps waiting, while idle, idle
        // reaches 2.
        AppRun.waitFor(() -> (idle[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle() ? idle[0] + 1 : 0) >= 2);
    }

    /** The current weather the local server gives for "lat,lon" (metric). */
    private static JSONObject weather(String latLon) throws Exception {
        String[] p = latLon.split(",");
        // The "lat,lon" text is split and passed on as text: "48.8566,2.3522" becomes
        // lat=48.8566&lon=2.3522.
        URL url = new URL("https://api.openweathermap.org/data/2.5/weather?APPID=YOUR_OPENWEATHERMAP_APPID"
                + "&mode=json&units=metric&lat=" + p[0] + "&lon=" + p[1]);
        try (InputStream in = ((HttpURLConnection) url.openConnection()).getInputStream()) {
            // The "\A" delimiter makes the scanner return the whole body as one token; an empty
            // body makes next() throw.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private static String temp(JSONObject w, String key, boolean fahrenheit) throws Exception {
        double c = w.getJSONObject("main").getDouble(key);
        // Fahrenheit is c * 9 / 5 + 32, then rounded to the nearest whole degree: 20.4 gives
        // 68.72, shown as 69 followed by the ring sign; Celsius -3.6 shows as -4.
        return Math.round(fahrenheit ? c * 9 / 5 + 32 : c) + "\u02da";
    }

    private void places() {
        AppRun.deviceAt(AppRun.BERLIN_LAT, AppRun.BERLIN_LON, "Berlin", "DE");
        // These give three places: Berlin from the device, Paris as a bookmark and New York in the
        // history.
        WorldWeatherForeCastProDAO.addBookmarkData("Paris, France", "48.8566,2.3522");
        WorldWeatherForeCastProDAO.addHistoryData("New York, New York, United States", "40.7128,-74.006");
    }

    private void locationOff() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, no location fix can be had.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    @After
    public void removeWidgets() {
        // Each provider gets DISABLED, as when its last widget is removed.
        system(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(app, NewAppWidget.class)));
        system(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(app, NewAppWidgetSmall.class)));
        // Waiting here keeps a fetch that is still running from reaching into the next test.
        fetchesEnded();
    }

    @Test
    public void placingShowsTheFirstPlaceAndSchedulesTheHourlyUpdate() throws Exception {
        places();
        placeBoth();
        waitShows("Berlin");
        // The widget's values are checked against a second request for the same coordinates, so
        // both requests must give the same answer.
        JSONObject w = weather(AppRun.BERLIN_LAT + "," + AppRun.BERLIN_LON);
        JSONObject condition = w.getJSONArray("weather").getJSONObject(0);
        for (int id : IDS) {
            assertEquals(condition.getString("main"), shown(id, R.id.txt_widget_weatherdetail));
            assertEquals(temp(w, "temp", false), shown(id, R.id.txt_widget_temp));
            ImageView icon = (ImageView) view(id, R.id.img_widget);
            // Each provider maps the condition id to an icon with its own getWeatherIcon.
            int expected = id == BIG ? NewAppWidget.getWeatherIcon(condition.getString("id"))
                    : NewAppWidgetSmall.getWeatherIcon(condition.getString("id"));
            // The drawable's source resource is compared, not its pixels.
            assertEquals(expected, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals("max", shown(BIG, R.id.txt_widget_temphigh1));
        assertEquals(temp(w, "temp_max", false), shown(BIG, R.id.txt_widget_temphigh));
        assertEquals("min", shown(BIG, R.id.txt_widget_templow1));
        assertEquals(temp(w, "temp_min", false), shown(BIG, R.id.txt_widget_templow));
        List<ShadowAlarmManager.ScheduledAlarm> hourly = alarms.getScheduledAlarms();
        // One hourly alarm is expected for each of the two providers.
        assertEquals(2, hourly.size());
        for (ShadowAlarmManager.ScheduledAlarm a : hourly) {
            assertEquals(AlarmManager.INTERVAL_HOUR, a.getIntervalMs());
            // 3590000 ms is 59 min 50 s, so the first trigger must lie about an hour ahead, with
            // ten seconds of slack for test time.
            assertTrue(a.getTriggerAtMs() > System.currentTimeMillis() + 3590000);
        }
    }

    @Test
    public void nextCyclesThroughThePlaces() {
        // The host builds each widget afresh from every update, as after a launcher restart.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        places();
        placeBoth();
        waitShows("Berlin");
        // Clicks start only after the first fetches end, so a late reply cannot overwrite a place
        // picked by next.
        fetchesEnded();
        // Each round of clicks moves both widgets one place on: from Berlin to Paris, then New
        // York, then back to Berlin and Paris, which shows the three places wrap around.
        for (String city : new String[]{"Paris", "New York", "Berlin", "Paris"}) {
            for (int id : IDS) {
                click(id, R.id.rl_widget_next);
            }
            waitShows(city);
        }
    }

    @Test
    public void refreshAndTheHourlyUpdateFetchAgain() {
        AppRun.deviceAt(AppRun.BERLIN_LAT, AppRun.BERLIN_LON, "Berlin", "DE");
        WorldWeatherForeCastProDAO.addBookmarkData("Paris, France", "48.8566,2.3522");
        placeBoth();
        waitShows("Berlin");
        fetchesEnded();
        // New York is added only after placing, and two later clicks on next reach it, so the
        // widgets pick up a place added while they are on screen.
        WorldWeatherForeCastProDAO.addHistoryData("New York, New York, United States", "40.7128,-74.006");
        // Refresh twice, the second time while the first one's request is still out.
        List<Runnable> held = new ArrayList<>();
        // Tasks are now held instead of run, so all four refresh requests are queued before any of
        // them starts.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        for (int tap = 0; tap < 2; tap++) {
            for (int id : IDS) {
                click(id, R.id.rl_widget_refresh);
            }
        }
        // Held tasks run one at a time in order, and the main looper is idled after each so its
        // reply is handled before the next task starts; tasks queued during this loop are run as
        // well.
        while (!held.isEmpty()) {
            held.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Passing null returns AsyncTask to its default executor for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // After the overlapping refreshes, both widgets must still end up on Berlin.
        waitShows("Berlin");
        fetchesEnded();
        for (int id : IDS) {
            click(id, R.id.rl_widget_next);
            click(id, R.id.rl_widget_next);
        }
        waitShows("New York");
        // The widgets show New York when the device moves to Ulaanbaatar; the hourly update must
        // bring them back to the device's place.
        AppRun.deviceAt(47.8864, 106.9057, "Ulaanbaatar", "MN");
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Firing an alarm only records its broadcast; deliverSent below delivers it to the
            // providers.
            alarms.fireAlarm(a);
        }
        deliverSent();
        waitShows("Ulaanbaatar");
    }

    @Test
    public void removingTheLastWidgetCancelsTheHourlyUpdate() {
        placeBoth();
        assertEquals(2, alarms.getScheduledAlarms().size());
        removeWidgets();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void aTapOpensTheApp() {
        placeBoth();
        AppRun.waitFor(() -> true);
        for (int id : IDS) {
            // A tap on the widget's root view must start SplashActivity, once for each widget.
            view(id, R.id.ll_main).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertNotNull(started);
            assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void locationOffNoPlaceAndOfflineShowTheirStates() {
        locationOff();
        placeBoth();
        AppRun.waitFor(() -> true);
        for (int id : IDS) {
            // With both location providers off, each widget asks for location to be turned on.
            assertEquals(app.getString(R.string.str_turn_on), shown(id, R.id.txt_widget_notfound));
        }
        AppRun.deviceAt(AppRun.BERLIN_LAT, AppRun.BERLIN_LON, "Berlin", "DE");
        DeviceGeocoder.reset();
        for (int id : IDS) {
            click(id, R.id.rl_widget_refresh);
        }
        AppRun.waitFor(() -> true);
        for (int id : IDS) {
            // After this refresh, each widget must report that no location was found.
            assertEquals(app.getString(R.string.str_no_location_found), shown(id, R.id.txt_widget_notfound));
        }
        // A null active network makes the device offline, so the next refresh must report that
        // there is no internet.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int id : IDS) {
            click(id, R.id.rl_widget_refresh);
        }
        AppRun.waitFor(() -> true);
        for (int id : IDS) {
            assertEquals(app.getString(R.string.str_no_internet_found), shown(id, R.id.txt_widget_notfound));
        }
    }

    @Test
    public void fahrenheitWhenTheUnitIsNotCelsius() throws Exception {
        // Saving "Feh" sets the unit to something other than Celsius, which must switch the
        // widgets to Fahrenheit.
        SharedPreferenceUtil.save("Feh", "Feh");
        // With location off, the Paris bookmark is the first place the widgets show.
        locationOff();
        WorldWeatherForeCastProDAO.addBookmarkData("Paris, France", "48.8566,2.3522");
        placeBoth();
        waitShows("Paris");
        JSONObject w = weather("48.8566,2.3522");
        for (int id : IDS) {
            assertEquals(temp(w, "temp", true), shown(id, R.id.txt_widget_temp));
        }
        assertEquals(temp(w, "temp_max", true), shown(BIG, R.id.txt_widget_temphigh));
        assertEquals(temp(w, "temp_min", true), shown(BIG, R.id.txt_widget_templow));
    }
}

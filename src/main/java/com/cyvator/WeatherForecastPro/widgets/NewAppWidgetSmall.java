/*
 * Runs a home-screen weather widget that shows current conditions for one location at a time and
 * can step through several. getLocationData builds the location list from the device position,
 * bookmarks and history, then starts one AsyncCaller request at a time. onResponse stores each
 * reply, rebuilds the display list through refreshListOpenWeather and addData, and starts the
 * request for the next location. onReceive handles the refresh, next and hourly-alarm broadcasts,
 * and pushWidgetUpdate draws the entry at index cnt. The lists and counters are static so they
 * outlive each provider object, and the chain counter stops a reload from mixing with replies from
 * an earlier load.
 */
package com.cyvator.WeatherForecastPro.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.cyvator.WeatherForecastPro.R;
import com.cyvator.WeatherForecastPro.dao.WorldWeatherForeCastProDAO;
import com.cyvator.WeatherForecastPro.ui.SplashActivity;
import com.cyvator.WeatherForecastPro.util.CrashReportHandler;
import com.cyvator.WeatherForecastPro.util.GPSTracker;
import com.cyvator.WeatherForecastPro.util.GoogleLocationClient;
import com.cyvator.WeatherForecastPro.util.HttpCallbackWidget;
import com.cyvator.WeatherForecastPro.util.NetworkUtil;
import com.cyvator.WeatherForecastPro.util.URLUtils;
import com.cyvator.WordlWeathrtForecast.storage.SharedPreferenceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of App Widget functionality.
 */
public class NewAppWidgetSmall extends AppWidgetProvider implements HttpCallbackWidget {

    /**
     * Custom broadcast actions. The hourly alarm sends the first, the refresh and next buttons
     * send the other two, and onReceive checks the incoming action against each to choose what to
     * do.
     */
    public static final String ACTION_AUTO_UPDATE_SMALL = "AUTO_UPDATE.WWFP.WIDGET_BUTTON_SMALL";
    public static String REFRESH_BUTTON_SMALL = "REFRESH.WWFP.WIDGET_BUTTON_SMALL";
    public static String NEW_DATA_SMALL = "NEW_LIST.WWFP.WIDGET_BUTTON_SMALL";

    /**
     * Scratch values written while bookmark and history rows are parsed; after getLocationData
     * they hold the last parsed row's name and coordinates.
     */
    public static String searchLocationName = "";
    private static double latitude = 0;
    private static double longitude = 0;

    /**
     * Stored by onUpdate or onReceive and read again by addData when a reply arrives, so the final
     * redraw uses the context, manager and id of the object that started the load.
     */
    private Context context;
    private int appWidgetId;
    private AppWidgetManager appWidgetManager;

    private StringBuilder builder;

    private GoogleLocationClient gLocation;
    /**
     * Static so the next load can call reset on the previous fix before it takes a new one from
     * GPSTracker.
     */
    private static Location location;

    private boolean isException;
    private int isUSA = 0;
    private Boolean isLocation = false;

    /**
     * Every location to show, in order: index 0 is the device position or an "NA" placeholder,
     * then bookmarks, then history. It is static so the next button can use the list an earlier
     * load built.
     */
    private static ArrayList<HashMap<String, String>> dbListSmall = new ArrayList<>();
    /**
     * The display list that addData builds, one map per shown location with cityName,
     * widget_weather_detail and the parsed fields; cnt indexes into it.
     */
    private static ArrayList<HashMap<String, String>> arrayCurrentListSmall = new ArrayList<>();

    /**
     * Parsed weather maps, refilled from all stored replies each time refreshListOpenWeather runs
     * and cleared by addData; the list below keeps the raw reply text with its lat and lng.
     */
    private static ArrayList<HashMap<String, String>> arrayResponseCurrentListSmall = new ArrayList<>();
    private static ArrayList<HashMap<String, String>> responseListSmall = new ArrayList<>();

    /**
     * Base timeout in milliseconds. AsyncCaller uses twice this for reads (10000 ms) and three
     * times this for connecting (15000 ms).
     */
    private static int TIMEOUT = 5000;

    /**
     * Receiver for replies. It is set to this provider object before each request, and the posted
     * runnable calls it on the main thread.
     */
    private HttpCallbackWidget cb;
    /**
     * Set false at the start of a reload and true just before each request is started;
     * doInBackground and onResponse do nothing while it is false.
     */
    public static boolean running = false;
    /**
     * True when the device-position entry at index 0 had no coordinates and the first request went
     * to index 1. This shifts the next-index rule in onResponse and makes addData leave index 0
     * out.
     */
    private static boolean skipped = false;
    /** Bumped by every reload, so a reply that an earlier reload asked for is dropped. */
    private static int chain = 0;
    /**
     * cntCurrent counts the requests started in the current load and is compared with the number
     * of stored replies. cnt is the display-list index that the next button advances.
     */
    private static int cntCurrent = 0;
    private static int cnt = 0;

    /**
     * Numbers the pos value of bookmark and history rows; it is an instance field, so it counts
     * per provider object and is not reset by getLocationData.
     */
    private int manageCnt = 1;

    private AsyncCaller asyncCaller = null;

    /**
     * The layout last built by onReceive or updateAppWidget. Both assign it, so whichever ran last
     * is what the final push in onReceive sends.
     */
    private static RemoteViews views;

    /**
     * Runs a load for each id in turn. Each load bumps chain and clears the shared lists, so only
     * the load started for the last id gets its replies handled.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;

        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            appWidgetId = appWidgetIds[i];
            getLocationData();
        }
        // Runs after the loop, so the load requests are already started before the crash handler
        // is attached.
        setCrashLogHandler();
    }

    /**
     * Rebuilds the location list from scratch and starts the first weather request. If no request
     * can start, it draws a message right away. Replies continue the chain in onResponse.
     */
    public void getLocationData() {

        // Clears every list and counter, so a reload never mixes its entries with those of an
        // earlier load.
        dbListSmall.clear();
        skipped = false;
        running = false;
        // The bump comes before any AsyncCaller is built, because each caller copies chain when it
        // is constructed.
        chain++;
        responseListSmall.clear();
        cntCurrent = 0;
        cnt = 0;
        arrayCurrentListSmall.clear();
        arrayResponseCurrentListSmall.clear();

        try {
            GPSTracker gps = new GPSTracker(context);
            if (location != null) {
                location.reset();
            }
            location = gps.getLocation();
            isLocation = gps.canGetLocation;

            if (isLocation) {
                if (NetworkUtil.isOnline(context)) {
                    Geocoder gcd = new Geocoder(context, Locale.getDefault());
                    // Reverse geocoding asks for up to 100 addresses but only the first locality
                    // is used; a null locality becomes the text "null" through string
                    // concatenation. If the list comes back empty, no index-0 entry is added and
                    // the first bookmark takes index 0.
                    List<Address> addresses = gcd.getFromLocation(
                            location.getLatitude(), location.getLongitude(),
                            100);

                    if (addresses.size() > 0) {
                        HashMap<String, String> data = new HashMap<>();
                        data.put("lat", location.getLatitude() + "");
                        data.put("lng", location.getLongitude() + "");
                        data.put("cityName",
                                addresses.get(0).getLocality() + "");
                        data.put("pos", "1");
                        dbListSmall.add(data);
                    }
                } else {

                    // Offline: the position is known but cannot be named, so an "NA" placeholder
                    // holds index 0. updateAppWidget later turns a lone placeholder into the "turn
                    // on" message.
                    HashMap<String, String> data = new HashMap<>();
                    data.put("lat", "NA");
                    data.put("lng", "NA");
                    data.put("cityName", "NA");
                    data.put("pos", "1");
                    dbListSmall.add(data);
                }
            } else {

                HashMap<String, String> data = new HashMap<>();
                data.put("lat", "NA");
                data.put("lng", "NA");
                data.put("cityName", "NA");
                data.put("pos", "1");
                dbListSmall.add(data);
            }
        } catch (Exception e) {

            // Any failure above, such as a null Location or a geocoder I/O error, falls back to
            // the same "NA" placeholder at index 0.
            HashMap<String, String> data = new HashMap<>();
            data.put("lat", "NA");
            data.put("lng", "NA");
            data.put("cityName", "NA");
            data.put("pos", "1");
            dbListSmall.add(data);
        }
        Log.e("", "dbListSmall size before database" + dbListSmall.size());
        // Bookmark rows are appended after index 0. Example: KEY_LOCATION_NAME "Paris, France" and
        // KEY_LONLAT "48.85,2.35" give cityName "Paris", lat "48.85", lng "2.35". These loops sit
        // outside the try, so a malformed KEY_LONLAT throws out of getLocationData.
        if (WorldWeatherForeCastProDAO.getBookmarkData().size() > 0) {

            for (int i = 0; i < WorldWeatherForeCastProDAO.getBookmarkData()
                    .size(); i++) {

                Log.e("", "data from bookmark == "
                        + WorldWeatherForeCastProDAO.getBookmarkData().get(0));

                HashMap<String, String> values = WorldWeatherForeCastProDAO
                        .getBookmarkData().get(i);

                searchLocationName = values.get("KEY_LOCATION_NAME")
                        .split(",")[0];

                // Coordinates go through Double and back to text, so their strings can differ from
                // the stored ones (for example "2.350" becomes "2.35"). addData matches replies by
                // these converted strings.
                latitude = Double.parseDouble(values.get("KEY_LONLAT").split(
                        ",")[0]);
                longitude = Double.parseDouble(values.get("KEY_LONLAT").split(
                        ",")[1]);

                HashMap<String, String> data = new HashMap<>();
                data.put("lat", latitude + "");
                data.put("lng", longitude + "");
                data.put("cityName", searchLocationName.split(",")[0] + "");
                data.put("pos", "" + manageCnt++);
                dbListSmall.add(data);
            }
        }

        // History rows use the same format and come after the bookmarks. A place stored in both
        // lists appears twice and gets two requests.
        if (WorldWeatherForeCastProDAO.getHistoryData().size() > 0) {

            Log.e("", "data from history == "
                    + WorldWeatherForeCastProDAO.getHistoryData().get(0));

            for (int i = 0; i < WorldWeatherForeCastProDAO.getHistoryData()
                    .size(); i++) {

                HashMap<String, String> values = WorldWeatherForeCastProDAO
                        .getHistoryData().get(i);

                searchLocationName = values.get("KEY_LOCATION_NAME")
                        .split(",")[0];

                latitude = Double.parseDouble(values.get("KEY_LONLAT").split(
                        ",")[0]);
                longitude = Double.parseDouble(values.get("KEY_LONLAT").split(
                        ",")[1]);

                HashMap<String, String> data = new HashMap<>();
                data.put("lat", latitude + "");
                data.put("lng", longitude + "");
                data.put("cityName", searchLocationName.split(",")[0] + "");
                data.put("pos", "" + manageCnt++);
                dbListSmall.add(data);
            }
        }

        Log.e("", "dbListSmall.size() >>> " + dbListSmall.size());

        boolean isLocationFond = false;

        // Only one request is started here. Later ones are started from onResponse as each reply
        // arrives, so requests run one after another.
        if (NetworkUtil.isOnline(context)) {
            if (arrayCurrentListSmall.size() <= 0 || views == null
                    || (arrayCurrentListSmall.size() != dbListSmall.size())) {

                // Only index 0 and index 1 are tried. Index 0 is the only entry that can hold
                // "NA", so index 1, when present, always has coordinates.
                for (int j = 0; j < dbListSmall.size(); j++) {
                    if (j == 0) {
                        if (!dbListSmall.get(j).get("lat").equalsIgnoreCase("NA")
                                && !dbListSmall.get(j).get("lng")
                                .equalsIgnoreCase("NA")) {

                            cntCurrent++;
                            isLocationFond = true;
                            cb = this;
                            // cb and running must be set before execute, because doInBackground
                            // returns early while running is false and the posted reply calls cb.
                            running = true;

                            asyncCaller = new AsyncCaller();
                            asyncCaller.execute("1",
                                    dbListSmall.get(j).get("lat"), dbListSmall.get(j).get("lng"));

                            break;
                        }
                    } else if (j == 1) {
                        if (!dbListSmall.get(j).get("lat")
                                .equalsIgnoreCase("NA")
                                && !dbListSmall.get(j).get("lng")
                                .equalsIgnoreCase("NA")) {
                            // Device location is unavailable, so start with the first saved entry
                            cntCurrent++;
                            // cntCurrent is now 1 while the request is for index 1, so onResponse
                            // looks for indexes above cntCurrent instead of at or above it.
                            skipped = true;
                            isLocationFond = true;
                            cb = this;
                            running = true;

                            asyncCaller = new AsyncCaller();
                            asyncCaller.execute("1",
                                    dbListSmall.get(j).get("lat"), dbListSmall.get(j).get("lng"));

                            break;
                        }
                    }

                }

                // No entry had coordinates (for example only the "NA" placeholder), so
                // updateAppWidget draws the "turn on" or "no location" message instead of waiting
                // for a reply.
                if (!isLocationFond) {

                    updateAppWidget(context, appWidgetManager, appWidgetId);
                }
            } else {

                pushWidgetUpdate(context, views);
            }
        } else {

            // Offline: no request is made and updateAppWidget draws the "no internet" message.
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Handles the three custom actions, then passes the intent to the base class and pushes views
     * to every widget of this provider. For a reload, views shows the progress bar until the reply
     * redraws it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        appWidgetManager = AppWidgetManager.getInstance(this.context);
        // views is rebuilt on every broadcast. The branches below switch it to the loading state
        // before reloading. Each push replaces the whole layout, so the buttons are bound here too.
        views = new RemoteViews(context.getPackageName(),
                R.layout.new_app_widget_small);
        // Refresh and next both use request code 0. Their PendingIntents stay distinct because the
        // intents differ by action, and FLAG_UPDATE_CURRENT reuses a matching one.
        views.setOnClickPendingIntent(R.id.rl_widget_refresh, PendingIntent.getBroadcast(context, 0, new Intent(REFRESH_BUTTON_SMALL), PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.rl_widget_next, PendingIntent.getBroadcast(context, 0, new Intent(NEW_DATA_SMALL), PendingIntent.FLAG_UPDATE_CURRENT));
        // CLEAR_TASK together with NEW_TASK makes tapping the widget start SplashActivity in a
        // fresh task, replacing any task the app already has.
        views.setOnClickPendingIntent(R.id.ll_main, PendingIntent.getActivity(context, 1000, new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK), 0));

        if (intent.getAction().equals(NEW_DATA_SMALL)) {

            Log.e("",
                    "get here in new data" + arrayCurrentListSmall.size()
                            + " , " + dbListSmall.size());

            // Nothing has been shown yet but locations are known, for example while a load is
            // still running or after its results were cleared, so the widget switches to the
            // loading state and reloads.
            if (arrayCurrentListSmall.size() == 0 && dbListSmall.size() > 0) {
                views.setViewVisibility(R.id.rl_widget, View.GONE);
                views.setViewVisibility(R.id.ll_widget1, View.INVISIBLE);
                views.setViewVisibility(R.id.ll_widget2, View.INVISIBLE);
                views.setViewVisibility(R.id.txt_widget_weatherdetail,
                        View.INVISIBLE);
                views.setViewVisibility(R.id.progressBar1, View.VISIBLE);
                getLocationData();
            } else if (arrayCurrentListSmall.size() > 0) {
                Log.e("", "arrayCurrentListSmall.size() >> "
                        + arrayCurrentListSmall.size());
                // Steps cnt around the display list. With 3 entries, cnt goes 0 to 1, 1 to 2, then
                // 2 back to 0.
                if (arrayCurrentListSmall.size() > cnt
                        && cnt < arrayCurrentListSmall.size()) {
                    if (cnt == arrayCurrentListSmall.size() - 1) {
                        cnt = 0;
                    } else {
                        cnt++;
                    }

                    pushWidgetUpdate(context, views);
                }
            } else if(dbListSmall.size() >= 0) {
                Log.e("", "get here in else");
                views.setViewVisibility(R.id.rl_widget, View.GONE);
                views.setViewVisibility(R.id.ll_widget1, View.INVISIBLE);
                views.setViewVisibility(R.id.ll_widget2, View.INVISIBLE);
                views.setViewVisibility(R.id.txt_widget_weatherdetail,
                        View.INVISIBLE);
                views.setViewVisibility(R.id.progressBar1, View.VISIBLE);
                getLocationData();
            }
        }

        // Refresh: hide the content and the message, show the progress bar, and reload. views
        // keeps this loading state for the push at the end of onReceive.
        if (intent.getAction().equalsIgnoreCase(REFRESH_BUTTON_SMALL)) {
            Log.e("", "get here in refresh");
            views.setViewVisibility(R.id.rl_widget, View.GONE);
            views.setViewVisibility(R.id.ll_widget1, View.INVISIBLE);
            views.setViewVisibility(R.id.ll_widget2, View.INVISIBLE);
            views.setViewVisibility(R.id.txt_widget_weatherdetail,
                    View.INVISIBLE);
            views.setViewVisibility(R.id.progressBar1, View.VISIBLE);
            getLocationData();
        }

        // Hourly alarm from AppWidgetAlarm: the same loading state and reload as the refresh
        // button.
        if (intent.getAction().equals(ACTION_AUTO_UPDATE_SMALL)) {
            views.setViewVisibility(R.id.rl_widget, View.GONE);
            views.setViewVisibility(R.id.ll_widget1, View.INVISIBLE);
            views.setViewVisibility(R.id.ll_widget2, View.INVISIBLE);
            views.setViewVisibility(R.id.txt_widget_weatherdetail,
                    View.INVISIBLE);
            views.setViewVisibility(R.id.progressBar1, View.VISIBLE);
            getLocationData();
        }
        // The base AppWidgetProvider sends standard widget broadcasts on to onUpdate, onEnabled
        // and onDisabled.
        super.onReceive(this.context, intent);
        ComponentName cn = new ComponentName(this.context,
                NewAppWidgetSmall.class);
        // Pushed after every broadcast, including unrelated ones, so the buttons bound above stay
        // attached.
        AppWidgetManager.getInstance(this.context).updateAppWidget(cn, views);

    }

    /**
     * Runs when the first widget of this provider is placed and starts the hourly auto-update
     * alarm.
     */
    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created

        this.context = context;
        AppWidgetAlarm appWidgetAlarm = new AppWidgetAlarm(this.context);
        appWidgetAlarm.startAlarm();

    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled

        this.context = context;

        // The last widget was removed, so the shared lists and counters are reset and the hourly
        // alarm is cancelled.
        dbListSmall.clear();
        skipped = false;
        running = false;
        responseListSmall.clear();
        cntCurrent = 0;
        cnt = 0;
        arrayCurrentListSmall.clear();
        arrayResponseCurrentListSmall.clear();
        AppWidgetAlarm appWidgetAlarm = new AppWidgetAlarm(this.context);
        appWidgetAlarm.stopAlarm();
    }

    /**
     * Builds a fresh layout and picks the view to show: offline gives "no internet", an empty
     * location list gives "no location found", a lone "NA" entry gives "turn on", and otherwise
     * pushWidgetUpdate draws the entry at cnt. It then binds the buttons and pushes to
     * appWidgetId.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        views = new RemoteViews(context.getPackageName(),
                R.layout.new_app_widget_small);

        if (NetworkUtil.isOnline(context)) {
            if (dbListSmall.size() > 0) {
                if (dbListSmall.size() == 1 && dbListSmall.get(0).get("lat").equalsIgnoreCase("NA")) {
                    views.setViewVisibility(R.id.progressBar1, View.GONE);
                    views.setViewVisibility(R.id.rl_widget, View.VISIBLE);
                    views.setTextViewText(R.id.txt_widget_notfound, context.getString(R.string.str_turn_on));
                    views.setViewVisibility(R.id.rl_widget, View.VISIBLE);
                    views.setViewVisibility(R.id.ll_widget1, View.INVISIBLE);
                    views.setViewVisibility(R.id.ll_widget2, View.INVISIBLE);
                    views.setViewVisibility(R.id.txt_widget_weatherdetail,
                            View.INVISIBLE);

                } else {
                    // pushWidgetUpdate pushes this layout before the button intents below are
                    // bound. The push on the last line then sends it again, this time with the
                    // buttons.
                    pushWidgetUpdate(context, views);

                }
            } else {
                views.setViewVisibility(R.id.progressBar1, View.GONE);
                views.setViewVisibility(R.id.rl_widget, View.VISIBLE);
                views.setTextViewText(R.id.txt_widget_notfound, context.getString(R.string.str_no_location_found));
                views.setViewVisibility(R.id.rl_widget, View.VISIBLE);
                views.setViewVisibility(R.id.ll_widget1, View.INVISIBLE);
                views.setViewVisibility(R.id.ll_widget2, View.INVISIBLE);
                views.setViewVisibility(R.id.txt_widget_weatherdetail,
                        View.INVISIBLE);
            }

        } else {
            views.setViewVisibility(R.id.progressBar1, View.GONE);
            views.setViewVisibility(R.id.rl_widget, View.VISIBLE);
            views.setTextViewText(R.id.txt_widget_notfound, context.getString(R.string.str_no_internet_found));
            views.setViewVisibility(R.id.ll_widget1, View.INVISIBLE);
            views.setViewVisibility(R.id.ll_widget2, View.INVISIBLE);
            views.setViewVisibility(R.id.txt_widget_weatherdetail,
                    View.INVISIBLE);
        }

        // The layout is rebuilt from scratch here, so the refresh, next and open-app click targets
        // must be bound again or the buttons would stop responding.
        Intent intent = new Intent(REFRESH_BUTTON_SMALL);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget_refresh, pendingIntent);

        intent = new Intent(NEW_DATA_SMALL);
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget_next, pendingIntent);

        Intent startApp = new Intent(context, SplashActivity.class); // application launch first activity
        startApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        pendingIntent = PendingIntent.getActivity(context, 1000, startApp, 0);
        views.setOnClickPendingIntent(R.id.ll_main, pendingIntent);

        // Updates only the widget with this id, while pushWidgetUpdate above updates every widget
        // of the provider.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Draws the display-list entry at cnt and pushes the layout to every widget of this provider.
     * If the display list is empty, views is pushed as the caller left it, for example still
     * loading.
     */
    private static void pushWidgetUpdate(Context context, RemoteViews views) {

        ComponentName myWidget = new ComponentName(context,
                NewAppWidgetSmall.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);

        Log.e("", "get here in push widget" + cnt);

        if (arrayCurrentListSmall.size() > 0 && context != null) {
            // An entry with no weather detail shows the "no information" message with its city
            // name still visible.
            if (arrayCurrentListSmall.get(cnt).get("widget_weather_detail") == null) {
                views.setViewVisibility(R.id.progressBar1, View.GONE);
                views.setViewVisibility(R.id.rl_widget, View.VISIBLE);
                views.setTextViewText(R.id.txt_widget_notfound, context.getString(R.string.str_no_information_found));
                views.setViewVisibility(R.id.ll_widget1, View.VISIBLE);
                views.setTextViewText(R.id.txt_widget_cityname,
                        arrayCurrentListSmall.get(cnt).get("cityName"));
                views.setViewVisibility(R.id.ll_widget2, View.INVISIBLE);
                views.setViewVisibility(R.id.txt_widget_weatherdetail,
                        View.INVISIBLE);
            } else {
                // The weather is shown in full only when the entry has a real city name and a
                // detail other than the "No Information Found" placeholder that addData and
                // refreshListOpenWeather write.
                if (!arrayCurrentListSmall.get(cnt).get("cityName")
                        .equalsIgnoreCase("NA")
                        && !arrayCurrentListSmall
                        .get(cnt)
                        .get("widget_weather_detail")
                        .equalsIgnoreCase(
                                "No Information Found")) {
                    views.setViewVisibility(R.id.ll_widget1, View.VISIBLE);
                    views.setViewVisibility(R.id.ll_widget2, View.VISIBLE);
                    views.setViewVisibility(R.id.rl_widget, View.GONE);
                    views.setViewVisibility(R.id.txt_widget_weatherdetail,
                            View.VISIBLE);
                    views.setTextViewText(R.id.txt_widget_cityname,
                            arrayCurrentListSmall.get(cnt).get("cityName"));
                    views.setTextViewText(R.id.txt_widget_weatherdetail,
                            arrayCurrentListSmall.get(cnt).get(
                                    "widget_weather_detail"));
                    // getTemp converts the Celsius text from the API to the chosen unit, and a
                    // degree-style ring is appended, e.g. "21.6" becomes "22˚" in Celsius.
                    views.setTextViewText(R.id.txt_widget_temp,
                            getTemp(arrayCurrentListSmall.get(cnt).get(
                                    "widget_temp"))
                                    + "\u02da");
                    views.setImageViewResource(R.id.img_widget,
                            getWeatherIcon(arrayCurrentListSmall.get(cnt).get(
                                    "widget_icon")));
                    views.setViewVisibility(R.id.progressBar1, View.GONE);
                } else {

                    views.setViewVisibility(R.id.progressBar1, View.GONE);
                    views.setViewVisibility(R.id.rl_widget, View.VISIBLE);
                    views.setTextViewText(R.id.txt_widget_notfound, context.getString(R.string.str_no_information_found));
                    views.setViewVisibility(R.id.ll_widget1, View.VISIBLE);
                    views.setTextViewText(R.id.txt_widget_cityname,
                            arrayCurrentListSmall.get(cnt).get("cityName"));
                    views.setViewVisibility(R.id.ll_widget2, View.INVISIBLE);
                    views.setViewVisibility(R.id.txt_widget_weatherdetail,
                            View.INVISIBLE);
                }
            }
        }

        // Pushed whether or not the list had data, so a load still in progress keeps the views the
        // caller prepared.
        manager.updateAppWidget(myWidget, views);
    }

    /**
     * Picks an icon from a condition code by its first digit. Unlisted first digits, and 8xx codes
     * other than 800 to 803, fall through to the mist icon. A code that is null, empty or not
     * numeric, such as the "N-A" placeholder, throws inside the try and gets the clear icon.
     */
    public static int getWeatherIcon(String code) {
        try {
            Log.e("", "code >> " + code);
            String firstCharacter = "";

            // substring(0, 1) throws on an empty string, so an empty code reaches the catch
            // instead of this check.
            if (code.substring(0, 1).length() > 0) {
                firstCharacter = code.substring(0, 1);
            }

            switch (Integer.parseInt(firstCharacter)) {

                case 2:
                    // Thunderstorm: the rain icon, as for drizzle.
                    return R.drawable.ic_showerrain;

                case 3:
                    return R.drawable.ic_showerrain;

                // Substring checks run in order: "500" contains "50" and gets rain_small, "521"
                // gets showerrain_small, "511" gets snow_small, and any other 5xx code, such as
                // "599", gets snow.
                case 5:
                    if (code.contains("50")) {
                        return R.drawable.ic_rain_small;
                    } else if (code.contains("52") || code.contains("53")) {
                        return R.drawable.ic_showerrain_small;
                    } else if (code.contains("51")) {
                        return R.drawable.ic_snow_small;
                    } else {
                        return R.drawable.ic_snow;
                    }

                case 6:
                    return R.drawable.ic_snow;

                case 7:
                    return R.drawable.ic_mist;

                case 8:

                    // Exact matches only: "800" gives clear and "803" gives broken clouds, while
                    // "804" breaks out of the switch and gets the mist icon.
                    if (code.equals("800")) {
                        return R.drawable.ic_clear;
                    } else if (code.equals("801")) {
                        return R.drawable.ic_fewclouds;
                    } else if (code.equals("802")) {
                        return R.drawable.ic_scatteredclouds;
                    } else if (code.equals("803")) {
                        return R.drawable.ic_brokenclouds;
                    }
                    break;
            }
            return R.drawable.ic_mist;
        } catch (Exception e) {
            e.printStackTrace();
            return R.drawable.ic_clear;
        }
    }

    /**
     * Turns the Celsius reading into display text. If the "Feh" preference equals "Cel" (case
     * ignored), it rounds the value: "21.6" becomes "22". Any other value converts to Fahrenheit:
     * 21.6 × 9 / 5 + 32 = 70.88, which rounds to "71".
     */
    private static String getTemp(String tempature) {
        try {
            if (SharedPreferenceUtil.getString("Feh", "").equalsIgnoreCase("Cel")) {
                int x = (int) Math.round(Double.parseDouble(tempature));
                tempature = String.valueOf(x);
            } else {
                float temp = Float.parseFloat(tempature);
                temp = (9 * (temp)) / 5;
                temp = temp + 32;
                tempature = String.valueOf(Math.round(temp));
            }
        } catch (Exception e) {
        }
        return tempature;
    }

    /**
     * Stores each reply for the current load, rebuilds the display list from all replies so far,
     * then starts the request for the next location that has coordinates. Only action 1 exists,
     * and replies arriving after a reset (running false) are ignored.
     */
    @Override
    public void onResponse(String response, int action, boolean isException, String lat, String lng) {

        if (action == 1) {
            if (running) {
                Log.e("", "response 1 >> " + response);
                if (!isException) {

                    HashMap<String, String> data = new HashMap<>();
                    data.put("lat", lat);
                    data.put("lng", lng);
                    data.put("response", response);
                    responseListSmall.add(data);

                } else {

                    // A failed request is stored as an empty response. Parsing it in
                    // refreshListOpenWeather throws, so that location shows "No Information Found"
                    // but keeps its place in the list.
                    HashMap<String, String> data = new HashMap<>();
                    data.put("lat", lat);
                    data.put("lng", lng);
                    data.put("response", "");
                    responseListSmall.add(data);
                }

                // Only one request is outstanding at a time, so this holds after every reply. The
                // display list is rebuilt and redrawn each time, and locations without a reply
                // show "No Information Found" until theirs arrives.
                if (responseListSmall.size() == cntCurrent) {
                    refreshListOpenWeather(responseListSmall);
                }

                // Request the next location that has coordinates
                for (int i = 0; i < dbListSmall.size(); i++) {

                    // Skipped case: the first request was for index 1 with cntCurrent 1. Requiring
                    // i > cntCurrent picks index 2 next, then 3 with cntCurrent 2, so the index
                    // stays one above the count.
                    if (skipped) {
                        if (i > cntCurrent) {
                            if (!dbListSmall.get(i).get("lat")
                                    .equalsIgnoreCase("NA")
                                    && !dbListSmall.get(i).get("lng")
                                    .equalsIgnoreCase("NA")) {

                                cntCurrent++;
                                cb = this;
                                running = true;

                                asyncCaller = new AsyncCaller();
                                asyncCaller.execute("1", dbListSmall.get(i).get("lat"), dbListSmall.get(i).get("lng"));


                                break;
                            }
                        }
                    } else {
                        // Normal case: after index 0 cntCurrent is 1, so index 1 is next, then 2.
                        // When no index qualifies, the loop ends and the load is finished.
                        if (i >= cntCurrent) {
                            if (!dbListSmall.get(i).get("lat")
                                    .equalsIgnoreCase("NA")
                                    && !dbListSmall.get(i).get("lng")
                                    .equalsIgnoreCase("NA")) {

                                cntCurrent++;
                                cb = this;
                                running = true;

                                asyncCaller = new AsyncCaller();
                                asyncCaller.execute("1", dbListSmall.get(i).get("lat"), dbListSmall.get(i).get("lng"));

                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches current weather for one coordinate pair off the main thread. Arguments are {action,
     * lat, lng}, and the reply is posted back to the main looper for cb.
     */
    private class AsyncCaller extends AsyncTask<String, Void, Void> {
        /**
         * Copied when the task is constructed, which happens right after getLocationData or
         * onResponse has set chain for the current load.
         */
        private final int myChain = chain;

        @Override
        protected Void doInBackground(final String... strings) {

            // running is checked on the background thread too, so a task queued before a reset
            // does no network work once a reload or onDisabled has cleared the flag.
            if (running) {

                Log.e("", "doInBackgroung running...." + running);

                final String rawResponse[] = {null};

                // Shared field on the provider object; it is reset here and set again below when
                // the request throws.
                isException = false;

                String urlString = null;
                InputStream inputStream = null;
                HttpURLConnection conn = null;

                HashMap<String, String> params = null;

                try {
                    // units=metric makes the API report temperatures in Celsius, which getTemp
                    // assumes when it converts.
                    urlString = "http://api.openweathermap.org/data/2.5/weather?APPID="
                            + URLUtils.APP_ID
                            + "&mode=json&units=metric&lat="
                            + strings[1]
                            + "&lon="
                            + strings[2];

                    builder = new StringBuilder(urlString);

                    if (params != null) {
                        builder.append("?");
                        Set<String> set = params.keySet();
                        for (String paramName : set) {
                            if (params.get(paramName) != null && paramName != null) {

                                builder.append(paramName).append("=").append(URLEncoder.encode(params.get(paramName))).append("&");
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {


                    Log.e("<<url>>", builder.toString());

                    URL url = new URL(builder.toString());
                    conn = (HttpURLConnection) url
                            .openConnection();


                    // Read timeout is 10000 ms and connect timeout is 15000 ms; either one throws
                    // an IOException, which marks the request as failed.
                    conn.setReadTimeout(TIMEOUT * 2);
                    conn.setConnectTimeout(TIMEOUT * 3);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();
                    int responseCode = conn.getResponseCode();

                    // HttpURLConnection throws an IOException from getInputStream for error status
                    // codes, so an error reply leaves rawResponse null and isException true.
                    inputStream = conn.getInputStream();
                    rawResponse[0] = convertInputstreamToString(inputStream);


                } catch (IOException e) {
                    e.printStackTrace();
                    isException = true;
                } catch (Exception ee) {
                    isException = true;
                } finally {
                    // The stream and the connection are released on both the success path and the
                    // failure path.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                Log.e("", "rawResponse >> " + rawResponse[0]);

                // Copied into a local so the posted runnable reports this request's own outcome
                // even if the shared field changes before it runs.
                final boolean failed = isException;
                // The reply is handled on the main thread, where the broadcasts read and reset the
                // same lists.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (myChain != chain) {
                            return;
                        }
                        // Both branches pass the same arguments; rawResponse is null when the
                        // request failed before a body was read.
                        if (rawResponse[0] != null) {
                            cb.onResponse(rawResponse[0],
                                    Integer.parseInt(strings[0]), failed,
                                    strings[1], strings[2]);
                        } else {
                            cb.onResponse(null, Integer.parseInt(strings[0]),
                                    failed, strings[1], strings[2]);
                        }
                    }
                });

            }
            return null;
        }
    }

    /**
     * Parses every stored reply, not just the newest, into maps with lat, lng, country, the
     * condition text and id, and temp, then lets addData merge them with the location list.
     */
    private void refreshListOpenWeather(
            ArrayList<HashMap<String, String>> responseList) {

        Log.e("", "get here in refreshListOpenWeather");

        for (int i = 0; i < responseList.size(); i++) {

            HashMap<String, String> data = new HashMap<>();
            data.put("lat", responseList.get(i).get("lat"));
            data.put("lng", responseList.get(i).get("lng"));

            try {
                // Reads sys.country, the first entry of the weather array (its main text and id),
                // and main.temp. If any of these is absent, a JSONException sends the entry to the
                // catch.
                JSONObject jsonObject = new JSONObject(responseList.get(i)
                        .get("response"));
                JSONObject jCountryCode;
                jCountryCode = jsonObject.getJSONObject("sys");
                JSONArray jWeather = jsonObject.getJSONArray("weather");
                JSONObject jMaxMin = jsonObject.getJSONObject("main");

                data.put("country", jCountryCode.getString("country"));

                // An empty weather array gives "N-A" for both the text and the icon;
                // getWeatherIcon then falls back to the clear icon.
                if (jWeather.length() > 0) {
                    JSONObject jMain = jWeather.getJSONObject(0);
                    data.put("widget_weather_detail", jMain.getString("main"));
                    data.put("widget_icon", jMain.getString("id"));
                } else {
                    data.put("widget_weather_detail", "N-A");
                    data.put("widget_icon", "N-A");
                }

                // getString returns the number as text, e.g. 21.6 becomes "21.6", which getTemp
                // parses again.
                data.put("widget_temp", jMaxMin.getString("temp"));

                arrayResponseCurrentListSmall.add(data);
            } catch (JSONException e) {
                e.printStackTrace();

                data.put("widget_weather_detail", "No Information Found");

                arrayResponseCurrentListSmall.add(data);
            }
        }

        addData();
    }

    /**
     * Builds the display list in location-list order: each location takes its parsed reply,
     * matched by identical lat and lng strings, plus its cityName; locations without a reply get a
     * "No Information Found" placeholder. Example: list [NA, A, B] with skipped set, after A's
     * reply, gives [A parsed, B placeholder].
     */
    private void addData() {
        ArrayList<HashMap<String, String>> newTotalDataList = new ArrayList<>();
        for (int i = 0; i < dbListSmall.size(); i++) {

            boolean found = false;
            for (int j = 0; j < arrayResponseCurrentListSmall.size(); j++) {
                if (dbListSmall.get(i).get("lat")
                        .equalsIgnoreCase(arrayResponseCurrentListSmall.get(j).get("lat"))
                        && dbListSmall.get(i).get("lng")
                        .equalsIgnoreCase(arrayResponseCurrentListSmall.get(j).get("lng"))) {

                    // The first matching parsed map is used. When two locations share coordinate
                    // strings, both rows refer to the same map, and its cityName ends up as the
                    // later location's name.
                    arrayResponseCurrentListSmall.get(j).put("cityName", dbListSmall.get(i).get("cityName"));
                    newTotalDataList.add(arrayResponseCurrentListSmall.get(j));
                    found = true;
                    Log.e("",
                            "currentDataList >>> "
                                    + arrayResponseCurrentListSmall.get(j).get("cityName")
                                    + " >> "
                                    + arrayResponseCurrentListSmall.get(j).get("widget_weather_detail"));
                    break;
                }
            }

            if (!found) {

                // The unavailable device location entry is left out when it was skipped
                if (i != 0 || !skipped) {
                    HashMap<String, String> currentData = new HashMap<>();
                    currentData.put("lat", dbListSmall.get(i).get("lat"));
                    currentData.put("lng", dbListSmall.get(i).get("lng"));
                    currentData.put("cityName", dbListSmall.get(i).get("cityName"));
                    currentData.put("widget_weather_detail",
                            "No Information Found");

                    newTotalDataList.add(currentData);
                }
            }
        }

        // The scratch list is cleared here, so refreshListOpenWeather rebuilds it from all stored
        // replies on the next reply.
        arrayCurrentListSmall.clear();
        arrayResponseCurrentListSmall.clear();
        arrayCurrentListSmall.addAll(newTotalDataList);
        newTotalDataList.clear();

        // Redraws through the stored context, manager and id of this provider object;
        // updateAppWidget then renders the entry at cnt.
        updateAppWidget(context, appWidgetManager, appWidgetId);
    }

    /**
     * Reads the whole stream line by line with the platform default charset and joins the lines
     * without separators. On a read error it returns the text read so far.
     */
    public static String convertInputstreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        String line;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();

    }

    /**
     * Calls CrashReportHandler.attach with the stored context on a new thread, so onUpdate returns
     * without waiting for it.
     */
    public void setCrashLogHandler() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CrashReportHandler.attach(context);
            }
        }).start();
    }


    /**
     * Schedules and cancels the hourly ACTION_AUTO_UPDATE_SMALL broadcast. Start and stop build
     * the same intent and request code, so the cancel matches the alarm that was set.
     */
    public class AppWidgetAlarm {
        private final int ALARM_ID = 0;
        private final int INTERVAL_MILLIS = 1000 * 60 * 60; // 60min
        private Context mContext;

        public AppWidgetAlarm(Context context) {
            mContext = context;
        }

        /**
         * The first alarm fires one interval from now (3,600,000 ms) and then repeats every hour.
         * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this action.
         */
        public void startAlarm() {
            Log.e("", "Alarm Started");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MILLISECOND, INTERVAL_MILLIS);
            Intent alarmIntent = new Intent(ACTION_AUTO_UPDATE_SMALL);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, ALARM_ID,
                    alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) mContext
                    .getSystemService(Context.ALARM_SERVICE);
            // RTC alarms do not wake the device, so an alarm that comes due during sleep is
            // delivered when the device next wakes.
            alarmManager.setRepeating(AlarmManager.RTC,
                    calendar.getTimeInMillis(), INTERVAL_MILLIS, pendingIntent);
        }

        /**
         * Builds a PendingIntent equal to the one startAlarm used, which AlarmManager.cancel needs
         * in order to find and remove the repeating alarm.
         */
        public void stopAlarm() {
            Log.e("", "Alarm Stopped");
            Intent alarmIntent = new Intent(ACTION_AUTO_UPDATE_SMALL);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, ALARM_ID,
                    alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) mContext
                    .getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }
}

/*
 * Drives a home-screen weather widget that shows current weather for one place at a time, drawn
 * from the device position plus saved bookmark and history places. A reload can come from
 * onUpdate, the refresh or next buttons, or the hourly alarm. It rebuilds dbList and then fetches
 * the places one by one in the background. Each reply returns on the main thread through
 * onResponse, which stores it, rebuilds the display list through refreshListOpenWeather and
 * addData, redraws, and starts the request for the next place. All instances share static state
 * (the place list, the replies, the display list, the shown index cnt and the latest RemoteViews),
 * and the chain counter lets a reload discard replies still in flight from the previous one.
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HttpCallbackWidget so that each background request can hand its reply back to this
 * same object through onResponse.
 */
public class NewAppWidget extends AppWidgetProvider implements HttpCallbackWidget{


    /**
     * These broadcast actions serve as click and alarm intents; onReceive compares REFRESH_BUTTON
     * ignoring case and the other two exactly.
     */
    public static String REFRESH_BUTTON = "REFRESH.WWFP.WIDGET_BUTTON";
    public static String NEW_DATA = "NEW_LIST.WWFP.WIDGET_BUTTON";
    public static final String ACTION_AUTO_UPDATE = "AUTO_UPDATE.WWFP.WIDGET_BUTTON";
    /**
     * Scratch holder for the place name being parsed while getLocationData reads bookmarks and
     * history; afterwards it holds the last one read.
     */
    public static String searchLocationName = "";
    /**
     * Most recent layout built by onReceive or updateAppWidget; pushWidgetUpdate and the final
     * push in onReceive send whatever this holds at that moment.
     */
    private static RemoteViews views;
    /**
     * Captured from the latest callback so that addData, which runs from a reply after the
     * broadcast has returned, can still redraw; with several widget ids only the last one set in
     * onUpdate is kept.
     */
    private static AppWidgetManager appWidgetManager;
    private static Context context;
    private static int appWidgetId;
    /**
     * Copied from GPSTracker.canGetLocation; false sends the device slot to the NA placeholder
     * row.
     */
    private Boolean isLocation = false;
    private GoogleLocationClient gLocation;

    private StringBuilder builder;
    /**
     * The previous fix is cleared with reset() before the tracker's new one replaces it.
     */
    private static Location location;
    /**
     * Scratch values for the bookmark or history row being parsed.
     */
    private static double latitude = 0, longitude = 0;

    /**
     * Places to show, rebuilt on each reload as string maps with lat, lng, cityName and pos: first
     * the device row (real coordinates or the NA placeholder), then bookmarks, then history. The
     * device row is left out only when online geocoding returns no address.
     */
    private static ArrayList<HashMap<String, String>> dbList = new ArrayList<>();
    /**
     * Next pos value for bookmark and history rows; the device row takes 1 in every branch.
     */
    private int manageCnt = 1;

    /**
     * Display list walked by the next button and indexed by cnt; addData rebuilds it after every
     * reply.
     */
    private static ArrayList<HashMap<String, String>> arrayCurrentList = new ArrayList<>();
    /**
     * Parsed replies, filled by refreshListOpenWeather and emptied again by addData once they are
     * merged.
     */
    private static ArrayList<HashMap<String, String>> arrayResponseCurrentList = new ArrayList<>();

    /**
     * Raw reply bodies in arrival order, each with the coordinates it was requested for; a failed
     * request is stored with an empty body.
     */
    private static ArrayList<HashMap<String, String>> responseList = new ArrayList<>();
    private static int TIMEOUT = 5000;
    /**
     * Checked both before a background request runs and when its reply arrives; getLocationData
     * clears it first and sets it again only when it starts a request.
     */
    public  static boolean running = false;
    private AsyncCaller asyncCaller = null;
    private HttpCallbackWidget cb;
    /**
     * True when the device row had no coordinates and the chain started at index 1; it shifts
     * which dbList index onResponse fetches next and makes addData leave out the placeholder row.
     */
    private static boolean skipped =false;
    /** Bumped by every reload, so a reply that an earlier reload asked for is dropped. */
    private static int chain = 0;
    /**
     * Number of requests started in the current chain; onResponse also uses it as the dbList index
     * to search from.
     */
    private static int cntCurrent = 0;
    /**
     * Index into arrayCurrentList of the place currently on screen.
     */
    private static int cnt = 0;
    /**
     * Set by the background request, then copied into a local before the reply is posted.
     */
    private boolean isException;

    /**
     * Each iteration stores the id in the static field and starts a full reload. Every reload
     * bumps chain, so with ids 4 and 7 the reply to the reload started for 4 is dropped, only the
     * chain for 7 continues, and later redraws through updateAppWidget target 7.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        NewAppWidget.context = context;
        NewAppWidget.appWidgetManager = appWidgetManager;
        // There may be multiple widgets active, so update all of them
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            appWidgetId = appWidgetIds[i];
            getLocationData();
        }
        setCrashLogHandler();
    }

    /**
     * Reload entry point: it clears every shared list and counter, bumps chain, and rebuilds
     * dbList. It then either starts the first background request or draws a status message at
     * once. It expects context, appWidgetManager and appWidgetId to be set already, as onUpdate
     * and onReceive do.
     */
    public void getLocationData() {
        dbList.clear();
        skipped = false;
        running = false;
        // This must come before any new AsyncCaller is created, because each caller captures chain
        // when it is constructed.
        chain++;
        responseList.clear();
        cntCurrent = 0;
        cnt = 0;
        arrayCurrentList.clear();
        arrayResponseCurrentList.clear();
        try {
            GPSTracker gps = new GPSTracker(context);
            if (location != null)
                location.reset();
            location = gps.getLocation();
            isLocation = gps.canGetLocation;
            // Online, the fix is turned into a place name with the geocoder; only the first
            // address's locality is used, and an empty result adds no device row at all.
            if (isLocation) {
                if (NetworkUtil.isOnline(context)) {
                    Geocoder gcd = new Geocoder(context, Locale.getDefault());
                    List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 100);
                    if (addresses.size() > 0) {
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("lat", location.getLatitude() + "");
                        data.put("lng", location.getLongitude() + "");
                        data.put("cityName", addresses.get(0).getLocality() + "");
                        data.put("pos",1+ "");
                        dbList.add(data);
                    }
                } else {
                    // Offline, the coordinates are not recorded either, so the device row is a
                    // placeholder and no request is made for it.
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("lat", "NA");
                    data.put("lng", "NA");
                    data.put("cityName", "NA");
                    data.put("pos",1+ "");
                    dbList.add(data);
                }
            } else {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("lat", "NA");
                data.put("lng", "NA");
                data.put("cityName", "NA");
                data.put("pos",1+ "");
                dbList.add(data);
            }
        } catch (Exception e) {
            // Any exception while reading the fix or geocoding, such as an IOException from the
            // geocoder, also yields the placeholder row.
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("lat", "NA");
            data.put("lng", "NA");
            data.put("cityName", "NA");
            data.put("pos",1+ "");
            dbList.add(data);
        }

        //location from Bookmark
        Log.e("", "dbList size before database" + dbList.size());
        // KEY_LONLAT is split at its comma with latitude first, so "12.5,77.25" gives lat 12.5 and
        // lng 77.25; only the text before the first comma of KEY_LOCATION_NAME is kept as the city
        // name.
        if (WorldWeatherForeCastProDAO.getBookmarkData().size() > 0) {
            for (int i = 0; i < WorldWeatherForeCastProDAO.getBookmarkData().size(); i++) {
                Log.e("", "data from bookmark == " + WorldWeatherForeCastProDAO.getBookmarkData().get(0));
                HashMap<String, String> values = WorldWeatherForeCastProDAO.getBookmarkData().get(i);
                searchLocationName = values.get("KEY_LOCATION_NAME").split(",")[0];
                latitude = Double.parseDouble(values.get("KEY_LONLAT").split(",")[0]);
                longitude = Double.parseDouble(values.get("KEY_LONLAT").split(",")[1]);
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("lat", latitude + "");
                data.put("lng", longitude + "");
                data.put("cityName", searchLocationName.split(",")[0] + "");
                data.put("pos",manageCnt++ + "");
                dbList.add(data);
            }
        }
        //location from History
        if (WorldWeatherForeCastProDAO.getHistoryData().size() > 0) {
            // History rows are parsed the same way and appended after the bookmarks, continuing
            // the pos numbering.
            Log.e("", "data from history == " + WorldWeatherForeCastProDAO.getHistoryData().get(0));
            for (int i = 0; i < WorldWeatherForeCastProDAO.getHistoryData().size(); i++) {
                HashMap<String, String> values = WorldWeatherForeCastProDAO.getHistoryData().get(i);
                searchLocationName = values.get("KEY_LOCATION_NAME").split(",")[0];
                latitude = Double.parseDouble(values.get("KEY_LONLAT").split(",")[0]);
                longitude = Double.parseDouble(values.get("KEY_LONLAT").split(",")[1]);
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("lat", latitude + "");
                data.put("lng", longitude + "");
                data.put("cityName", searchLocationName.split(",")[0] + "");
                data.put("pos",manageCnt++ + "");
                dbList.add(data);
            }
        }
        Log.e("", "dbList.size() >>> " + dbList.size());

        boolean isLocationFond = false;
        // Offline, no request is tried, and updateAppWidget shows the no-internet message.
        if (NetworkUtil.isOnline(context)) {
            if(arrayCurrentList.size() <= 0 || views == null || (arrayCurrentList.size() != dbList.size())) {

                // Only indexes 0 and 1 are examined: the device row, or the first saved place when
                // the device row is a placeholder. The loop stops after starting one request, and
                // every later place is requested from onResponse, so requests run one at a time.
                for (int j = 0; j < dbList.size(); j++) {
                    if (j == 0) {
                        if (!dbList.get(j).get("lat").equalsIgnoreCase("NA") && !dbList.get(j).get("lng").equalsIgnoreCase("NA")) {
                            // cntCurrent is raised before the request starts, so when the first
                            // reply arrives responseList.size() equals it and the list gets
                            // parsed.
                            cntCurrent = cntCurrent + 1;
                            isLocationFond = true;
                            cb = NewAppWidget.this;
                            running = true;
                            asyncCaller = new AsyncCaller();
                            asyncCaller.execute("1", dbList.get(j).get("lat"), dbList.get(j).get("lng"));
                            break;
                        }
                    } else if (j == 1) {
                        // Reaching index 1 with coordinates means row 0 was a placeholder; skipped
                        // records this so that onResponse continues from index 2.
                        if (!dbList.get(j).get("lat").equalsIgnoreCase("NA") && !dbList.get(j).get("lng").equalsIgnoreCase("NA")) {
                            cntCurrent = cntCurrent + 1;
                            skipped = true;
                            isLocationFond = true;
                            cb = NewAppWidget.this;
                            running = true;
                            asyncCaller = new AsyncCaller();
                            asyncCaller.execute("1", dbList.get(j).get("lat"), dbList.get(j).get("lng"));
                            break;
                        }
                    }
                }
                // When neither row is usable, for example a placeholder device row with no saved
                // places, the status is drawn now; for that single NA row updateAppWidget shows
                // the turn-on message.
                if (!isLocationFond) {
                    updateAppWidget(context, appWidgetManager, appWidgetId);
                }
            }else {
                pushWidgetUpdate(context, views);
            }
        }else {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }

    }

    /**
     * Calls CrashReportHandler.attach on a separate thread instead of the thread that delivered
     * the broadcast.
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
     * Handles the three custom actions and then delegates to the base class, which dispatches
     * standard widget broadcasts such as update, enable and disable to the methods here.
     */
    @Override
    public void onReceive(Context localContext, Intent intent) {
        context = localContext;
        appWidgetManager = AppWidgetManager.getInstance(context);
        // Starts from a fresh layout on each broadcast, so the visibility changes below build on a
        // clean state. Each push replaces the whole layout, so the buttons are bound here too.
        views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        views.setOnClickPendingIntent(R.id.rl_widget_refresh, PendingIntent.getBroadcast(context, 0, new Intent(REFRESH_BUTTON), PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.rl_widget_next, PendingIntent.getBroadcast(context, 0, new Intent(NEW_DATA), PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.ll_main, PendingIntent.getActivity(context, 1000, new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK), 0));

        // The next button steps through the display list. If nothing has been shown yet but places
        // exist, it reloads instead, and offline it only redraws the status.
        if (intent.getAction().equals(NEW_DATA)) {
            Log.e("", "get here in new data" + arrayCurrentList.size() + " >> " + dbList.size());
            if (arrayCurrentList.size() == 0 && dbList.size() > 0) {
                if (NetworkUtil.isOnline(context)) {
                    getLocationData();
                } else {
                    updateAppWidget(context, appWidgetManager, appWidgetId);
                }
            } else if (arrayCurrentList.size() > 0) {
                Log.e("", "arrayCurrentList.size() >> " + arrayCurrentList.size());
                // cnt wraps to 0 after the last entry, so with three entries it goes 0, 1, 2, 0;
                // pushWidgetUpdate then draws that entry into the layout built above.
                if (arrayCurrentList.size() > cnt) {
                    if (cnt < arrayCurrentList.size()) {
                        if (cnt == arrayCurrentList.size() - 1) {
                            cnt = 0;
                        } else {
                            cnt = cnt + 1;
                        }
                        pushWidgetUpdate(localContext, views);
                    }
                }
            } else if (dbList.size() >= 0) {
                // Reached when both lists are empty: the progress bar is shown and a reload
                // starts.
                Log.e("", "get here in else");
                views.setViewVisibility(R.id.rl_widget, View.GONE);
                views.setViewVisibility(R.id.ll_widget1, View.INVISIBLE);
                views.setViewVisibility(R.id.ll_widget2, View.INVISIBLE);
                views.setViewVisibility(R.id.txt_widget_weatherdetail, View.INVISIBLE);
                views.setViewVisibility(R.id.progressBar1, View.VISIBLE);
                getLocationData();
            }
        }
        // Refresh and the hourly alarm both switch to the progress bar and reload; the data views
        // return when a reply is drawn or a status message replaces them.
        if (intent.getAction().equalsIgnoreCase(REFRESH_BUTTON)) {
            Log.e("", "get here in refresh");
            views.setViewVisibility(R.id.rl_widget, View.GONE);
            views.setViewVisibility(R.id.ll_widget1, View.INVISIBLE);
            views.setViewVisibility(R.id.ll_widget2, View.INVISIBLE);
            views.setViewVisibility(R.id.txt_widget_weatherdetail, View.INVISIBLE);
            views.setViewVisibility(R.id.progressBar1, View.VISIBLE);
            getLocationData();
        }
        if (intent.getAction().equals(ACTION_AUTO_UPDATE)) {
            views.setViewVisibility(R.id.rl_widget, View.GONE);
            views.setViewVisibility(R.id.ll_widget1, View.INVISIBLE);
            views.setViewVisibility(R.id.ll_widget2, View.INVISIBLE);
            views.setViewVisibility(R.id.txt_widget_weatherdetail, View.INVISIBLE);
            views.setViewVisibility(R.id.progressBar1, View.VISIBLE);
            getLocationData();
        }
        // super.onReceive runs after the custom handling, so a standard update broadcast still
        // reaches onUpdate and its own reload.
        super.onReceive(localContext, intent);
        ComponentName cn = new ComponentName(localContext, NewAppWidget.class);
        // This reads the static field, so if a reload already replaced views through
        // updateAppWidget, that newer layout is pushed, here to every instance rather than to one
        // id.
        AppWidgetManager.getInstance(localContext).updateAppWidget(cn, views);
    }

    /**
     * Called when the first instance is placed; it starts the hourly auto-update alarm.
     */
    @Override
    public void onEnabled(Context c) {
        context = c;
        AppWidgetAlarm appWidgetAlarm = new AppWidgetAlarm(context);
        appWidgetAlarm.startAlarm();
    }

    /**
     * Called when the last instance is removed; it clears the shared lists and counters so a later
     * widget starts empty, and it cancels the alarm.
     */
    @Override
    public void onDisabled(Context context) {
        NewAppWidget.context = context;
        dbList.clear();
        skipped =false;
        // With running false, onResponse ignores any reply still in flight.
        running = false;
        responseList.clear();
        cntCurrent = 0;
        cnt = 0;
        arrayCurrentList.clear();
        arrayResponseCurrentList.clear();
        AppWidgetAlarm appWidgetAlarm = new AppWidgetAlarm(context);
        appWidgetAlarm.stopAlarm();
    }

    /**
     * Builds a fresh layout and picks what to draw. With network and places, it hands over to
     * pushWidgetUpdate, except in the single-placeholder case, which shows the turn-on message.
     * With no places or no network, it shows a message in the status area. It then binds the three
     * click targets and sends the layout to one widget id.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Get the layout for the App Widget and attach an on-click listener to the button
        views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        if (NetworkUtil.isOnline(context)) {
            if (dbList.size() > 0) {
                if (dbList.size() == 1) {
                    // A single row marked NA means the device position is unknown and there are no
                    // saved places.
                    if (dbList.get(0).get("lat").equalsIgnoreCase("NA")) {
                        views.setViewVisibility(R.id.progressBar1, View.GONE);
                        views.setViewVisibility(R.id.rl_widget, View.VISIBLE);
                        views.setTextViewText(R.id.txt_widget_notfound, context.getString(R.string.str_turn_on));
                        views.setViewVisibility(R.id.rl_widget, View.VISIBLE);
                        views.setViewVisibility(R.id.ll_widget1, View.INVISIBLE);
                        views.setViewVisibility(R.id.ll_widget2, View.INVISIBLE);
                        views.setViewVisibility(R.id.txt_widget_weatherdetail, View.INVISIBLE);
                    } else {
                        // pushWidgetUpdate sends this layout to all instances before the click
                        // bindings below are added; the full layout then goes to appWidgetId at
                        // the end.
                        pushWidgetUpdate(context, views);
                    }
                } else {
                    pushWidgetUpdate(context, views);
                }
            } else {
                views.setViewVisibility(R.id.progressBar1, View.GONE);
                views.setViewVisibility(R.id.rl_widget, View.VISIBLE);
                views.setTextViewText(R.id.txt_widget_notfound, context.getString(R.string.str_no_location_found));
                views.setViewVisibility(R.id.rl_widget, View.VISIBLE);
                views.setViewVisibility(R.id.ll_widget1, View.INVISIBLE);
                views.setViewVisibility(R.id.ll_widget2, View.INVISIBLE);
                views.setViewVisibility(R.id.txt_widget_weatherdetail, View.INVISIBLE);
            }
        } else {
            views.setViewVisibility(R.id.progressBar1, View.GONE);
            views.setViewVisibility(R.id.rl_widget, View.VISIBLE);
            views.setTextViewText(R.id.txt_widget_notfound, context.getString(R.string.str_no_internet_found));
            views.setViewVisibility(R.id.ll_widget1, View.INVISIBLE);
            views.setViewVisibility(R.id.ll_widget2, View.INVISIBLE);
            views.setViewVisibility(R.id.txt_widget_weatherdetail, View.INVISIBLE);
        }
        //refresh button
        Intent intent = new Intent(REFRESH_BUTTON);
        // Both broadcasts use request code 0 but different actions, so they stay separate
        // PendingIntents, and FLAG_UPDATE_CURRENT reuses each one on later redraws.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget_refresh, pendingIntent);

        //next location
        Intent intent1 = new Intent(NEW_DATA);
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget_next, pendingIntent);

        //home page
        Intent i = new Intent(context, SplashActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Combined with FLAG_ACTIVITY_NEW_TASK, CLEAR_TASK discards any existing task, so a tap on
        // the widget body starts from SplashActivity.
        pendingIntent = PendingIntent.getActivity(context, 1000, i, 0);
        views.setOnClickPendingIntent(R.id.ll_main, pendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Draws arrayCurrentList entry cnt into the given layout and pushes it to every instance; with
     * an empty list the layout is pushed unchanged. Callers must keep cnt below the list size.
     */
    private static void pushWidgetUpdate(Context context, RemoteViews views) {
        ComponentName myWidget = new ComponentName(context, NewAppWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        Log.e("", "get here in push widget");
        if (arrayCurrentList.size() > 0) {
            if (context != null) {
                // There are three outcomes: no detail key; real data; or a No Information Found
                // detail or a city of NA, which shows the city name with the not-found text.
                if (arrayCurrentList.get(cnt).get("widget_weather_detail") == null) {
                    views.setViewVisibility(R.id.progressBar1, View.GONE);
                    views.setViewVisibility(R.id.rl_widget, View.VISIBLE);
                    views.setTextViewText(R.id.txt_widget_notfound, "No Information Found");
                    views.setViewVisibility(R.id.ll_widget1, View.VISIBLE);
                    views.setTextViewText(R.id.txt_widget_cityname, arrayCurrentList.get(cnt).get("cityName"));
                    views.setViewVisibility(R.id.ll_widget2, View.INVISIBLE);
                    views.setViewVisibility(R.id.txt_widget_weatherdetail, View.INVISIBLE);
                } else if (!arrayCurrentList.get(cnt).get("cityName").equalsIgnoreCase("NA") && !arrayCurrentList.get(cnt).get("widget_weather_detail").equalsIgnoreCase("No Information Found")) {
                    views.setViewVisibility(R.id.ll_widget1, View.VISIBLE);
                    views.setViewVisibility(R.id.ll_widget2, View.VISIBLE);
                    views.setViewVisibility(R.id.rl_widget, View.GONE);
                    views.setViewVisibility(R.id.txt_widget_weatherdetail, View.VISIBLE);
                    views.setTextViewText(R.id.txt_widget_cityname, arrayCurrentList.get(cnt).get("cityName"));
                    views.setTextViewText(R.id.txt_widget_weatherdetail, arrayCurrentList.get(cnt).get("widget_weather_detail"));
                    // Temperatures pass through getTemp, which picks the unit from preferences,
                    // and the icon comes from the stored condition id string.
                    views.setTextViewText(R.id.txt_widget_temp, getTemp(arrayCurrentList.get(cnt).get("widget_temp")) + "˚");
                    views.setTextViewText(R.id.txt_widget_temphigh, getTemp(arrayCurrentList.get(cnt).get("widget_temp_max")) + "˚");
                    views.setTextViewText(R.id.txt_widget_temphigh1, "max");
                    views.setTextViewText(R.id.txt_widget_templow1, "min");
                    views.setTextViewText(R.id.txt_widget_templow, getTemp(arrayCurrentList.get(cnt).get("widget_temp_min")) + "˚");
                    views.setImageViewResource(R.id.img_widget, getWeatherIcon((arrayCurrentList.get(cnt).get("widget_icon"))));
                    views.setViewVisibility(R.id.progressBar1, View.GONE);
                } else {
                    views.setViewVisibility(R.id.progressBar1, View.GONE);
                    views.setViewVisibility(R.id.rl_widget, View.VISIBLE);
                    views.setTextViewText(R.id.txt_widget_notfound, "No Information Found");
                    views.setViewVisibility(R.id.ll_widget1, View.VISIBLE);
                    views.setTextViewText(R.id.txt_widget_cityname, arrayCurrentList.get(cnt).get("cityName"));
                    views.setViewVisibility(R.id.ll_widget2, View.INVISIBLE);
                    views.setViewVisibility(R.id.txt_widget_weatherdetail, View.INVISIBLE);
                }
            }
        }
        manager.updateAppWidget(myWidget, views);
    }

    /**
     * Maps a condition id string to a drawable by its first digit, then by the full string within
     * the 8 and 5 groups. Input that cannot be parsed, such as null, an empty string or "N-A",
     * throws inside the try and leaves the initial ic_clear.
     */
    public static int getWeatherIcon(String actualId) {
        int id;
        int icon = R.drawable.ic_clear;
        try {
            Log.e("", "code >> " + actualId);
            String firstCharacter = actualId.substring(0, 1);
            id = Integer.parseInt(firstCharacter);

            switch (id) {
                case 8:
                    // For example, "801" maps to ic_fewclouds, and any 8xx id not listed, such as
                    // "804", gets ic_mist.
                    switch (actualId) {
                        case "800":
                            icon = R.drawable.ic_clear;
                            break;
                        case "801":
                            icon = R.drawable.ic_fewclouds;
                            break;
                        case "802":
                            icon = R.drawable.ic_scatteredclouds;
                            break;
                        case "803":
                            icon = R.drawable.ic_brokenclouds;
                            break;
                        default:
                            icon = R.drawable.ic_mist;
                            break;
                    }
                    break;

                case 5:
                    // The checks use contains on the whole string and run in order. So "500"
                    // matches "50" first, "521" matches "52", and "511" falls through to "51";
                    // anything else starting with 5 gets ic_snow.
                    if (actualId.contains("50")) {
                        icon = R.drawable.ic_rain_small;
                    } else if (actualId.contains("52") || actualId.contains("53")) {
                        icon = R.drawable.ic_showerrain_small;
                    } else if (actualId.contains("51")) {
                        icon = R.drawable.ic_snow_small;
                    } else
                        icon = R.drawable.ic_snow;
                    break;

                case 6:
                    icon = R.drawable.ic_snow;
                    break;

                case 7:
                    icon = R.drawable.ic_mist;
                    break;

                case 2:
                    // Thunderstorm: the rain icon, as for drizzle.
                    icon = R.drawable.ic_showerrain;
                    break;

                case 3:
                    icon = R.drawable.ic_showerrain;
                    break;

                // Other first digits, including 0, 1, 4 and 9, get ic_mist.
                default:
                    icon = R.drawable.ic_mist;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icon;
    }

    /**
     * Incoming values are Celsius, because the request asks for metric units. When the stored Feh
     * preference equals Cel, the value is only rounded, so "21.6" becomes "22". Otherwise it is
     * converted, so "20" gives 9 * 20 / 5 + 32 = 68. Text that does not parse is returned
     * unchanged.
     */
    private static String getTemp(String tempature) {
        try {
            if (SharedPreferenceUtil.getString("Feh", "").equalsIgnoreCase("Cel")) {
                int x = (int) Math.round(Double.parseDouble(tempature));
                tempature = String.valueOf(x);
            } else {
                float cel = Float.parseFloat(tempature);
                float far = (9 * cel / 5) + 32;
                int x = Math.round(far);
                tempature = String.valueOf(x);
            }

        } catch (Exception e) {
        }
        return tempature;
    }
    //response callback

    @Override
    public void onResponse(String response, int action, boolean isException, String lat, String lng) {
        // Runs on the main thread for each reply of the current chain. It records the reply,
        // rebuilds and redraws the display list, and then starts the request for the next dbList
        // row with coordinates; when none is left the chain ends. Action code 1 is the only one
        // every request here is started with.
        if (action == 1) {
            if(running) {
                Log.e("", "response 1 >> " + response);
                if (!isException) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("lat", lat);
                    data.put("lng", lng);
                    data.put("response", response);
                    responseList.add(data);
                } else {
                    // A failed request is kept with an empty body so that the count still matches
                    // cntCurrent; parsing it later throws JSONException, and the row shows No
                    // Information Found.
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("lat", lat);
                    data.put("lng", lng);
                    data.put("response", "");
                    responseList.add(data);
                }
                // Every request raises cntCurrent before it starts, so after each reply the sizes
                // match and the whole responseList is parsed again. The widget therefore fills in
                // step by step, and places not yet fetched show No Information Found until their
                // reply arrives.
                if (responseList.size() == cntCurrent) {
                    refreshListOpenWeather(responseList);
                }
                // Finds the next row to fetch. When not skipped, after k requests the search
                // starts at index k; when skipped, it starts at k + 1, so with the placeholder at
                // 0 the first reply (cntCurrent 1) leads to index 2.
                for (int i = 0; i < dbList.size(); i++) {
                    if(skipped){
                        if(i > cntCurrent){
                            if(!dbList.get(i).get("lat").equalsIgnoreCase("NA") && !dbList.get(i).get("lng").equalsIgnoreCase("NA")) {
                                cntCurrent = cntCurrent + 1;
                                cb = NewAppWidget.this;
                                running = true;
                                asyncCaller = new AsyncCaller();
                                asyncCaller.execute("1", dbList.get(i).get("lat"), dbList.get(i).get("lng"));
                                break;
                            }
                        }
                    }else {
                        if (i >= cntCurrent) {
                            if (!dbList.get(i).get("lat").equalsIgnoreCase("NA") && !dbList.get(i).get("lng").equalsIgnoreCase("NA")) {
                                cntCurrent = cntCurrent + 1;
                                cb = NewAppWidget.this;
                                running = true;
                                asyncCaller = new AsyncCaller();
                                asyncCaller.execute("1", dbList.get(i).get("lat"), dbList.get(i).get("lng"));
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses every stored reply, keyed by the coordinates it was requested for, into country, the
     * first weather entry's main text and id, and the temp, temp_min and temp_max fields of main.
     * A reply that lacks any of these or is not JSON keeps only its coordinates and a No
     * Information Found detail.
     */
    private void refreshListOpenWeather(ArrayList<HashMap<String, String>> responseList) {
        Log.e("", "get here in refreshListOpenWeather");
        for (int i = 0; i < responseList.size(); i++) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("lat", responseList.get(i).get("lat"));
            data.put("lng", responseList.get(i).get("lng"));

            try {
                JSONObject jsonObject = new JSONObject(responseList.get(i).get("response"));
                JSONObject jCountryCode = jsonObject.getJSONObject("sys");
                JSONArray jWeather = jsonObject.getJSONArray("weather");
                JSONObject jMaxMin = jsonObject.getJSONObject("main");

                //weather data
                data.put("country", jCountryCode.getString("country"));
                // An empty weather array yields N-A for both the detail and the icon;
                // getWeatherIcon then falls back to ic_clear.
                if (jWeather.length() > 0) {
                    JSONObject jMain = jWeather.getJSONObject(0);
                    data.put("widget_weather_detail", jMain.getString("main"));
                    data.put("widget_icon", jMain.getString("id"));
                } else {
                    data.put("widget_weather_detail", "N-A");
                    data.put("widget_icon", "N-A");
                }

                //temp
                data.put("widget_temp", jMaxMin.getString("temp"));
                data.put("widget_temp_min", jMaxMin.getString("temp_min"));
                data.put("widget_temp_max", jMaxMin.getString("temp_max"));
                arrayResponseCurrentList.add(data);
            } catch (JSONException e1) {
                e1.printStackTrace();
                data.put("widget_weather_detail", "No Information Found");
                arrayResponseCurrentList.add(data);
            }
        }
        addData();
    }

    /**
     * Merges parsed replies with dbList into the display list, in dbList order. Each row takes the
     * parsed entry whose lat and lng text are equal and copies its cityName into it. A row without
     * a match gets a No Information Found entry, except the placeholder device row when skipped,
     * which is left out so the list starts with the first saved place.
     */
    private void addData() {
        ArrayList<HashMap<String, String>> newTotalDataList = new ArrayList<>();
        //find exists longLat
        for (int i = 0; i < dbList.size(); i++) {
            boolean found = false;
            for (int j = 0; j < arrayResponseCurrentList.size(); j++) {
                // The comparison uses the exact strings the request carried, which are the ones
                // stored in dbList. Two rows with the same coordinates both take the first
                // matching map, which then holds the later row's cityName.
                if (dbList.get(i).get("lat").equalsIgnoreCase(arrayResponseCurrentList.get(j).get("lat")) && dbList.get(i).get("lng").equalsIgnoreCase(arrayResponseCurrentList.get(j).get("lng"))) {
                    found = true;
                    arrayResponseCurrentList.get(j).put("cityName",dbList.get(i).get("cityName"));
                    newTotalDataList.add(arrayResponseCurrentList.get(j));
                    Log.e("", "currentDataList >>> " + arrayResponseCurrentList.get(j).get("cityName") + " >> " + arrayResponseCurrentList.get(j).get("widget_weather_detail"));
                    break;
                }
            }
            if (!found) {
                if(i == 0 && skipped){

                }else {
                    HashMap<String, String> currentData = new HashMap<>();
                    currentData.put("lat", dbList.get(i).get("lat"));
                    currentData.put("lng", dbList.get(i).get("lng"));
                    currentData.put("cityName", dbList.get(i).get("cityName"));
                    currentData.put("widget_weather_detail", "No Information Found");
                    newTotalDataList.add(currentData);
                }
            }
        }
        // cnt is not reset here, so after each redraw the same position in the rebuilt list stays
        // on screen.
        arrayCurrentList.clear();
        arrayResponseCurrentList.clear();
        arrayCurrentList.addAll(newTotalDataList);
        newTotalDataList.clear();
        updateAppWidget(context, appWidgetManager, appWidgetId);
    }


    //get url response
    private class AsyncCaller extends AsyncTask<String, Void, Void> {
        /**
         * Copied when the task object is created on the main thread; the posted reply compares it
         * with chain as it stands at delivery.
         */
        private final int myChain = chain;

        @Override
        protected Void doInBackground(final String... strings) {
            // Skips the request if running was cleared before the task got to run, for example by
            // onDisabled.
            if(running) {
                Log.e("", "doInBackgroung running...." + running);
                InputStream inputStream = null;
                HttpURLConnection conn = null;
                final String response[] = {null};
                isException = false;
                HashMap<String, String> params = null;

                // The request asks for metric units, which getTemp relies on when it converts to
                // Fahrenheit.
                try {
                    //build the url
                    builder = new StringBuilder("https://api.openweathermap.org/data/2.5/weather?APPID=" + URLUtils.APP_ID + "&mode=json&units=metric&lat=" + strings[1] + "&lon=" + strings[2]);
                    if (params != null) {
                        builder.append("?");
                        Set<String> set = params.keySet();
                        Iterator<String> iterator = set.iterator();
                        while (iterator.hasNext()) {
                            String paramName = iterator.next();
                            if (params.get(paramName) != null) {
                                if (paramName != null) {
                                    builder.append(paramName).append("=").append(URLEncoder.encode(params.get(paramName))).append("&");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //send the request & get response
                try {
                    Log.e("<<url>>", builder.toString());
                    URL url = new URL(builder.toString());
                    conn = (HttpURLConnection) url.openConnection();
                    // The connect timeout is 15 s and the read timeout 10 s; on expiry the
                    // resulting IOException marks the request failed.
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    // HttpURLConnection throws from getInputStream for HTTP error statuses, so
                    // those also end as a failure with no body.
                    inputStream = conn.getInputStream();
                    response[0] = convertInputstreamToString(inputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                    isException = true;
                } catch (Exception e) {
                    isException = true;
                } finally {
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
                Log.e("", "rawResponse >> " + response[0]);
                // Copied into a final local so the runnable posted below sees this request's
                // outcome even if the field changes later.
                final boolean failed = isException;
                // The reply is handled on the main thread, where the broadcasts read and reset the
                // same lists.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (myChain != chain) {
                            return;
                        }
                        if (response[0] != null) {
                            cb.onResponse(response[0], Integer.parseInt(strings[0]), failed, strings[1], strings[2]);
                        } else {
                            cb.onResponse(null, Integer.parseInt(strings[0]), failed, strings[1], strings[2]);
                        }
                    }
                });
            }
            return null;
        }
    }

    /**
     * Reads the whole stream line by line with the platform default charset. readLine drops line
     * breaks, so the lines are joined with nothing between them. A read error is logged, and
     * whatever was read so far is returned.
     */
    public static String convertInputstreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        String line;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Schedules and cancels the repeating ACTION_AUTO_UPDATE broadcast; startAlarm and stopAlarm
     * build the same action and request code, so the cancel matches the scheduled alarm.
     */
    public class AppWidgetAlarm {
        private final int ALARM_ID = 0;
        /**
         * One hour in milliseconds.
         */
        private final int INTERVAL_MILLIS = 3600000;
        private Context mContext;

        public AppWidgetAlarm(Context context) {
            mContext = context;
        }

        public void startAlarm() {
            Calendar calendar = Calendar.getInstance();
            // The first alarm fires one interval from now, not at once.
            calendar.add(Calendar.MILLISECOND, INTERVAL_MILLIS);
            Intent alarmIntent = new Intent(ACTION_AUTO_UPDATE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, ALARM_ID, alarmIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake the device, so an alarm that falls due while it sleeps is
            // delivered at the next wake.
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), INTERVAL_MILLIS,
                    pendingIntent);
        }

        public void stopAlarm() {
            Intent alarmIntent = new Intent(ACTION_AUTO_UPDATE);
            // The PendingIntent built here matches the one passed to setRepeating, which
            // AlarmManager.cancel needs in order to remove that alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, ALARM_ID, alarmIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }

    }
}

/*
 * Robolectric tests that start the app as the launcher does, with AppRun and DeviceGeocoder
 * placing the device in Berlin, then check the main screen. They cover the current weather page,
 * the forecast and hourly lists, the hourly graph, search, history, bookmarks, page arrows, the
 * unit switch and the reaction to GPS and connectivity changes. Views are filled from network
 * replies, so each check first waits through AppRun.waitFor, mostly by way of shown. Menu entries
 * are clicked by index in the ResideMenu, and stored rows are read through the DAO's static
 * methods.
 */
package com.cyvator.WeatherForecastPro;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.*;

import com.cyvator.WeatherForecastPro.fragments.*;
import com.cyvator.WeatherForecastPro.ui.WeatherActivity;
import com.cyvator.WeatherForecastPro.util.RestClient;
import com.cyvator.WeatherForecastPro.util.URLUtils;
import com.cyvator.WordlWeathrtForecast.storage.SharedPreferenceUtil;
import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.GraphView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.*;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static com.cyvator.WeatherForecastPro.dao.WorldWeatherForeCastProDAO.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs (SCOPE 1-10, 16), each from the launcher, against the local server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class MainScreenTest {
    /**
     * These are positions in the ResideMenu's item list, used by menu(); any change to the menu's
     * order must be matched here.
     */
    private static final int SEARCH = 1, BOOKMARKS = 2, HISTORY = 3, UNITS = 6;
    private static final String VIENNA = "Vienna, Austria", TOKYO = "Tokyo, Japan";
    /**
     * Matches the detail strip joined by "|": humidity, pressure, one or two lowercase words of
     * description, and the wind as a direction of one to three compass letters with a speed in
     * mph.
     */
    private static final String STRIP = "Humidity\n\\d+%\\|Pressure\n\\d+ hPa\\|[a-z]+(\n[a-z]+)?\\|[NESW]{1,3} at\n\\d+ mph";

    @Before
    public void deviceInBerlin() {
        // The geocoder's places and the static search name both outlive a test in the same
        // process, so they are cleared before Berlin is registered again.
        DeviceGeocoder.reset();
        WeatherActivity.searchLocationName = "";
        AppRun.deviceAt(AppRun.BERLIN_LAT, AppRun.BERLIN_LON, "Berlin", "DE");
    }

    @Test
    public void startShowsWeatherHere() throws Exception {
        // shown waits until the temperature, the hourly rows and the graph are present, so the
        // assertions below read loaded values.
        View page = shown(AppRun.launch()).getView();
        assertEquals("Berlin", text(page, R.id.txt_location));
        // A whole number, possibly negative, followed by the degree sign.
        assertTrue(text(page, R.id.txt_temp).matches("-?\\d+°"));
        assertNotNull(((ImageView) page.findViewById(R.id.img_weather)).getDrawable());
        assertTrue(strip(page).matches(STRIP));
        // The wind cell gives the service's speed (m/s) in mph.
        JSONObject now = new JSONObject(RestClient.execute("https://api.openweathermap.org/data/2.5/weather?APPID="
                + URLUtils.APP_ID + "&mode=json&units=metric&lat=52.52&lon=13.405"));
        // The factor 2.23694 converts m/s to mph. For example, a reply speed of 4.1 m/s gives
        // 9.17, which rounds to 9, so the strip must contain " at\n9 mph".
        assertTrue(strip(page).contains(" at\n" + Math.round(now.getJSONObject("wind").getDouble("speed") * 2.23694) + " mph"));
        // In the USA also visibility, wind chill and dew point (weather.gov).
        AppRun.deviceAt(40.7128, -74.006, "New York", "US");
        // Berlin stays registered, but it lies far outside the 0.5-degree match, so only New York
        // names this fix.
        page = shown(AppRun.launch()).getView();
        assertEquals("New York", text(page, R.id.txt_location));
        // The strip is passed as the failure message, so a mismatch shows the actual cells.
        assertTrue(strip(page), strip(page).matches(STRIP + "\\|Visibility\n[\\d.]+\\|Wind Chill\n(NA|-?\\d+°)\\|Dew Point\n-?\\d+°"));
    }

    @Test
    public void forecastListsSevenDaysMaxBeforeMin() {
        // rows lays the forecast list out tall enough that every item gets a child view.
        List<List<String>> rows = rows(shown(AppRun.launch()), ForecastFragment.class);
        List<String> days = asList("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday");
        assertEquals(7, rows.size());
        for (int i = 0; i < 7; i++) {
            List<String> row = rows.get(i); // day, max, min
            // The first row's weekday sets the start, and each later row must be the next weekday
            // with wraparound. If row 0 is Friday, row 2 must be days[(5 + 2) % 7], which is
            // Sunday.
            assertEquals(days.get((days.indexOf(rows.get(0).get(0)) + i) % 7), row.get(0));
            // Column 1 is the maximum and column 2 the minimum. temp strips the degree sign, so
            // "12°" and "8°" compare as 12 >= 8.
            assertTrue(row.toString(), temp(row.get(1)) >= temp(row.get(2)));
        }
    }

    @Test
    public void hourlyListHasHeaderRowPerDay() {
        List<List<String>> rows = rows(shown(AppRun.launch()), HourlyFragment.class);
        SimpleDateFormat day = new SimpleDateFormat("EEE MMM dd yyyy", Locale.US);
        int headers = 0;
        // The list opens with a header, which is a row with a single text.
        assertEquals(1, rows.get(0).size());
        for (List<String> row : rows.subList(0, rows.size() - 1)) { // the last entry shows nothing
            if (row.size() == 1) {
                // headers++ is applied after use, so the first header must be today, the second
                // tomorrow, and each next header one day later.
                assertEquals(day.format(new Date(System.currentTimeMillis() + headers++ * 86400000L)), row.get(0));
            } else { // the 00:00 entry became the day's header
                // Times are two digits, a colon and two digits.
                assertTrue(row.toString(), row.get(0).matches("\\d\\d:\\d\\d") && !row.get(0).equals("00:00"));
                // Hourly rows use the ring sign "˚", not the "°" of the page and the forecast;
                // temp strips either one.
                assertTrue(row.get(1).matches("-?\\d+˚"));
            }
        }
        // The list must span at least five day headers and more than thirty rows in all.
        assertTrue(headers >= 5 && rows.size() > 30);
    }

    @Test
    public void hourlyGraphBarsTheNextSevenHours() {
        WeatherFragment page = shown(AppRun.launch());
        List<List<String>> hours = timeRows(page);
        BarGraphView graph = graph(page);
        // Series 0 holds the bars. The labels and the bar heights must match the first seven time
        // rows pair by pair.
        GraphView.GraphViewData[] bars = graph.getSeries().get(0).getValues();
        assertEquals(7, bars.length);
        for (int i = 0; i < 7; i++) {
            assertEquals(hours.get(i).get(0), graph.getHorizontalLabels()[i]);
            // Delta 0 means a row showing "12˚" needs a bar of exactly 12.
            assertEquals(temp(hours.get(i).get(1)), bars[i].getY(), 0);
        }
        // New hours relabel the bars; an hour without a temperature ("NA" in the reply's model) gets none.
        List<HashMap<String, String>> next = new ArrayList<>();
        // Each entry holds the header flag, the day label and the temperature. Only 06:00 and
        // 09:00 should become bars: the header and the "NA" hour are dropped.
        for (String[] hour : new String[][] {{"1", null}, {"0", "03:00", "NA"}, {"0", "06:00", "-3.4"}, {"0", "09:00", "2.6"}}) {
            HashMap<String, String> row = new HashMap<>();
            row.put("header", hour[0]);
            row.put("day", hour[1]);
            // A header entry gets a null temperature.
            row.put("temp", hour.length > 2 ? hour[2] : null);
            next.add(row);
        }
        // Feeds the rows straight to each HourlyGraphFragment under the page, without going to the
        // network, passing a new ArrayList copy.
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof HourlyGraphFragment) {
                ((HourlyGraphFragment) f).setHourlyData(new ArrayList<>(next));
            }
        }
        // With a condition that is already true, waitFor idles the main looper once, running
        // whatever setHourlyData posted.
        AppRun.waitFor(() -> true);
        assertArrayEquals(new String[] {"06:00", "09:00"}, graph.getHorizontalLabels());
        bars = graph.getSeries().get(0).getValues();
        assertEquals(2, bars.length);
        // -3.4 gives -3 and 2.6 gives 3, so the bars carry rounded temperatures.
        assertEquals(-3, bars[0].getY(), 0);
        assertEquals(3, bars[1].getY(), 0);
    }

    @Test
    public void searchStoresPickInHistoryAndShowsIt() {
        WeatherActivity main = AppRun.launch();
        shown(main);
        menu(main, SEARCH);
        ListView list = main.findViewById(R.id.list_places);
        // A blank query is rejected with a toast, before any lookup.
        search(main, " ");
        assertEquals("Please enter a place name", ShadowToast.getTextOfLatestToast());
        search(main, "Nowhereville");
        // The lookup answers asynchronously, so the test polls for its toast.
        AppRun.waitFor(() -> "No place found for Nowhereville".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());
        search(main, "Springfield");
        // Springfield yields two results; the second one is picked below.
        AppRun.waitFor(() -> list.getAdapter().getCount() == 2);
        String name = "Springfield, Massachusetts, United States";
        assertEquals(asList("Springfield, Illinois, United States", name), names(list));
        open(list, 1);
        // Opening a result hides the search panel and stores the place in history as its name plus
        // "lat,lon".
        assertEquals(View.GONE, main.findViewById(R.id.ll_panel).getVisibility());
        assertEquals(asList(name + " 42.1015,-72.5898"), stored(getHistoryData()));
        View page = shown(main).getView();
        assertEquals(name, text(page, R.id.txt_location));
        // Six separators mean seven cells. A non-US strip has four cells and so three separators.
        assertEquals(6, strip(page).split("\\|").length - 1); // a US place: 7 cells
        // History's rows reuse the search rows, which had no delete button.
        menu(main, HISTORY);
        assertEquals(asList(name), names(list));
        // delete asserts that the row's button is visible and enabled before clicking it.
        delete(list, 0);
        assertEquals(0, getHistoryData().size());
    }

    @Test
    public void historyOpensAndDeletesEntries() {
        WeatherActivity main = launchWithHistory();
        ListView list = main.findViewById(R.id.list_places);
        // Tokyo was added after Vienna, yet it is listed first.
        assertEquals(asList(TOKYO, VIENNA), names(list));
        open(list, 0);
        assertEquals(TOKYO, text(shown(main).getView(), R.id.txt_location));
        // There are three pages: the current place plus the two history entries.
        assertEquals(3, main.mForecastViewPage.getAdapter().getCount());

        menu(main, HISTORY);
        delete(list, 1);
        // Deleting row 1 (Vienna) removes both its stored row and its pager page, leaving two
        // pages.
        assertEquals(asList(TOKYO + " 35.6762,139.6503"), stored(getHistoryData()));
        assertEquals(asList(TOKYO), names(list));
        assertEquals(2, main.mForecastViewPage.getAdapter().getCount());
    }

    @Test
    public void bookmarksAddOpenAndDelete() {
        // Vienna is bookmarked before launch, so the bookmark button stores Berlin after it.
        addBookmarkData(VIENNA, "48.2082,16.3738");
        WeatherActivity main = AppRun.launch();
        shown(main);
        main.findViewById(R.id.btn_bookmark).performClick();
        assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
        // The current place is stored under its locality alone, together with the fix's "lat,lon".
        assertEquals(asList(VIENNA + " 48.2082,16.3738", "Berlin 52.52,13.405"), stored(getBookmarkData()));
        menu(main, BOOKMARKS);
        ListView list = main.findViewById(R.id.list_places);
        assertEquals(asList(VIENNA, "Berlin"), names(list));
        open(list, 0);
        assertEquals(VIENNA, text(shown(main).getView(), R.id.txt_location));

        menu(main, BOOKMARKS);
        delete(list, 0);
        assertEquals(asList("Berlin"), names(list));
        // The last one: the pager keeps the weather here.
        delete(list, 0);
        assertEquals(0, getBookmarkData().size());
        assertEquals(0, list.getAdapter().getCount());
        // With no bookmarks left, only the current place's page remains.
        assertEquals(1, main.mForecastViewPage.getAdapter().getCount());
        assertEquals("Berlin", text(shown(main).getView(), R.id.txt_location));
    }

    @Test
    public void arrowsMoveBetweenPages() {
        WeatherActivity main = launchWithHistory();
        // Opening Tokyo, history row 0, shows pager page 1; page 0 is the current place.
        open(main.findViewById(R.id.list_places), 0);
        AppRun.waitFor(() -> page(main) != null);
        assertEquals(1, main.mForecastViewPage.getCurrentItem());
        page(main).btn_left_arrow.performClick();
        // The left arrow moves to page 0, where it is hidden.
        assertEquals(View.INVISIBLE, page(main).btn_left_arrow.getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            assertEquals(i, main.mForecastViewPage.getCurrentItem());
            names.add(text(page(main).getView(), R.id.txt_location));
            // The right arrow is hidden only on the last page. The third click therefore lands on
            // a hidden button and leaves the pager on page 2.
            assertEquals(i == 2 ? View.INVISIBLE : View.VISIBLE, page(main).btn_right_arrow.getVisibility());
            page(main).btn_right_arrow.performClick();
        }
        assertEquals(2, main.mForecastViewPage.getCurrentItem()); // the last page stays
        // The pages run from the current place through the history entries, newest first.
        assertEquals(asList("Berlin", TOKYO, VIENNA), names);
    }

    @Test
    public void unitsSwitchEveryTemperatureShown() {
        WeatherActivity main = AppRun.launch();
        WeatherFragment page = shown(main);
        // The first start stored "Cel" under the unit key, so temperatures begin in Celsius.
        assertEquals("Cel", SharedPreferenceUtil.getString("Feh", ""));
        List<Integer> celsius = temps(page);
        menu(main, UNITS);
        // Switching the unit posts redraws, which this single idle runs.
        AppRun.waitFor(() -> true);
        assertNotEquals("Cel", SharedPreferenceUtil.getString("Feh", ""));
        List<Integer> fahrenheit = temps(page);
        // Both lists have the same length and are compared by position: page, forecast max/min
        // pairs, hourly rows, then bars.
        assertEquals(celsius.size(), fahrenheit.size());
        for (int i = 0; i < celsius.size(); i++) {
            // The Celsius shown is rounded, so F is within 1.4 of its conversion.
            assertEquals(celsius.get(i) * 1.8 + 32, fahrenheit.get(i), 1.4);
        }
        menu(main, UNITS);
        AppRun.waitFor(() -> true);
        // A second switch must give back exactly the same Celsius numbers.
        assertEquals(celsius, temps(page));
    }

    @Test
    public void gpsAndNetworkChangesReloadTheWeather() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starting with GPS off makes the app raise its GPS settings dialog.
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, false);
        WeatherActivity main = AppRun.launch();
        assertGpsDialog();

        // Offline (the receiver's first broadcast), GPS on (PROVIDERS_CHANGED) and a fix:
        // the page is named but cannot load. The fix is west of Greenwich, as in the Americas.
        // The device has Wi-Fi and no mobile radio.
        shadowOf(cm).setActiveNetworkInfo(null); // this also drops every network's info
        // The arguments are the detailed state, the type, subtype 0, not available, and the state.
        shadowOf(cm).setNetworkInfo(TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.deviceAt(40.7128, -74.006, "New York", "US");
        AppRun.waitFor(() -> true);
        // simulateLocation hands the New York fix to location listeners, and the page is named
        // from it.
        shadowOf(lm).simulateLocation(lm.getLastKnownLocation(GPS_PROVIDER));
        AppRun.waitFor(() -> page(main) != null && page(main).getView() != null);
        assertEquals("New York", text(page(main).getView(), R.id.txt_location));
        // While offline, the temperature stays empty and a toast gives the reason.
        assertEquals("", text(page(main).getView(), R.id.txt_temp));
        assertEquals("No internet connection available", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Reconnecting and broadcasting loads the page; shown waits until its temperature, hourly
        // rows and graph are present.
        assertTrue(text(shown(main).getView(), R.id.txt_temp).endsWith("°"));

        // Clears the dialog seen at launch, so assertGpsDialog has to find a new one, raised by
        // switching GPS off while the app runs.
        ShadowAlertDialog.reset();
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, false);
        assertGpsDialog();
    }

    private static void assertGpsDialog() {
        // Fails after 20 s if no dialog appears.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("GPS Settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** History holds Vienna and Tokyo; the screen shows the history list. */
    private static WeatherActivity launchWithHistory() {
        addHistoryData(VIENNA, "48.2082,16.3738");
        addHistoryData(TOKYO, "35.6762,139.6503");
        WeatherActivity main = AppRun.launch();
        shown(main);
        // Leaves the history list on screen for the caller to read.
        menu(main, HISTORY);
        return main;
    }

    private static void menu(WeatherActivity main, int item) {
        main.getResideMenu().getMenuItems().get(item).performClick();
    }

    private static void search(WeatherActivity main, String text) {
        ((EditText) main.findViewById(R.id.edt_search)).setText(text);
        main.findViewById(R.id.btn_search).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The detail strip's cells, joined by "|". */
    private static String strip(View page) {
        // Collects the shown, non-empty texts of the detail list in layout order.
        return String.join("|", AppRun.texts(page.findViewById(R.id.listview)));
    }

    /** The WeatherFragment on show. */
    private static WeatherFragment page(WeatherActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Each WeatherFragment carries its pager index in the "position" argument. The
            // fragment on show is the one whose index equals the current item; fragments kept for
            // other pages are skipped.
            if (f instanceof WeatherFragment && f.getArguments().getInt("position") == main.mForecastViewPage.getCurrentItem()) {
                return (WeatherFragment) f;
            }
        }
        return null;
    }

    /** The page on show, once its weather, hourly list and graph have loaded. */
    private static WeatherFragment shown(WeatherActivity main) {
        // Polls until the page exists, has a view, shows a temperature, has at least one hourly
        // time row, and has a graph view.
        AppRun.waitFor(() -> page(main) != null && page(main).getView() != null
                && text(page(main).getView(), R.id.txt_temp).length() > 0
                && timeRows(page(main)).size() > 0 && graph(page(main)) != null);
        return page(main);
    }

    /** The view of the page's child fragment of that type, or null. */
    private static View child(WeatherFragment page, Class<?> type) {
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                // This is the child fragment's root view, which may still be null before it is
                // created.
                return f.getView();
            }
        }
        return null;
    }

    /** The texts of every row (the list laid out tall enough for all). */
    private static List<List<String>> rows(ListView list) {
        // An exact 40000-pixel height gives the ListView room to create a child for every item,
        // since it makes children only for rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 40000);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(AppRun.texts(list.getChildAt(i)));
        }
        return rows;
    }

    private static List<List<String>> rows(WeatherFragment page, Class<?> type) {
        View v = child(page, type);
        // With no child of that type, the result is an empty list.
        return v == null ? new ArrayList<>() : rows((ListView) v.findViewById(R.id.listView1));
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Joins every row's texts into one flat list.
        rows(list).forEach(out::addAll);
        return out;
    }

    /** Taps row i, and its delete button. */
    private static void open(ListView list, int i) {
        // Lays the list out first, so that row i has a child view to click.
        rows(list);
        list.performItemClick(list.getChildAt(i), i, 0);
    }

    private static void delete(ListView list, int i) {
        rows(list);
        // imageView1 is the row's delete button.
        View button = list.getChildAt(i).findViewById(R.id.imageView1);
        assertTrue(button.getVisibility() == View.VISIBLE && button.isEnabled());
        button.performClick();
    }

    /** The hourly list's time rows: time, temperature. */
    private static List<List<String>> timeRows(WeatherFragment page) {
        List<List<String>> out = rows(page, HourlyFragment.class);
        // Drops the day headers, which carry one text, leaving time and temperature pairs.
        out.removeIf(row -> row.size() != 2);
        return out;
    }

    private static BarGraphView graph(WeatherFragment page) {
        View v = child(page, HourlyGraphFragment.class);
        LinearLayout parent = v == null ? null : v.findViewById(R.id.parent);
        // The graph is the first child of the "parent" layout; this returns null until one has
        // been added.
        return parent == null || parent.getChildCount() == 0 ? null : (BarGraphView) parent.getChildAt(0);
    }

    private static int temp(String shown) {
        // Accepts both "°" and "˚", so "-3˚" gives -3.
        return Integer.parseInt(shown.replaceAll("[°˚]", ""));
    }

    /** Every temperature shown: the page's, forecast max/min, hourly rows and bars. */
    private static List<Integer> temps(WeatherFragment page) {
        List<Integer> out = new ArrayList<>(asList(temp(text(page.getView(), R.id.txt_temp))));
        rows(page, ForecastFragment.class).forEach(row -> out.addAll(asList(temp(row.get(1)), temp(row.get(2)))));
        timeRows(page).forEach(row -> out.add(temp(row.get(1))));
        for (GraphView.GraphViewData bar : graph(page).getSeries().get(0).getValues()) {
            // The cast truncates toward zero, so a bar's height is compared as a whole number.
            out.add((int) bar.getY());
        }
        return out;
    }

    /** DAO rows as "name lat,lon". */
    private static List<String> stored(List<HashMap<String, String>> rows) {
        List<String> out = new ArrayList<>();
        // Reads the DAO's column keys directly; a row missing a key prints "null".
        rows.forEach(r -> out.add(r.get("KEY_LOCATION_NAME") + " " + r.get("KEY_LONLAT")));
        return out;
    }
}

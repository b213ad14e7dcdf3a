/*
 * Checks the rules beneath the screens: the DAO's history and bookmark storage and DBAdapter's
 * tables, JSON parsing of place-search and US observation replies, XML parsing of weather service
 * replies with Simple XML's Persister, and how the forecast and hourly list adapters render in
 * either temperature unit. keep and reset save and restore the "Feh" preference and
 * URLUtils.APP_ID around each test, because tests change both and both outlive a test. Replies
 * fetched through RestClient.execute are checked against fields read from the same reply text
 * rather than fixed values. Small helpers flatten rows, views and XML attributes into strings so
 * that each check is one assertion.
 */
package com.cyvator.WeatherForecastPro;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvator.WeatherForecastPro.adapter.Forecast_ListAdapter;
import com.cyvator.WeatherForecastPro.adapter.Hourly_ListAdapter;
import com.cyvator.WeatherForecastPro.database.DBAdapter;
import com.cyvator.WeatherForecastPro.model.CurrentWeather;
import com.cyvator.WeatherForecastPro.model.CurrentWeatherUS;
import com.cyvator.WeatherForecastPro.model.HourlyWeatherData;
import com.cyvator.WeatherForecastPro.model.ResultData;
import com.cyvator.WeatherForecastPro.model.WeatherData;
import com.cyvator.WeatherForecastPro.util.JSONParser;
import com.cyvator.WeatherForecastPro.util.RestClient;
import com.cyvator.WeatherForecastPro.util.URLUtils;
import com.cyvator.WeatherForecastPro.util.Utils;
import com.cyvator.WordlWeathrtForecast.storage.SharedPreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.cyvator.WeatherForecastPro.dao.WorldWeatherForeCastProDAO.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Rules under the jobs: storage, reply parsing, the weather service's answers, the lists' units. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Base of the weather service; BERLIN starts with "&" so it can follow the APPID value, asking
     * for XML, metric units and Berlin's coordinates.
     */
    private static final String OWM = "https://api.openweathermap.org/data/2.5/";
    private static final String BERLIN = "&mode=xml&units=metric&lat=52.52&lon=13.405";
    /**
     * Values seen at the start of each test, restored by reset.
     */
    private String unit, appId;

    @Before
    public void keep() {
        // "Cel" is the value assumed when no unit has been saved.
        unit = SharedPreferenceUtil.getString("Feh", "Cel");
        appId = URLUtils.APP_ID;
    }

    @After
    public void reset() {
        SharedPreferenceUtil.save("Feh", unit);
        // Puts back the real key after the wrong-key check in
        // weatherServiceRepliesParseIntoTheModels.
        URLUtils.APP_ID = appId;
    }

    @Test
    public void historyListsAPlaceOnceAndDeletesItById() {
        // Adding the same place twice still returns true, yet the list below holds one Berlin row;
        // a null name is refused with false.
        assertTrue(addHistoryData("Berlin", "52.52,13.405"));
        assertTrue(addHistoryData("Berlin", "52.52,13.405"));
        assertTrue(addHistoryData("Paris", "48.8566,2.3522"));
        assertFalse(addHistoryData(null, "1,2"));
        List<HashMap<String, String>> rows = getHistoryData();
        assertEquals("[Berlin 52.52,13.405, Paris 48.8566,2.3522]", rows(rows));
        // Row ids come back as decimal strings, the form removeFromHistory takes.
        assertTrue(rows.get(0).get("_id").matches("\\d+"));
        removeFromHistory(rows.get(0).get("_id"));
        assertEquals("[Paris 48.8566,2.3522]", rows(getHistoryData()));
    }

    @Test
    public void bookmarkDeletesByNameAndPlaceOrByName() {
        // Two Springfields with different coordinates show the difference between the two delete
        // calls.
        assertTrue(addBookmarkData("Springfield", "39.7817,-89.6501"));
        assertTrue(addBookmarkData("Springfield", "42.1015,-72.5898"));
        assertTrue(addBookmarkData("Berlin", "52.52,13.405"));
        assertFalse(addBookmarkData("Tokyo", null));
        // Name plus place removes only the matching row; the other Springfield stays.
        removeFromBookmark("Springfield", "39.7817,-89.6501");
        assertEquals("[Springfield 42.1015,-72.5898, Berlin 52.52,13.405]", rows(getBookmarkData()));
        addBookmarkData("Springfield", "39.7817,-89.6501");
        // By name alone, every Springfield row goes.
        removeFromBookmarkscreen("Springfield");
        assertEquals("[Berlin 52.52,13.405]", rows(getBookmarkData()));
    }

    @Test
    public void dbAdapterStoresABookmarkTempAndTheLatestVisit() throws Exception {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        // insertTable1 returns the new row's id, which updateTable1 uses to store the temperature
        // text "21.6".
        assertTrue(db.updateTable1(db.insertTable1("Berlin", "52.52,13.405", 0), "21.6"));
        long paris = db.insertTable2("Paris", "48.8566,2.3522", 0, 0);
        db.insertTable2("Rome", "41.9028,12.4964", 0, 0);
        assertTrue(db.updateTable2(paris));
        // Keeps Rome's update at a later moment than Paris's, so the latest-visit row cannot tie
        // between them.
        Thread.sleep(5);
        db.addupdateTable2("Rome", "41.9028,12.4964");
        Cursor latest = db.getTop1DataTable2();
        assertTrue(latest.moveToFirst());
        // Column 1 holds the place name; Rome, the latest visit, comes out on top.
        assertEquals("Rome", latest.getString(1));
        latest.close();
        db.close();
    }

    @Test
    public void placeSearchAndUsObservationReplies() throws Exception {
        String reply = RestClient.execute("https://nominatim.openstreetmap.org/search?format=json&q=Berlin");
        // Paired with the single place parsed below, this checks that the place_of_worship entry
        // in the reply is not turned into a place.
        assertTrue(reply.contains("\"place_of_worship\""));
        ArrayList<ResultData.Place> places = JSONParser.getSearchPlaces(reply);
        assertEquals(1, places.size());
        assertEquals("Berlin, Germany", places.get(0).getDisplay_name());
        // Compared as text, so the getters' string form, four decimals here, matters.
        assertEquals("52.5200,13.4050", places.get(0).getLat() + "," + places.get(0).getLon());
        JSONArray broken = new JSONArray(reply);
        broken.getJSONObject(0).remove("display_name");
        // One entry missing display_name makes the whole parse return null, not a shorter list.
        assertNull(JSONParser.getSearchPlaces(broken.toString()));
        // A search with no match gives an empty list, not null.
        assertEquals(0, JSONParser.getSearchPlaces(
                RestClient.execute("https://nominatim.openstreetmap.org/search?format=json&q=Nowhereville")).size());

        String us = RestClient.execute("https://forecast.weather.gov/MapClick.php?units=metric&lat=40.7128&lon=-74.006&FcstType=json");
        JSONObject obs = new JSONObject(us).getJSONObject("currentobservation");
        CurrentWeatherUS.CurrentObservation ny = JSONParser.getCurrentWeatherUS(us).getCurrentobservation();
        assertTrue(ny.getVisibility().matches("\\d+\\.\\d\\d"));
        // The getters return the reply's strings unchanged; Dewp is read into getDewpoint.
        assertEquals(obs.getString("Visibility"), ny.getVisibility());
        assertEquals(obs.getString("WindChill"), ny.getWindChill());
        assertEquals(obs.getString("Dewp"), ny.getDewpoint());
        obs.remove("Visibility");
        obs.remove("WindChill");
        ny = JSONParser.getCurrentWeatherUS(new JSONObject().put("currentobservation", obs).toString()).getCurrentobservation();
        // Missing Visibility and WindChill each come back as "NA", while the dewpoint is still
        // read.
        assertEquals("NA NA " + obs.getString("Dewp"), ny.getVisibility() + " " + ny.getWindChill() + " " + ny.getDewpoint());
    }

    @Test
    public void weatherServiceRepliesParseIntoTheModels() throws Exception {
        String xml = RestClient.execute(OWM + "weather?APPID=" + URLUtils.APP_ID + BERLIN);
        CurrentWeather now = new Persister().read(CurrentWeather.class, xml);
        assertEquals(attr(xml, "temperature", "value"), now.getTemperature().getValue());
        // Throws NumberFormatException if the temperature is not a number.
        Double.parseDouble(now.getTemperature().getValue());
        assertEquals(attr(xml, "weather", "number"), now.getWeather().getNumber());

        WeatherData daily = new Persister().read(WeatherData.class,
                RestClient.execute(OWM + "forecast/daily?cnt=7&APPID=" + URLUtils.APP_ID + BERLIN));
        String[] days = Robolectric.setupActivity(Activity.class).getResources().getStringArray(R.array.forecast_days);
        assertEquals(7, daily.getDailyForecast().getTime().size());
        for (WeatherData.Time t : daily.getDailyForecast().getTime()) {
            assertTrue(Double.parseDouble(t.getTemperature().getMin()) <= Double.parseDouble(t.getTemperature().getMax()));
            assertTrue(t.getSymbol().getNumber().matches("\\d{3}"));
            // dateToDay's result, used as an index into forecast_days, must name the same weekday
            // that java.time gives in US English, so the array's order must match the indexes
            // dateToDay returns.
            assertEquals(LocalDate.parse(t.getDay()).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US),
                    days[Utils.dateToDay(t.getDay())]);
        }

        List<WeatherData.Time> slots = new Persister().read(HourlyWeatherData.class,
                RestClient.execute(OWM + "forecast?&APPID=" + URLUtils.APP_ID + BERLIN)).getDailyForecast().getTime();
        int midnights = 0;
        for (int i = 0; i < slots.size(); i++) {
            LocalDateTime from = LocalDateTime.parse(slots.get(i).getFrom());
            if (i > 0) {
                // Slots are exactly three hours apart, so none is missing or repeated.
                assertEquals(LocalDateTime.parse(slots.get(i - 1).getFrom()).plusHours(3), from);
            }
            if (from.getHour() == 0) {
                assertEquals("00:00", Utils.getTime(slots.get(i).getFrom()));
                midnights++;
            }
            assertTrue(slots.get(i).getSymbol().getNumber().matches("\\d{3}"));
            Double.parseDouble(slots.get(i).getTemperature().getValue());
        }
        // At least four midnight slots means the forecast crosses at least four day changes.
        assertTrue(midnights >= 4);

        // A wrong key: 401, RestClient gives null and WeatherFragment's parse of it throws (caught there).
        URLUtils.APP_ID = "wrong-key";
        String refused = RestClient.execute(OWM + "weather?APPID=" + URLUtils.APP_ID + BERLIN);
        assertNull(refused);
        try {
            new Persister().read(CurrentWeather.class, refused);
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void forecastRowFollowsTheUnitAndKeepsMaxAndMinApart() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // The icon is passed as a resource id in string form.
        rows.add(row("day", "Monday", "max_temp", "21.6", "min_temp", "10", "icon", "" + R.drawable.ic_snow_small));
        Forecast_ListAdapter adapter = new Forecast_ListAdapter(activity, rows);
        ListView parent = new ListView(activity);
        SharedPreferenceUtil.save("Feh", "Cel");
        View v = adapter.getView(0, null, parent);
        // 21.6 °C rounds to 22, and 10 stays 10.
        assertEquals("Monday 22˚ 10˚", text(v, R.id.txt_day) + " " + text(v, R.id.txt_max_temp) + " " + text(v, R.id.txt_min_temp));
        assertEquals(R.drawable.ic_snow_small,
                shadowOf(((ImageView) v.findViewById(R.id.img_condition)).getDrawable()).getCreatedFromResId());
        SharedPreferenceUtil.save("Feh", "Feh");
        rows.get(0).put("min_temp", "NA");
        // A recycled view is filled in place and returned, not replaced.
        assertSame(v, adapter.getView(0, v, parent));
        // In Fahrenheit 21.6 × 9/5 + 32 = 70.88, shown as 71; "NA" is passed through with the
        // degree sign.
        assertEquals("71˚ NA˚", text(v, R.id.txt_max_temp) + " " + text(v, R.id.txt_min_temp));
    }

    @Test
    public void hourlyRowsFollowTheUnitAndTheLastRowIsBlank() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        rows.add(row("header", "1", "date", "Wed Dec 16 2026"));
        rows.add(row("header", "0", "day", "03:00", "temp", "21.6", "symbol", "600"));
        rows.add(row("header", "0", "day", "06:00", "temp", "NA", "symbol", "800"));
        rows.add(row("header", "0", "day", "09:00", "temp", "5", "symbol", "800"));
        Hourly_ListAdapter adapter = new Hourly_ListAdapter(activity, rows);
        ListView parent = new ListView(activity);
        SharedPreferenceUtil.save("Feh", "Cel");
        View header = adapter.getView(0, null, parent);
        assertEquals("Wed Dec 16 2026", text(header, R.id.txtHeader));
        // A header row shows only its header section.
        assertEquals("true false", shown(header, R.id.rl_header) + " " + shown(header, R.id.rl_time));
        View time = adapter.getView(1, null, parent);
        assertEquals("false true", shown(time, R.id.rl_header) + " " + shown(time, R.id.rl_time));
        assertEquals("03:00 22˚", text(time, R.id.txt_time) + " " + text(time, R.id.txt_temp));
        // Symbol 600 maps to the small snow icon.
        assertEquals(R.drawable.ic_snow_small,
                shadowOf(((ImageView) time.findViewById(R.id.img_condition)).getDrawable()).getCreatedFromResId());
        SharedPreferenceUtil.save("Feh", "Feh");
        // Reusing the header view for a time row must switch both sections, as checked next.
        assertEquals("71˚", text(adapter.getView(1, header, parent), R.id.txt_temp));
        assertEquals("false true", shown(header, R.id.rl_header) + " " + shown(header, R.id.rl_time));
        assertEquals("06:00 NA˚", text(adapter.getView(2, time, parent), R.id.txt_time) + " " + text(time, R.id.txt_temp));
        adapter.getView(3, time, parent);
        // The last row stays blank even though it holds a time and temperature.
        assertEquals("false false", shown(time, R.id.rl_header) + " " + shown(time, R.id.rl_time));
    }

    /**
     * Flattens rows to "name lonlat" strings in list order, so a whole table can be checked with
     * one assertEquals.
     */
    private static String rows(List<HashMap<String, String>> rows) {
        List<String> out = new ArrayList<>();
        for (HashMap<String, String> r : rows) {
            out.add(r.get("KEY_LOCATION_NAME") + " " + r.get("KEY_LONLAT"));
        }
        return out.toString();
    }

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static HashMap<String, String> row(String... keysAndValues) {
        HashMap<String, String> row = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    private static String attr(String xml, String element, String name) {
        // The lazy [^>]*? keeps the search inside the element's start tag, and \b stops a name
        // like "value" from matching inside "min_value"; for <temperature value="21.6" ...>,
        // attr(xml, "temperature", "value") gives "21.6". Only the first such element is read.
        Matcher m = Pattern.compile("<" + element + " [^>]*?\\b" + name + "=\"([^\"]*)\"").matcher(xml);
        assertTrue(m.find());
        return m.group(1);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false, and parent visibility is not
        // considered.
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }
}

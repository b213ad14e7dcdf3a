/*
 * Shows the weather for one location: a header with the place name, temperature and icon, a
 * horizontal strip of current readings, and a nested three-page pager holding a daily forecast, an
 * hourly list and an hourly graph. Loading is a chain of steps. getWeather stores the coordinates,
 * and loadWeather shows a progress dialog and starts updateAppIdAsync, which fetches the API key.
 * That task's onPostExecute then starts one task for current and daily data and one for hourly
 * data. Their background work fills shared fields (mCurrentWeather, mCurrentWeatherUS,
 * forcasteData, hourlyData), which their onPostExecute methods push into the views and child pages
 * on the main thread. The arrow buttons move the parent WeatherActivity's outer pager, which holds
 * one such fragment per location.
 */
package com.cyvator.WeatherForecastPro.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.special.ResideMenu.ResideMenu;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.cyvator.WeatherForecastPro.R;
import com.cyvator.WeatherForecastPro.customviews.HorizontalListView;
import com.cyvator.WeatherForecastPro.customviews.JazzyViewPager;
import com.cyvator.WeatherForecastPro.dao.WorldWeatherForeCastProDAO;
import com.cyvator.WeatherForecastPro.model.CurrentWeather;
import com.cyvator.WeatherForecastPro.model.CurrentWeatherUS;
import com.cyvator.WeatherForecastPro.model.HourlyWeatherData;
import com.cyvator.WeatherForecastPro.model.WeatherData;
import com.cyvator.WeatherForecastPro.ui.WeatherActivity;
import com.cyvator.WeatherForecastPro.util.JSONParser;
import com.cyvator.WeatherForecastPro.util.NetworkUtil;
import com.cyvator.WeatherForecastPro.util.RestClient;
import com.cyvator.WeatherForecastPro.util.URLUtils;
import com.cyvator.WeatherForecastPro.util.Utils;
import com.cyvator.WeatherForecastPro.util.WeatherUtils;
import com.cyvator.WordlWeathrtForecast.storage.SharedPreferenceUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * One page of the activity's outer pager. It relies on being hosted by WeatherActivity, because
 * both the context field and getActivity are cast to that class.
 */
public class WeatherFragment extends Fragment implements View.OnClickListener {
    /**
     * Text for the strip cells, in the order that ListAdapter.getView uses to pick icons:
     * humidity, pressure, condition and wind, then visibility, wind chill and dew point for US
     * places.
     */
    private ArrayList<String> weatherDataList = new ArrayList<String>();
    private ListAdapter adapter;
    private CurrentWeather mCurrentWeather;
    private CurrentWeatherUS mCurrentWeatherUS;
    private int mFragmentPosition;
    private JazzyViewPager mViewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private HorizontalListView listview;
    private TextView txt_location, txt_temp;
    private String DEGREE;
    private ImageView img_weather;
    public Button btn_left_arrow, btn_right_arrow;
    /**
     * The value 1 adds the weather.gov request and the three extra strip cells. Any other value
     * skips both.
     */
    private int isUSA = 0;
    private int isBookmarked = 0;
    private String from = "";
    public String locationName;
    private int bookmarkID;
    public static String FROM_HISTORY = "history";
    public static String FROM_BOOKMARK = "bookmark";
    private ProgressDialog pd;
    /**
     * Written by getForecastWeather on a background thread and read on the main thread in
     * onPostExecute. Each map holds the keys day, max_temp, min_temp and icon.
     */
    private ArrayList<HashMap<String, String>> forcasteData = new ArrayList<HashMap<String, String>>();
    /**
     * Rows for both hourly pages. Header rows carry header "1" and a date. Data rows carry header
     * "0", day (the time), symbol and temp.
     */
    private ArrayList<HashMap<String, String>> hourlyData = new ArrayList<HashMap<String, String>>();
    /**
     * Bound to the looper of the thread that constructs the fragment. loadWeather posts
     * showProgress through it.
     */
    private Handler handler = new Handler();
    private View view;
    /**
     * Number of days added to today by the next getDay call. getHourlyWeather resets it to 0, so
     * the first header shows today.
     */
    private int dayCounter = 0;
    /**
     * Set in getWeather. It is cast to WeatherActivity to reach mForecastViewPage, so it must be
     * that activity.
     */
    public Context context;
    /**
     * Builds the page for one location. Only the position goes into the arguments bundle, which
     * survives recreation. The coordinates, name and flags live only in fields.
     */
    public static WeatherFragment newInstance(Context context, int position, String latitude, String longitude, String locationName, int isUsa, int isBookmarked, String from, int bookmarkID) {
        WeatherFragment f = new WeatherFragment();
        // The fragment is not attached yet, so getActivity() returns null here and getWeather only
        // stores the parameters and sets isLoadPending. The requests start later in
        // onCreateView.
        f.getWeather(latitude, longitude, locationName, isUsa, isBookmarked, context);
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        f.setFrom(from);
        f.setBookmarkID(bookmarkID);
        f.setLocationText(locationName);
        return f;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns the inflated view even when a step inside throws, because every exception is caught
     * and printed. Each call creates new child pages, and a deferred load runs only once, since
     * the flag is cleared afterwards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_weatherdetails, container, false);
        try {
            // Appended after the temperature, wind chill and dew point values in updateUIData.
            DEGREE = getActivity().getString(R.string.degree_symbol);
            // The child pages must exist before setView builds the pager adapter that returns
            // them, and before loadWeather starts the tasks whose onPostExecute pushes data into
            // them.
            fragment_forecast = new ForecastFragment();
            fragment_hourly = new HourlyFragment();
            fragment_hourlygraph = new HourlyGraphFragment();
            try {
                setView();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (isLoadPending) {
                loadWeather();
                isLoadPending = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Binds the views and wires the arrows. The strip and the inner pager are registered with the
     * ResideMenu as ignored views, so touches on them are not handled by the menu. The arrow at
     * either end of the outer pager is hidden.
     */
    private void setView() {
        try {
            listview = (HorizontalListView) view.findViewById(R.id.listview);
            img_weather = (ImageView) view.findViewById(R.id.img_weather);
            btn_left_arrow = (Button) view.findViewById(R.id.arrow_left);
            btn_right_arrow = (Button) view.findViewById(R.id.arrow_right);
            btn_left_arrow.setOnClickListener(this);
            btn_right_arrow.setOnClickListener(this);
            WeatherActivity parentActivity = (WeatherActivity) getActivity();
            ResideMenu resideMenu = parentActivity.getResideMenu();
            resideMenu.addIgnoredView(listview);

            Typeface font_light = Typeface.createFromAsset(getActivity().getAssets(), "font/HelveticaLTStd-Light.otf");
            Typeface font_ult = Typeface.createFromAsset(getActivity().getAssets(), "font/HelveticaNeueLTStd-UltLtCn.otf");
            txt_location = (TextView) view.findViewById(R.id.txt_location);
            txt_temp = (TextView) view.findViewById(R.id.txt_temp);
            txt_location.setTypeface(font_light);
            txt_temp.setTypeface(font_ult);
            // Defaults to 0 when the bundle has no position.
            mFragmentPosition = getArguments().getInt("position", 0);
            if (mFragmentPosition >= 0) {
                txt_location.setText(locationName);
            }
            // Stays 0 when context is null. The right-arrow test then compares the position with
            // -1, so that arrow is never hidden.
            int totalPage = 0;
            if (context != null) {
                totalPage = ((WeatherActivity) context).mForecastViewPage.getAdapter().getCount();
            }

            // With three locations, page 0 hides the left arrow and page 2 hides the right one,
            // because 2 == 3 - 1.
            if (mFragmentPosition == 0) {
                btn_left_arrow.setVisibility(View.INVISIBLE);
            }
            if (mFragmentPosition == totalPage - 1) {
                btn_right_arrow.setVisibility(View.INVISIBLE);
            }
            mViewPager = (JazzyViewPager) view.findViewById(R.id.jazzy_pager);
            try {
                if (mViewPager != null) {
                    mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
                    // Uses the child manager because the pages are nested inside this fragment.
                    viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
                    mViewPager.setAdapter(viewPagerAdapter);
                    // A limit of 4 is above the three pages, so once created all pages stay alive
                    // and keep the data pushed into them.
                    mViewPager.setOffscreenPageLimit(4);
                    mViewPager.setPageMargin(30);
                    resideMenu.addIgnoredView(mViewPager);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Feeds the horizontal strip from weatherDataList. The row position alone chooses the icon, so
     * updateUIData must add the entries in matching order.
     */
    public class ListAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public ListAdapter(Activity activity) {
            inflater = LayoutInflater.from(activity);
            this.activity = activity;
            Display mDisplay = activity.getWindowManager().getDefaultDisplay();
            // Screen width in pixels, used in getView to size the cells on phones.
            width = mDisplay.getWidth();
        }

        @Override
        public int getCount() {
            return weatherDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        ViewHolder holder;
        int width;
        Activity activity;

        @Override
        public View getView(int position, View vi, ViewGroup parent) {
            if (vi == null) {
                vi = inflater.inflate(R.layout.item_list, parent, false);
                holder = new ViewHolder();
                holder.txt = (TextView) vi.findViewById(R.id.textView1);
                holder.relative = (RelativeLayout) vi.findViewById(R.id.relative);
                holder.img_weather = (ImageView) vi.findViewById(R.id.img_weather);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            // On phones the cells are sized so that four fill the screen. For example, 1080 px
            // wide with 32 dp worth 96 px gives (1080 - 96) / 4 = 246 px per cell. Tablets keep
            // the layout's own size.
            if (!Utils.isTablet(activity)) {
                int w = (width - dpToPx(32)) / 4;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);
                holder.relative.setLayoutParams(params);
            }
            Typeface font_light = Typeface.createFromAsset(getActivity().getAssets(), "font/HelveticaLTStd-Light.otf");
            holder.txt.setTypeface(font_light);
            // Guards against a position beyond the current list, which can happen while the list
            // is being rebuilt.
            if (weatherDataList.size() > position) {
                holder.txt.setText(weatherDataList.get(position));
            }

            // Positions 0 to 6 match the cell kinds that updateUIData adds: humidity, pressure,
            // condition, wind, visibility, wind chill and dew point.
            if (position == 0) {
                holder.img_weather.setImageResource(R.drawable.ic_humidity);
            } else if (position == 1) {
                holder.img_weather.setImageResource(R.drawable.ic_pressure);
            } else if (position == 2) {
                // The condition icon reads mCurrentWeather, which can be an empty object after a
                // failed request, so errors are caught here.
                try {
                    holder.img_weather.setImageResource(WeatherUtils.getWeatherIconSmall(mCurrentWeather.getWeather().getNumber()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (position == 3) {
                holder.img_weather.setImageResource(R.drawable.ic_compass);
            } else if (position == 4) {
                holder.img_weather.setImageResource(R.drawable.ic_visibility);
            } else if (position == 5) {
                holder.img_weather.setImageResource(R.drawable.ic_windchill);
            } else if (position == 6) {
                holder.img_weather.setImageResource(R.drawable.ic_dewpoint);
            }
            return vi;
        }

        private class ViewHolder {
            TextView txt;
            RelativeLayout relative;
            ImageView img_weather;
        }
    }

    /**
     * Scales by the screen's horizontal physical dpi over 160 rather than by the density bucket.
     * For example, 32 dp at an xdpi of 320 gives round(32 * 2.0) = 64 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Serves three fixed pages in this order: daily forecast, hourly list and hourly graph. It
     * returns the instances made in onCreateView, so the data the tasks push into those fields
     * reaches the pages on screen. Each page is also registered with the JazzyViewPager under its
     * position.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment fragment;
            switch (pos) {
                case 0:
                    mViewPager.setObjectForPosition(fragment_forecast, 0);
                    fragment = fragment_forecast;
                    break;
                case 1:
                    mViewPager.setObjectForPosition(fragment_hourly, 1);
                    fragment = fragment_hourly;
                    break;
                case 2:
                    mViewPager.setObjectForPosition(fragment_hourlygraph, 2);
                    fragment = fragment_hourlygraph;
                    break;
                default:
                    fragment = new HourlyFragment();
                    mViewPager.setObjectForPosition(fragment, pos);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // A fixed count, so the pager requests positions 0 to 2 only.
            return 3;
        }
    }

    private ForecastFragment fragment_forecast;
    private HourlyFragment fragment_hourly;
    private HourlyGraphFragment fragment_hourlygraph;
    /**
     * Set when getWeather runs before the fragment is attached. onCreateView runs the deferred
     * load and clears it.
     */
    private boolean isLoadPending = false;
    public String longitude;
    /**
     * Coordinates are kept as strings and passed to each request by
     * updateAppIdAsync.onPostExecute.
     */
    private String latitude;

    /**
     * Stores every load parameter before deciding when to load, so a load started now and one
     * deferred to onCreateView read the same values. When already attached it loads at once and
     * relies on the views existing, because the tasks write to them afterwards.
     */
    public void getWeather(String latitude, String longitude, String locationName, int isUSA, int isBookmarked, Context context) {

        try {
            this.locationName = locationName;
            this.isUSA = isUSA;
            this.isBookmarked = isBookmarked;
            this.context = context;
            this.latitude = latitude;
            this.longitude = longitude;
            Log.i("Weather", "WeatherFragment Lat Long" + latitude + "  " + longitude);
            if (getActivity() == null) {
                // not attached yet; loading starts in onCreateView
                isLoadPending = true;

            } else {
                Log.i("Weather", "WeatherFragment in Progress");
                try {
                    loadWeather();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Offline, it only shows a toast and fetches nothing, so the page keeps whatever it showed
     * before. Online, it posts the progress dialog and starts the key fetch. The weather requests
     * wait for that fetch to finish.
     */
    public void loadWeather() {
        try {
            if (NetworkUtil.isOnline(context)) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        showProgress();

                    }
                });

                new updateAppIdAsync().execute();
            } else {
                Toast.makeText(context, getString(R.string.internet_not_available), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the current-weather, optional US and daily-forecast requests one after another on one
     * background thread. It then updates the header, the strip and the forecast page, and closes
     * the dialog.
     */
    private class updateCurrentWeatherDataAsync extends AsyncTask<Void, Void, Void> {
        String lat, lon;

        public updateCurrentWeatherDataAsync(String lat, String lon) {
            this.lat = lat;
            this.lon = lon;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Fresh objects replace the previous results before any request runs. A request
                // that fails leaves these empty objects in place.
                mCurrentWeather = new CurrentWeather();
                mCurrentWeatherUS = new CurrentWeatherUS();
                getCurrentWeather(lat, lon);
                if (isUSA == 1) {
                    getCurrentWeatherUS(lat, lon);
                }
                // Runs regardless of whether the current-weather request succeeded, since each
                // helper catches its own errors.
                getForecastWeather(lat, lon);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                super.onPostExecute(result);
                // The forecast page is updated only when at least one day was parsed, so a failed
                // request leaves the page's earlier data.
                if (forcasteData.size() > 0) {
                    fragment_forecast.setForecastData(forcasteData);
                }
                updateUIData();
                // The dialog is dismissed only here. The hourly task finishes without touching it.
                stopProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fills hourlyData in the background, then passes the same list object to both hourly pages.
     */
    private class updateWeatherHourlyDataAsync extends AsyncTask<Void, Void, Void> {
        String lat, lon;

        public updateWeatherHourlyDataAsync(String lat, String lon) {
            this.lat = lat;
            this.lon = lon;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                getHourlyWeather(lat, lon);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                super.onPostExecute(result);
                Log.i("WeatherFragment", "WeatherFragment OnPostExecute");
                fragment_hourly.setHourlyData(hourlyData);
                fragment_hourlygraph.setHourlyData(hourlyData);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Builds the request with the key stored by updateAppIdAsync, XML mode and metric units, then
     * parses the response into CurrentWeather with Simple XML. On any failure mCurrentWeather
     * keeps the empty object set by the caller.
     */
    private void getCurrentWeather(String lat, String lon) {
        try {
            String requestURL = "https://api.openweathermap.org/data/2.5/weather?".concat("APPID=" + encodeParam(URLUtils.APP_ID)).concat("&mode=xml").concat("&units=metric").concat("&lat=" + encodeParam(lat)).concat("&lon=" + encodeParam(lon));
            Log.e("link", "lat=" + lat + " lon=" + lon);
            String responseData = RestClient.execute(requestURL);
            Serializer serializer = new Persister();
            mCurrentWeather = serializer.read(CurrentWeather.class, responseData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The empty object is assigned before parsing, so a null response or a parse error both leave
     * an empty CurrentWeatherUS rather than the previous one.
     */
    private void getCurrentWeatherUS(String lat, String lon) {
        try {
            String requestURL = "https://forecast.weather.gov/MapClick.php?units=metric".concat("&lat=" + encodeParam(lat)).concat("&lon=" + encodeParam(lon)).concat("&FcstType=json");
            Log.e("link", requestURL);

            String responseData = RestClient.execute(requestURL);
            mCurrentWeatherUS = new CurrentWeatherUS();
            if (responseData != null) {
                mCurrentWeatherUS = JSONParser.getCurrentWeatherUS(responseData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the list first, so a failed request leaves it empty, which onPostExecute treats as
     * nothing to show. The request asks for seven days (cnt=7) in metric units.
     */
    private void getForecastWeather(String lat, String lon) {
        try {
            forcasteData.clear();
            String requestURL = "https://api.openweathermap.org/data/2.5/forecast/daily?".concat("cnt=7&APPID=" + encodeParam(URLUtils.APP_ID) + "&mode=xml&units=metric").concat("&lat=" + encodeParam(lat)).concat("&lon=" + encodeParam(lon));
            Log.e("getForecaseWeather", "lat=" + lat + " lon=" + lon);
            String responseData = callWebService(requestURL);
            Serializer serializer = new Persister();
            try {
                WeatherData fore = serializer.read(WeatherData.class, responseData);
                // The day names are indexed by Utils.dateToDay of each entry's date, so the array
                // must cover every index that method returns.
                String[] days = context.getResources().getStringArray(R.array.forecast_days);
                for (int i = 0; i < fore.getDailyForecast().getTime().size(); i++) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("day", days[Utils.dateToDay(fore.getDailyForecast().getTime().get(i).getDay())]);
                    data.put("max_temp", fore.getDailyForecast().getTime().get(i).getTemperature().getMax());
                    data.put("min_temp", fore.getDailyForecast().getTime().get(i).getTemperature().getMin());
                    // The icon is stored as a drawable resource id in string form.
                    data.put("icon", "" + WeatherUtils.getWeatherIconSmall(fore.getDailyForecast().getTime().get(i).getSymbol().getNumber()));
                    forcasteData.add(data);
                }
            } catch (Exception e1) {
                // Logs the raw response so a body that failed to parse can be inspected.
                Log.e("getForecastWeather", responseData);
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the three-hourly forecast into a flat list with date headers. The first entry, and
     * every entry whose start time contains 00:00, becomes a header instead of a data row, so its
     * own reading is not listed. For example, entries at 12:00, 15:00, 18:00, 21:00 and 00:00
     * yield header(today), 15:00, 18:00, 21:00, header(tomorrow).
     */
    private void getHourlyWeather(String lat, String lon) {
        hourlyData.clear();
        dayCounter = 0;
        String requestURL = "https://api.openweathermap.org/data/2.5/forecast?".concat("&APPID=" + encodeParam(URLUtils.APP_ID) + "&mode=xml&units=metric").concat("&lat=" + encodeParam(lat)).concat("&lon=" + encodeParam(lon));
        Log.e("getHourlyWeather", "lat=" + lat + " lon=" + lon);
        String responseData = callWebService(requestURL);
        Serializer serializer = new Persister();
        try {
            HourlyWeatherData fore = serializer.read(HourlyWeatherData.class, responseData);
            for (int i = 0; i < fore.getDailyForecast().getTime().size(); i++) {
                HashMap<String, String> data = new HashMap<String, String>();
                if (i == 0) {
                    data.put("header", "1");
                    // Each header takes the next date from getDay, which advances dayCounter.
                    data.put("date", getDay());
                    hourlyData.add(data);
                } else if (Utils.getTime(fore.getDailyForecast().getTime().get(i).getFrom()).contains("00:00")) {
                    data.put("header", "1");
                    data.put("date", getDay());
                    hourlyData.add(data);
                } else {
                    data.put("header", "0");
                    data.put("day", "" + Utils.getTime(fore.getDailyForecast().getTime().get(i).getFrom()));
                    data.put("symbol", "" + fore.getDailyForecast().getTime().get(i).getSymbol().getNumber());
                    data.put("temp", fore.getDailyForecast().getTime().get(i).getTemperature().getValue());
                    hourlyData.add(data);
                }
            }
        } catch (Exception e1) {
            Log.e("getHourlyWeather", responseData);
            e1.printStackTrace();
        }
    }

    /**
     * String.valueOf turns null into the text "null", so the encoder always receives a string. For
     * example, "New York" becomes "New+York", and coordinates such as "-33.86" pass through
     * unchanged.
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Returns today plus dayCounter days, then advances the counter, formatted as EEE MMM dd yyyy
     * with US names. After a reset the first call gives today and the second gives now plus
     * 86,400,000 ms.
     */
    protected String getDay() {
        final SimpleDateFormat dayFormat_NextDay = new SimpleDateFormat("EEE MMM dd yyyy", Locale.US);
        final Date tomorrow = new Date(new Date().getTime() + (24 * 60 * 60 * 1000) * (dayCounter));
        dayCounter += 1;
        return dayFormat_NextDay.format(tomorrow);
    }

    /**
     * A blocking OkHttp call, so it runs only inside the tasks' doInBackground. Any failure yields
     * an empty string, which the Simple XML read then rejects, so the error lands in the caller's
     * catch.
     */
    private String callWebService(String requestURL) {
        String responseData = "";
        try {
            OkHttpClient client = new OkHttpClient();
            try {
                Request request = new Request.Builder().url(requestURL).build();
                Response response = client.newCall(request).execute();
                responseData = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseData;
    }

    /**
     * Runs on the main thread after the current-weather task. It does nothing if mCurrentWeather
     * is null, and otherwise rebuilds the strip list in the order ListAdapter's icons expect
     * before refreshing the header.
     */
    public void updateUIData() {
        try {
            if (mCurrentWeather != null) {
                weatherDataList.clear();

                // The first two words of the cloud description go on two lines, so "broken clouds"
                // becomes "broken\nclouds". Any further words are dropped.
                String[] words = mCurrentWeather.getClouds().getName().split(" ");
                String weatherCondition = words[0];
                int wind = 0;
                // An empty speed value is shown as 0. Otherwise the speed, in m/s with
                // units=metric, is converted to mph and rounded, so "4.1" shows as 9.
                if (!mCurrentWeather.getWind().getSpeed().getValue().equals("")) {
                    wind = Math.round(Float.parseFloat(mCurrentWeather.getWind().getSpeed().getValue()) * 2.23694f);
                }

                if (words.length > 1) {
                    weatherCondition = weatherCondition + "\n" + words[1];
                }
                weatherDataList.add(getActivity().getString(R.string.humidity) + "\n" + mCurrentWeather.getHumidity().getValue() + mCurrentWeather.getHumidity().getUnit());
                weatherDataList.add(getActivity().getString(R.string.pressure) + "\n" + mCurrentWeather.getPressure().getValue() + " " + mCurrentWeather.getPressure().getUnit());
                weatherDataList.add(weatherCondition);
                // Shows the wind direction code over the rounded speed, such as "NE at\n9"
                // followed by the mph label.
                weatherDataList.add(mCurrentWeather.getWind().getDirection().getCode() + " at\n" + wind + getString(R.string.str_mph));
                if (isUSA == 1) {
                    if (mCurrentWeatherUS != null) {
                        CurrentWeatherUS.CurrentObservation weather = mCurrentWeatherUS.getCurrentobservation();
                        weatherDataList.add(getActivity().getString(R.string.visibility) + "\n" + weather.getVisibility());
                        // The US values are shown as returned, without getTemp. "NA" is shown
                        // without a degree sign, and any other value gets one.
                        if (weather.getWindChill().equalsIgnoreCase("NA")) {
                            weatherDataList.add(getActivity().getString(R.string.wildchill) + "\n" + weather.getWindChill());
                        } else {
                            weatherDataList.add(getActivity().getString(R.string.wildchill) + "\n" + weather.getWindChill() + DEGREE);
                        }
                        if (weather.getDewpoint().equalsIgnoreCase("NA")) {
                            weatherDataList.add(getActivity().getString(R.string.dewpoint) + "\n" + weather.getDewpoint());
                        } else {
                            weatherDataList.add(getActivity().getString(R.string.dewpoint) + "\n" + weather.getDewpoint() + DEGREE);
                        }
                    } else {
                        Log.e("updateUIData", "currentweatherus is null");
                    }
                } else {
                    Log.e("updateUIData", "non us");
                }
                // Only the page of the searched place takes the searched name, so other pages
                // keep their own labels.
                if (WeatherActivity.searchLocationName != null && WeatherActivity.searchLocationName.length() > 0
                        && WeatherActivity.searchLocationName.equalsIgnoreCase(locationName)) {
                    // Uses the spelling stored in the history whose name matches the search
                    // regardless of case. The first match wins.
                    ArrayList<HashMap<String, String>> historyData = WorldWeatherForeCastProDAO.getHistoryData();
                    for (int i = 0; i < historyData.size(); i++) {
                        if (WeatherActivity.searchLocationName.equalsIgnoreCase(historyData.get(i).get("KEY_LOCATION_NAME"))) {
                            txt_location.setText(historyData.get(i).get("KEY_LOCATION_NAME"));
                            break;
                        }
                    }

                    // If no history entry matched, the searched name is used only when the label
                    // is still empty.
                    if (txt_location.getText().toString().length() == 0) {
                        txt_location.setText(WeatherActivity.searchLocationName);
                    }

                }
                // "NA" is shown without a degree sign. Any other value is converted by getTemp and
                // gets one.
                if (!mCurrentWeather.getTemperature().getValue().equalsIgnoreCase("NA")) {
                    txt_temp.setText(getTemp("" + mCurrentWeather.getTemperature().getValue()) + DEGREE);
                } else {
                    txt_temp.setText(getTemp("" + mCurrentWeather.getTemperature().getValue()));
                }
                img_weather.setImageResource(WeatherUtils.getWeatherIcon(mCurrentWeather.getWeather().getNumber()));
                // The adapter is created once. Later updates reuse it and only notify it that the
                // list changed.
                if (adapter == null) {
                    adapter = new ListAdapter(getActivity());
                    listview.setVisibility(View.VISIBLE);
                    listview.setAdapter(adapter);
                } else {
                    listview.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The input is Celsius, because every request uses units=metric. When the preference Feh
     * equals "Cel" the value is only rounded. Any other value, including unset, converts it to
     * Fahrenheit: 21.4 gives round(21.4 * 9 / 5 + 32) = round(70.52) = 71. Input that cannot be
     * parsed, such as "NA", is returned unchanged.
     */
    private String getTemp(String tempature) {
        try {
            if (SharedPreferenceUtil.getString("Feh", "").equalsIgnoreCase("Cel")) {
                int x = (int) Math.round(Double.parseDouble(tempature));
                tempature = String.valueOf(x);
            } else {
                float temp = Float.parseFloat(tempature);
                int value = Math.round((temp * 9.0F) / 5.0F + 32.0F);
                tempature = String.valueOf(value);
            }
        } catch (Exception e) {
        }
        return tempature;
    }

    public int getIsBookmarked() {
        return isBookmarked;
    }

    public void setIsBookmarked(int isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public int getBookmarkID() {
        return bookmarkID;
    }

    public void setBookmarkID(int bookmarkID) {
        this.bookmarkID = bookmarkID;
    }

    /**
     * Before onCreateView the label does not exist, so the call is skipped and setView shows
     * locationName instead.
     */
    public void setLocationText(String msg) {
        if (txt_location != null) {
            txt_location.setText(msg);
        }
    }

    /**
     * Each arrow moves the activity's outer pager by one location. At either end the current item
     * is set again, which leaves the pager where it is.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_left:
                int currentItemPosition = ((WeatherActivity) context).mForecastViewPage.getCurrentItem();
                if (currentItemPosition == 0) {
                    ((WeatherActivity) context).mForecastViewPage.setCurrentItem(currentItemPosition, true);
                } else {
                    ((WeatherActivity) context).mForecastViewPage.setCurrentItem(currentItemPosition - 1, true);

                }
                break;

            case R.id.arrow_right:
                int currentPagePosition = ((WeatherActivity) context).mForecastViewPage.getCurrentItem();
                int total = ((WeatherActivity) context).mForecastViewPage.getAdapter().getCount();
                Log.i("WeatherFragment", "Total " + total);
                if (currentPagePosition == total - 1) {
                    Log.i("WeatherFragment", "arrow_right invisible");
                    ((WeatherActivity) context).mForecastViewPage.setCurrentItem(currentPagePosition, true);
                } else {
                    ((WeatherActivity) context).mForecastViewPage.setCurrentItem(currentPagePosition + 1, true);
                }
                break;
        }
    }

    /**
     * Asks the activity to load the location given by the map's KEY_LONLAT and KEY_LOCATION_NAME
     * entries.
     */
    private void nextLocation(HashMap<String, String> hashMap) {
        ((WeatherActivity) getActivity()).nextDataLoad(hashMap.get("KEY_LONLAT"), hashMap.get("KEY_LOCATION_NAME"));
    }

    /**
     * Shown only while attached, and built on the stored context when one is set. It cannot be
     * cancelled by the user, so it stays until stopProgress dismisses it.
     */
    private void showProgress() {

        if (getActivity() != null) {
            if (context!=null){
                pd = new ProgressDialog(context);
            }else {
                pd = new ProgressDialog(getActivity());
            }

            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.loading));
            pd.show();
        }
    }

    /**
     * Dismisses the dialog only when it exists and is showing, so extra calls do nothing.
     */
    public void stopProgress() {
        try {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pushes the lists already held to the three pages without new requests, creating any page
     * that does not exist yet, then closes the activity's own progress.
     */
    public void updateTemp() {
        if (fragment_forecast == null) {
            fragment_forecast = new ForecastFragment();
        }
        if (fragment_hourly == null) {
            fragment_hourly = new HourlyFragment();
        }
        if (fragment_hourlygraph == null) {
            fragment_hourlygraph = new HourlyGraphFragment();
        }
        fragment_forecast.setForecastData(forcasteData);
        fragment_hourly.setHourlyData(hourlyData);
        fragment_hourlygraph.setHourlyData(hourlyData);
        ((WeatherActivity) getActivity()).stopProgress();
    }

    /**
     * First step of every load. It fetches a JSON object and stores its api_key in the static
     * URLUtils.APP_ID, which is shared by every page. If the fetch or parse fails, the previous
     * APP_ID stays and the weather tasks still start.
     */
    private class updateAppIdAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                String response = RestClient.execute("https://appconfig.example/data_url"); // fetches the API key used by the weather requests
                if (response != null) {
                    Log.e("app id response", "received");
                    try {
                        URLUtils.APP_ID = new JSONObject(response).getString("api_key");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                super.onPostExecute(result);
                Log.e("on post app id response", ">>>");
                // Both weather tasks start only here, after the key step, so their URLs use the
                // key just fetched.
                new updateCurrentWeatherDataAsync(latitude, longitude).execute();
                new updateWeatherHourlyDataAsync(latitude, longitude).execute();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}

/*
 * onCreate reads the unit setting, builds the views and menu, registers the network and location
 * receivers, and shows a progress dialog while GoogleLocationClient looks for a location.
 * setCurrentLocation turns a fix into currentPage. setWeatherForecastPageAdapter then fills the
 * shared pages list from currentPage, stored bookmarks and stored history as the flags ask, and
 * replaces the pager adapter. That adapter's getItem makes one WeatherFragment per Page. Panel
 * taps set the flags and rebuild the pages, while nextDataLoad appends one page in place. pages is
 * also read by pageOnShow, toggleBookmark and CheckInternet.
 */
package com.cyvator.WeatherForecastPro.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.cyvator.WeatherForecastPro.R;
import com.cyvator.WeatherForecastPro.adapter.SearchLocation_ListAdapter;
import com.cyvator.WeatherForecastPro.customviews.JazzyViewPager;
import com.cyvator.WeatherForecastPro.dao.WorldWeatherForeCastProDAO;
import com.cyvator.WeatherForecastPro.fragments.WeatherFragment;
import com.cyvator.WeatherForecastPro.fragments.WebViewFragment;
import com.cyvator.WeatherForecastPro.model.Bookmark;
import com.cyvator.WeatherForecastPro.model.History;
import com.cyvator.WeatherForecastPro.model.ResultData;
import com.cyvator.WeatherForecastPro.util.Contants;
import com.cyvator.WeatherForecastPro.util.GoogleLocationClient;
import com.cyvator.WeatherForecastPro.util.JSONParser;
import com.cyvator.WeatherForecastPro.util.LocationServiceReceiver;
import com.cyvator.WeatherForecastPro.util.LocationServiceUtil;
import com.cyvator.WeatherForecastPro.util.NetworkChangeReceiver;
import com.cyvator.WeatherForecastPro.util.NetworkUtil;
import com.cyvator.WeatherForecastPro.util.RestClient;
import com.cyvator.WordlWeathrtForecast.storage.SharedPreferenceUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The main screen: one WeatherFragment page per place in mForecastViewPage, the side menu, and a
 * panel that lists search results, history or bookmarks. Which places the pages hold follows the
 * flags set here and by SearchLocation_ListAdapter; setWeatherForecastPageAdapter rebuilds them.
 */
public class WeatherActivity extends FragmentActivity implements View.OnClickListener {
	/** Name of the place last picked; the pager opens on the page of that name. */
	public static String searchLocationName = "";
	/**
	 * getItem registers each fragment with it through setObjectForPosition, so the cube turn can
	 * find the pages' views while scrolling.
	 */
	public JazzyViewPager mForecastViewPage;

	/**
	 * panelType holds one of these and decides which list openListItem reads a tapped row from.
	 */
	private static final int PANEL_SEARCH = 1, PANEL_HISTORY = 2, PANEL_BOOKMARK = 3;

	private ResideMenu resideMenu;
	private ResideMenuItem itemHere, itemSearch, itemBookmarks, itemHistory, itemRadar,
			itemHurricanes, itemUnits, itemInfo, itemCredits, itemPrivacy;
	/**
	 * Created in onCreate; the lifecycle methods forward onStart, onResume and onStop to it, and
	 * checkLocationIsOn also calls onResume to ask for updates.
	 */
	private GoogleLocationClient gLocation;
	/**
	 * Registered in onCreate and unregistered in onDestroy; both receivers are handed this
	 * activity first.
	 */
	private NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
	private LocationServiceReceiver locationReceiver = new LocationServiceReceiver();
	/**
	 * Created lazily by showProgress and reused for every later show.
	 */
	private ProgressDialog pd;

	/**
	 * True from the start, so the device location's page comes first once a fix names a place.
	 */
	private boolean isCurrent = true;
	/**
	 * isBookmark and isHistory add the whole stored list to the pages; each isFrom flag adds its
	 * list too and picks which list's page opens.
	 */
	private boolean isBookmark, isHistory, isFromSearch, isFromHistory, isFromBookmark;
	/** The device location's page, null until a location has been named. */
	private Page currentPage;
	/** The pages in pager order; the pager adapter reads this list. */
	private ArrayList<Page> pages = new ArrayList<Page>();

	// The list adapter holds these same list objects (removeBookmark/removeHistory edit them).
	private ArrayList<History> arrayHistory = new ArrayList<History>();
	private ArrayList<Bookmark> arrayBookmark = new ArrayList<Bookmark>();
	private ArrayList<ResultData.Place> arrayPlaces = new ArrayList<ResultData.Place>();
	/**
	 * Shows one of the three lists at a time, switched with setSearch, setHistory or setBookmark.
	 */
	private SearchLocation_ListAdapter listAdapter;
	private int panelType = PANEL_SEARCH;

	private LinearLayout llPanel, llSearchRow;
	private TextView txtPanelTitle;
	private EditText edtSearch;
	private ListView listPlaces;
	private FrameLayout flInfo;

	/** One page: a place and the list it came from (FROM_HISTORY, FROM_BOOKMARK, or ""). */
	private static class Page {
		/**
		 * from is FROM_HISTORY, FROM_BOOKMARK or "" for the device location and for nextDataLoad
		 * pages, which also keep id 0.
		 */
		String lat, lon, name, from;
		int isUSA, isBookmarked, id;

		/**
		 * Rebuilds "lat,lon" with no spaces, for example "48.8566,2.3522", to compare with stored
		 * KEY_LONLAT strings.
		 */
		String latLon() { return lat + "," + lon; }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_weather);
			// Any stored value other than "Cel" means Fahrenheit, as WeatherFragment reads it.
			Contants.isCelsius = "Cel".equalsIgnoreCase(SharedPreferenceUtil.getString("Feh", ""));
			// setView runs first because setMenu adds mForecastViewPage as an ignored view and
			// needs it looked up already.
			setView();
			setMenu();

			// Each receiver gets the activity before it is registered, so any broadcast it handles
			// already has it.
			networkReceiver.setMainActivityHandler(this);
			registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			locationReceiver.setMainActivityHandler(this);
			registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

			gLocation = new GoogleLocationClient(this);
			// Set here in onCreate, before onStart reaches gLocation, so the listener is in place
			// for the first location.
			gLocation.setOnLocationChangedListener(new GoogleLocationClient.LocationChangedListener() {
				@Override
				public void onConnectionFailed(ConnectionResult lResult) {
					// No location will come from the client: the dialog would never close.
					checkLocationIsOn();
					stopProgress();
				}

				@Override
				public void onConnected(Location location) {
					// A connection with no known location falls back to checkLocationIsOn, which
					// tries the last location or prompts for settings.
					if (location != null) {
						setCurrentLocation(location);
					} else {
						checkLocationIsOn();
					}
				}

				@Override
				public void onLocationChanged(Location location) {
					// Every update goes through setCurrentLocation, which does nothing when the
					// fix names the same place as currentPage.
					setCurrentLocation(location);
				}
			});
			// The dialog stays up until a page or a failure path calls stopProgress.
			showProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setView() {
		mForecastViewPage = (JazzyViewPager) findViewById(R.id.forecast_pager);
		mForecastViewPage.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
		// An empty adapter from the start, so WeatherFragment and nextDataLoad always find one.
		mForecastViewPage.setAdapter(new PlacesPagerAdapter(getSupportFragmentManager()));
		llPanel = (LinearLayout) findViewById(R.id.ll_panel);
		llSearchRow = (LinearLayout) findViewById(R.id.ll_search_row);
		txtPanelTitle = (TextView) findViewById(R.id.txt_panel_title);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		listPlaces = (ListView) findViewById(R.id.list_places);
		flInfo = (FrameLayout) findViewById(R.id.info_container);
		findViewById(R.id.btn_bookmark).setOnClickListener(this);
		findViewById(R.id.btn_menu).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.btn_close_panel).setOnClickListener(this);

		listAdapter = new SearchLocation_ListAdapter(this);
		// The list starts in search mode on the still empty arrayPlaces, which matches panelType's
		// default of PANEL_SEARCH.
		listAdapter.setSearch(arrayPlaces);
		listPlaces.setAdapter(listAdapter);
		listPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes whichever list panelType says is on show.
				openListItem(position);
			}
		});
	}

	private void setMenu() {
		resideMenu = new ResideMenu(this);
		resideMenu.attachToActivity(this);
		// addMenuItem makes this activity each item's click listener, so menu taps reach onClick's
		// ResideMenuItem branch and are told apart by identity.
		itemHere = addMenuItem(android.R.drawable.ic_menu_mylocation, R.string.menu_here);
		itemSearch = addMenuItem(android.R.drawable.ic_menu_search, R.string.menu_search);
		itemBookmarks = addMenuItem(android.R.drawable.btn_star_big_on, R.string.menu_bookmarks);
		itemHistory = addMenuItem(android.R.drawable.ic_menu_recent_history, R.string.menu_history);
		itemRadar = addMenuItem(android.R.drawable.ic_menu_mapmode, R.string.menu_radar);
		itemHurricanes = addMenuItem(android.R.drawable.ic_menu_compass, R.string.menu_hurricanes);
		// The units item is titled with the unit a tap switches to.
		itemUnits = addMenuItem(android.R.drawable.ic_menu_rotate,
				Contants.isCelsius ? R.string.menu_fahrenheit : R.string.menu_celsius);
		itemInfo = addMenuItem(android.R.drawable.ic_menu_info_details, R.string.menu_info);
		itemCredits = addMenuItem(android.R.drawable.ic_menu_agenda, R.string.menu_credits);
		itemPrivacy = addMenuItem(android.R.drawable.ic_lock_lock, R.string.menu_privacy);
		// Swipes on the pages move the pager; the menu button opens the menu.
		resideMenu.addIgnoredView(mForecastViewPage);
	}

	private ResideMenuItem addMenuItem(int icon, int title) {
		ResideMenuItem item = new ResideMenuItem(this, icon, getString(title));
		item.setOnClickListener(this);
		resideMenu.addMenuItem(item);
		return item;
	}

	public ResideMenu getResideMenu() {
		return resideMenu;
	}

	@Override
	protected void onStart() {
		super.onStart();
		gLocation.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		gLocation.onResume();
	}

	@Override
	protected void onStop() {
		// The client is stopped before the activity itself stops.
		gLocation.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		try {
			// A dialog still on show is dismissed before the activity goes away.
			stopProgress();
			unregisterReceiver(networkReceiver);
			unregisterReceiver(locationReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back closes the topmost layer first: the info page, then the panel, then the menu, and
		// only then does the default back run.
		if (closeInfo()) {
			return;
		}
		if (llPanel.getVisibility() == View.VISIBLE) {
			closePanel();
		} else if (resideMenu.isOpened()) {
			resideMenu.closeMenu();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.btn_menu) {
				resideMenu.openMenu();
			} else if (v.getId() == R.id.btn_bookmark) {
				toggleBookmark();
			} else if (v.getId() == R.id.btn_search) {
				searchPlace();
			} else if (v.getId() == R.id.btn_close_panel) {
				closePanel();
			} else if (v instanceof ResideMenuItem) {
				onMenuItemClick(v);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onMenuItemClick(View item) {
		// Every menu pick closes the menu and the panel.
		resideMenu.closeMenu();
		closePanel();
		// The three info items pass "info", "credit" or "privacy" to the WebViewFragment, and the
		// early return keeps that page on show.
		if (item == itemInfo || item == itemCredits || item == itemPrivacy) {
			showInfo(item == itemInfo ? "info" : (item == itemCredits ? "credit" : "privacy"));
			return;
		}
		closeInfo();
		if (item == itemHere) {
			isCurrent = true;
			// With every from-flag cleared, setWeatherForecastPageAdapter finds no source and
			// opens page 0, the current location. isBookmark and isHistory stay as they were, so
			// stored pages remain.
			isFromSearch = isFromHistory = isFromBookmark = false;
			if (currentPage != null) {
				setWeatherForecastPageAdapter();
			} else {
				// No place has been named yet, so the location is fetched first.
				checkLocationIsOn();
			}
		} else if (item == itemSearch) {
			openPanel(PANEL_SEARCH);
		} else if (item == itemBookmarks) {
			openPanel(PANEL_BOOKMARK);
		} else if (item == itemHistory) {
			openPanel(PANEL_HISTORY);
		} else if (item == itemRadar) {
			Page page = pageOnShow();
			Intent intent = new Intent(this, RadarActivity.class);
			// With no page, lat and lng are null and the radar shows no place.
			intent.putExtra("lat", page == null ? null : page.lat);
			intent.putExtra("lng", page == null ? null : page.lon);
			intent.putExtra("location", page == null ? null : page.name);
			startActivity(intent);
		} else if (item == itemHurricanes) {
			// Opened without extras, unlike the radar item.
			startActivity(new Intent(this, RadarActivity.class));
		} else if (item == itemUnits) {
			switchUnits();
		}
	}

	/** Loads the weather here when GPS is on, else asks the user to turn it on. */
	public void checkLocationIsOn() {
		try {
			if (LocationServiceUtil.isLocationOn(this)) {
				Location last = gLocation.getLastLocation();
				if (last != null) {
					setCurrentLocation(last);
				} else {
					// The client's updates bring the location to the listener.
					showProgress();
					gLocation.onResume();
				}
			} else {
				stopProgress();
				// With location off, the dialog is closed before gLocation's settings prompt is
				// shown.
				gLocation.showSettingsAlertRegister();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Names the location and shows it as the first page. */
	private void setCurrentLocation(Location location) {
		try {
			double lat = location.getLatitude();
			double lon = location.getLongitude();
			// US locale keeps '.' as the decimal sign. For example 48.85661, 2.35222 gives
			// "48.8566, 2.3522", the name kept when the geocoder finds no place.
			String name = String.format(Locale.US, "%.4f, %.4f", lat, lon);
			int isUSA = 0;
			try {
				// Asks for at most one address. The name prefers the locality, then the sub-admin
				// area, then the admin area.
				List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(lat, lon, 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					String place = address.getLocality() != null ? address.getLocality()
							: (address.getSubAdminArea() != null ? address.getSubAdminArea() : address.getAdminArea());
					if (place != null) {
						name = place;
					}
					isUSA = "US".equalsIgnoreCase(address.getCountryCode()) ? 1 : 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A new fix in the same place keeps the page, so it does not load again.
			if (currentPage != null && currentPage.name.equals(name)) {
				return;
			}
			// lonlat uses the doubles at full precision; newPage's isUSA, taken from the name's
			// ending, is replaced by the geocoder's country result.
			currentPage = newPage(name, lat + "," + lon, "", 0, WorldWeatherForeCastProDAO.getBookmarkData());
			currentPage.isUSA = isUSA;
			// The new page must be included in the rebuild that follows.
			setIsCurrent(true);
			setWeatherForecastPageAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Rebuilds the pages from the flags and opens the pager on the place picked. */
	public void setWeatherForecastPageAdapter() {
		try {
			// Read once and reused for every page's isBookmarked in this rebuild.
			ArrayList<HashMap<String, String>> bookmarks = WorldWeatherForeCastProDAO.getBookmarkData();
			ArrayList<Page> list = new ArrayList<Page>();
			if (isCurrent && currentPage != null) {
				// Recomputed on each rebuild, since the bookmarks may have changed since the page
				// was made.
				currentPage.isBookmarked = isBookmarked(bookmarks, currentPage.name, currentPage.latLon());
				list.add(currentPage);
			}
			// A from-flag brings its own list too (the adapter's delete branches set
			// isFromHistory alone), and a search pick is stored in history.
			if (isBookmark || isFromBookmark) {
				for (HashMap<String, String> row : bookmarks) {
					list.add(newPage(row, WeatherFragment.FROM_BOOKMARK, bookmarks));
				}
			}
			if (isHistory || isFromHistory || isFromSearch) {
				for (HashMap<String, String> row : WorldWeatherForeCastProDAO.getHistoryData()) {
					list.add(newPage(row, WeatherFragment.FROM_HISTORY, bookmarks));
				}
			}
			// isFromBookmark wins over the others. With isFromHistory set and searchLocationName
			// "Paris, France", the first FROM_HISTORY page of that name is opened. A null source
			// never matches, because equals(null) is false, so page 0 opens.
			String source = isFromBookmark ? WeatherFragment.FROM_BOOKMARK
					: (isFromSearch || isFromHistory ? WeatherFragment.FROM_HISTORY : null);
			int selected = 0;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).from.equals(source) && list.get(i).name.equals(searchLocationName)) {
					selected = i;
					break;
				}
			}
			// pages is replaced before the new adapter is set, so getItem and getCount read the
			// new list; a fresh adapter drops the old fragments' positions.
			pages = list;
			mForecastViewPage.setAdapter(new PlacesPagerAdapter(getSupportFragmentManager()));
			// false jumps to the page without scrolling through the others.
			mForecastViewPage.setCurrentItem(selected, false);
			// Offline, the pages load nothing and never call stopProgress.
			if (!NetworkUtil.isOnline(this)) {
				stopProgress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Page newPage(HashMap<String, String> row, String from, ArrayList<HashMap<String, String>> bookmarks) {
		// The row's _id must parse as an int and its KEY_LONLAT must be "lat,lon".
		return newPage(row.get("KEY_LOCATION_NAME"), row.get("KEY_LONLAT"), from,
				Integer.parseInt(row.get("_id")), bookmarks);
	}

	/** A page for a stored place; lonlat is "lat,lon". */
	private Page newPage(String name, String lonlat, String from, int id, ArrayList<HashMap<String, String>> bookmarks) {
		Page page = new Page();
		// lonlat must contain a comma; each part is trimmed, so "48.8566, 2.3522" gives lon
		// "2.3522".
		String[] latLon = lonlat.split(",");
		page.lat = latLon[0].trim();
		page.lon = latLon[1].trim();
		page.name = name;
		page.from = from;
		page.id = id;
		// Search display names end with the country; the device location's name does not.
		page.isUSA = name.endsWith("United States") || name.endsWith("USA") ? 1 : 0;
		// A stored place at the device location's exact coordinates takes the geocoder's country
		// result.
		if (currentPage != null && currentPage.latLon().equals(page.latLon())) {
			page.isUSA = currentPage.isUSA;
		}
		page.isBookmarked = isBookmarked(bookmarks, name, lonlat);
		return page;
	}

	/**
	 * Returns 1 or 0, the form WeatherFragment takes. Both the name and the exact lonlat string
	 * must equal a stored row, so "48.8566,2.3522" and "48.8566, 2.3522" do not match.
	 */
	private static int isBookmarked(ArrayList<HashMap<String, String>> bookmarks, String name, String lonlat) {
		for (HashMap<String, String> row : bookmarks) {
			if (name.equals(row.get("KEY_LOCATION_NAME")) && lonlat.equals(row.get("KEY_LONLAT"))) {
				return 1;
			}
		}
		return 0;
	}

	private class PlacesPagerAdapter extends FragmentStatePagerAdapter {

		PlacesPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Reads pages at call time, so it must already hold the list this adapter counts.
			Page page = pages.get(position);
			WeatherFragment fragment = WeatherFragment.newInstance(WeatherActivity.this, position, page.lat,
					page.lon, page.name, page.isUSA, page.isBookmarked, page.from, page.id);
			// Registered so JazzyViewPager can find this fragment's view during the cube turn.
			mForecastViewPage.setObjectForPosition(fragment, position);
			return fragment;
		}

		@Override
		public int getCount() {
			return pages.size();
		}
	}

	private Page pageOnShow() {
		int position = mForecastViewPage.getCurrentItem();
		// An empty pager reports position 0 against a size of 0, so this gives null.
		return position < pages.size() ? pages.get(position) : null;
	}

	/** The live WeatherFragment of a page, or null when the pager holds none for it. */
	private WeatherFragment fragmentAt(int position) {
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			// Fragments are matched through the "position" argument WeatherFragment keeps; the -1
			// default matches no page.
			if (f instanceof WeatherFragment && f.getArguments().getInt("position", -1) == position) {
				return (WeatherFragment) f;
			}
		}
		return null;
	}

	/** Shows the place of that name: its page when there is one, else a new last page. */
	public void nextDataLoad(String lonlat, String name) {
		try {
			// Set first, so the name is recorded even when the page already exists.
			searchLocationName = name;
			for (int i = 0; i < pages.size(); i++) {
				// Matching is by name only; a match just scrolls there, with animation.
				if (pages.get(i).name.equals(name)) {
					mForecastViewPage.setCurrentItem(i, true);
					return;
				}
			}
			// The new page is appended with from "" and id 0.
			pages.add(newPage(name, lonlat, "", 0, WorldWeatherForeCastProDAO.getBookmarkData()));
			// Notified so getCount sees the new size before setCurrentItem moves to the last page.
			mForecastViewPage.getAdapter().notifyDataSetChanged();
			mForecastViewPage.setCurrentItem(pages.size() - 1, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Back online: every page loads its weather again. */
	public void CheckInternet() {
		try {
			// No pages means no place was ever shown, so the location is looked up again.
			if (pages.isEmpty()) {
				checkLocationIsOn();
				return;
			}
			for (Fragment f : getSupportFragmentManager().getFragments()) {
				if (f instanceof WeatherFragment) {
					int position = f.getArguments().getInt("position", -1);
					// Fragments whose position lies outside the current pages are skipped.
					if (position >= 0 && position < pages.size()) {
						Page page = pages.get(position);
						((WeatherFragment) f).getWeather(page.lat, page.lon, page.name, page.isUSA, page.isBookmarked, this);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private void showProgress() {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.loading));
		}
		// The dialog is never shown twice, and never over a finishing activity.
		if (!pd.isShowing() && !isFinishing()) {
			pd.show();
		}
	}

	public void stopProgress() {
		try {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openPanel(int type) {
		panelType = type;
		// The search row appears only in the search panel.
		llSearchRow.setVisibility(type == PANEL_SEARCH ? View.VISIBLE : View.GONE);
		if (type == PANEL_SEARCH) {
			txtPanelTitle.setText(R.string.menu_search);
			// The search panel shows the last results again without a new query.
			listAdapter.setSearch(arrayPlaces);
		} else if (type == PANEL_HISTORY) {
			txtPanelTitle.setText(R.string.menu_history);
			// The lists are reread from the DAO on every opening and cleared in place rather than
			// replaced.
			arrayHistory.clear();
			for (HashMap<String, String> row : WorldWeatherForeCastProDAO.getHistoryData()) {
				arrayHistory.add(fromRow(new History(), row));
			}
			listAdapter.setHistory(arrayHistory);
		} else {
			txtPanelTitle.setText(R.string.menu_bookmarks);
			arrayBookmark.clear();
			for (HashMap<String, String> row : WorldWeatherForeCastProDAO.getBookmarkData()) {
				arrayBookmark.add(fromRow(new Bookmark(), row));
			}
			listAdapter.setBookmark(arrayBookmark);
		}
		// The list follows the adapter's new type.
		listAdapter.notifyDataSetChanged();
		llPanel.setVisibility(View.VISIBLE);
	}

	/** Fills a list entry from a DAO row (_id, KEY_LOCATION_NAME, KEY_LONLAT = "lat,lon"). */
	private static <T extends History> T fromRow(T entry, HashMap<String, String> row) {
		// KEY_LONLAT is split on its comma into latitude and longitude.
		entry.setHistoryID(Integer.parseInt(row.get("_id")));
		entry.setLocationName(row.get("KEY_LOCATION_NAME"));
		entry.setLatitude(row.get("KEY_LONLAT").split(",")[0]);
		entry.setLongitude(row.get("KEY_LONLAT").split(",")[1]);
		return entry;
	}

	private void closePanel() {
		llPanel.setVisibility(View.GONE);
	}

	private void searchPlace() {
		String text = edtSearch.getText().toString().trim();
		// Empty text and being offline each only show a toast; otherwise the search runs in the
		// background.
		if (text.length() == 0) {
			toast(getString(R.string.msg_enter_place));
		} else if (!NetworkUtil.isOnline(this)) {
			toast(getString(R.string.internet_not_available));
		} else {
			new searchPlaceAsync(text).execute();
		}
	}

	private class searchPlaceAsync extends AsyncTask<Void, Void, ArrayList<ResultData.Place>> {
		private String text;

		searchPlaceAsync(String text) {
			this.text = text;
		}

		@Override
		protected ArrayList<ResultData.Place> doInBackground(Void... params) {
			try {
				// The query is URL-encoded as UTF-8; a null reply from RestClient.execute gives a
				// null result.
				String reply = RestClient.execute("https://nominatim.openstreetmap.org/search?format=json&q="
						+ URLEncoder.encode(text, "UTF-8"));
				return reply == null ? null : JSONParser.getSearchPlaces(reply);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<ResultData.Place> places) {
			try {
				// No results or a failure toast the query and empty the list, rather than keeping
				// the old results.
				if (places == null || places.isEmpty()) {
					toast(getString(R.string.msg_no_place, text));
					places = new ArrayList<ResultData.Place>();
				}
				arrayPlaces = places;
				// When another panel is on show, the results are only stored, and openPanel shows
				// them on the next search.
				if (panelType == PANEL_SEARCH) {
					listAdapter.setSearch(arrayPlaces);
					listAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** A row of the panel's list was tapped: show that place. */
	private void openListItem(int position) {
		if (panelType == PANEL_SEARCH) {
			ResultData.Place place = arrayPlaces.get(position);
			searchLocationName = place.getDisplay_name();
			// A search pick is stored in history, so the rebuild finds it as a FROM_HISTORY page
			// under its display name.
			WorldWeatherForeCastProDAO.addHistoryData(searchLocationName, place.getLat() + "," + place.getLon());
			isHistory = isFromSearch = true;
			isFromHistory = isFromBookmark = false;
		} else if (panelType == PANEL_HISTORY) {
			searchLocationName = arrayHistory.get(position).getLocationName();
			isHistory = isFromHistory = true;
			isFromSearch = isFromBookmark = false;
		} else {
			searchLocationName = arrayBookmark.get(position).getLocationName();
			isBookmark = isFromBookmark = true;
			isFromSearch = isFromHistory = false;
		}
		// The pages are rebuilt before the panel closes, opening on searchLocationName.
		setWeatherForecastPageAdapter();
		closePanel();
	}

	public void removeHistory(int position) {
		// The adapter shares arrayHistory, so its row goes too; this method sends no notify.
		WorldWeatherForeCastProDAO.removeFromHistory(String.valueOf(arrayHistory.get(position).getHistoryID()));
		arrayHistory.remove(position);
	}

	public void removeBookmark(int position) {
		Bookmark bookmark = arrayBookmark.get(position);
		// The bookmark is removed by name plus a "lat,lon" rebuilt from the entry.
		WorldWeatherForeCastProDAO.removeFromBookmark(bookmark.getLocationName(),
				bookmark.getLatitude() + "," + bookmark.getLongitude());
		arrayBookmark.remove(position);
	}

	/** Bookmarks the page on show, or removes its bookmark when it has one. */
	private void toggleBookmark() {
		Page page = pageOnShow();
		if (page == null) {
			toast(getString(R.string.msg_no_page));
			return;
		}
		WeatherFragment fragment = fragmentAt(mForecastViewPage.getCurrentItem());
		// The fragment's locationName is preferred when it has one, else the page's name.
		String name = fragment != null && fragment.locationName != null ? fragment.locationName : page.name;
		// The DAO is read fresh, so the toggle follows the stored state and not page.isBookmarked.
		if (isBookmarked(WorldWeatherForeCastProDAO.getBookmarkData(), name, page.latLon()) == 1) {
			WorldWeatherForeCastProDAO.removeFromBookmarkscreen(name);
			page.isBookmarked = 0;
			toast(getString(R.string.msg_bookmark_removed));
		} else {
			WorldWeatherForeCastProDAO.addBookmarkData(name, page.latLon());
			page.isBookmarked = 1;
			toast(getString(R.string.msg_bookmark_added));
		}
		if (fragment != null) {
			// The fragment on show is told too, when the pager holds one.
			fragment.setIsBookmarked(page.isBookmarked);
		}
	}

	private void switchUnits() {
		// Saving "Feh" also sets Contants.isCelsius.
		SharedPreferenceUtil.save("Feh", "Cel".equalsIgnoreCase(SharedPreferenceUtil.getString("Feh", "")) ? "Feh" : "Cel");
		// Contants.isCelsius is already updated here, so the title names the unit the next tap
		// switches to.
		setItemTitle(itemUnits, getString(Contants.isCelsius ? R.string.menu_fahrenheit : R.string.menu_celsius));
		// Every live WeatherFragment redraws its data and temperatures in the new unit.
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			if (f instanceof WeatherFragment) {
				((WeatherFragment) f).updateUIData();
				((WeatherFragment) f).updateTemp();
			}
		}
	}

	/** ResideMenuItem has no title setter: its title is the text of its TextView. */
	private static void setItemTitle(ViewGroup item, String title) {
		// Every TextView child gets the title.
		for (int i = 0; i < item.getChildCount(); i++) {
			if (item.getChildAt(i) instanceof TextView) {
				((TextView) item.getChildAt(i)).setText(title);
			}
		}
	}

	private void showInfo(String item) {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.info_container);
		// An info page already on show just changes its content.
		if (f instanceof WebViewFragment) {
			((WebViewFragment) f).changeInfo(item);
		} else {
			WebViewFragment webViewFragment = new WebViewFragment();
			Bundle b = new Bundle();
			b.putString("item", item);
			webViewFragment.setArguments(b);
			// commitNow makes the fragment findable at once, which closeInfo relies on.
			getSupportFragmentManager().beginTransaction().add(R.id.info_container, webViewFragment).commitNow();
		}
		flInfo.setVisibility(View.VISIBLE);
	}

	/** Closes the info page; false when none was on show. */
	private boolean closeInfo() {
		// The container is hidden whether or not a fragment is found.
		flInfo.setVisibility(View.GONE);
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.info_container);
		if (f == null) {
			return false;
		}
		getSupportFragmentManager().beginTransaction().remove(f).commitNow();
		return true;
	}

	/**
	 * Setters for the page flags, read by the next setWeatherForecastPageAdapter.
	 */
	public void setIsCurrent(boolean isCurrent) { this.isCurrent = isCurrent; }
	public void setIsBookmark(boolean isBookmark) { this.isBookmark = isBookmark; }
	public void setIsHistory(boolean isHistory) { this.isHistory = isHistory; }
	public void setIsFromSearch(boolean isFromSearch) { this.isFromSearch = isFromSearch; }
	public void setIsFromHistory(boolean isFromHistory) { this.isFromHistory = isFromHistory; }
	public void setIsFromBookmark(boolean isFromBookmark) { this.isFromBookmark = isFromBookmark; }
}

/*
 * Shows a map screen in one of two modes chosen by the intent. With a "lat" extra, it centres on
 * the given point, lays weather tiles from the layer picked in a popup over the map, and looks up
 * a nearby webcam preview in the background. Without it, it downloads the current storm as JSON
 * and draws forecast and current pins with a custom info window. The field `from` is set before
 * setView runs, and setView reads it. The map arrives through onMapReady, and the storm reply may
 * come before or after it, so both paths can place the pins.
 */
package com.cyvator.WeatherForecastPro.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.cyvator.WeatherForecastPro.R;
import com.cyvator.WeatherForecastPro.model.Hurricane;
import com.cyvator.WeatherForecastPro.util.CrashReportHandler;
import com.cyvator.WeatherForecastPro.util.ImageLoader;
import com.cyvator.WeatherForecastPro.util.NetworkUtil;
import com.cyvator.WeatherForecastPro.util.ParsedDataSet;
import com.cyvator.WeatherForecastPro.util.Utils;
import com.cyvator.WeatherForecastPro.util.XmlContentHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Acts as the single click listener for every button, tab and layer entry, and as the map-ready
 * callback for each getMapAsync request made by loadRadar.
 */
public class RadarActivity extends Activity implements View.OnClickListener, OnMapReadyCallback{
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private ImageView img5;
	private ImageView img6;
	private TextView txtRadarType1;
	private TextView txtRadarType2;
	private TextView txtRadarType3;
	private TextView txtRadarType4;
	private TextView txtRadarType5;
	private TextView txtRadarType6;
	private RelativeLayout relMainBg;
	private ImageView img;

	private ImageButton btn_back;
	private Button btn_radar;
	private Button btn_webcam;
	private TextView txt_title;
	private TextView txt_no_image;
	private LinearLayout ll_radar;

	private ImageButton btn_settings;
	private LinearLayout popup;
	private LinearLayout ll_close;
	private Animation animShow;
	private Animation animHide;
	/**
	 * True while the radar tab is active and false on the webcam tab; changeTabColor reads it to
	 * decide which tab is highlighted.
	 */
	private boolean isRadar = true;
	private Handler handler = new Handler();
	private GoogleMap googleMap;
	private MapFragment mapFragment;
	private LatLngBounds.Builder latLngBuilder;
	/**
	 * lat and lng stay null unless both extras are present and neither is the text "null"; when
	 * null they are still concatenated into the asset paths and the webcam query as the text
	 * "null".
	 */
	private String lat = null;
	private String lng = null;
	private String locationName;
	private Marker marker;
	/**
	 * Maps each storm marker to its Hurricane.Data (current position) or Hurricane.Forecast
	 * (forecast point), so the info window adapter can find the model behind a tapped pin.
	 */
	private HashMap<Marker, Object> markerModels = new  HashMap<Marker, Object>();
	private TileProvider tileProvider;
	/**
	 * The weather overlay currently on the map; onMapReady removes it and builds a new one on each
	 * callback.
	 */
	private TileOverlay tileOverlay = null;
	/**
	 * Layer key read by the tile provider each time it builds a tile URL; onClick sets it to one
	 * of six keys before asking for the map again.
	 */
	private String selected = "precipitation";
	/**
	 * Preview image address filled in by parseXmlAsync on a background thread and read on the UI
	 * thread; an empty value means no webcam was found.
	 */
	String imageUrl = "";
	/**
	 * Set by hurricaneServiceAsync from the JSON reply; it stays null until the reply is parsed,
	 * or if the request fails.
	 */
	private Hurricane hurricane;
	/**
	 * Either "radar" or "hurricane"; it decides whether the layer tabs show, which info window is
	 * used and whether storm pins are drawn.
	 */
	private String from = "radar";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try{
			setContentView(R.layout.activity_radar);
			relMainBg=(RelativeLayout)findViewById(R.id.relMainBg);
			relMainBg.setBackgroundDrawable(Utils.getAppBackground(this));
			locationName = getIntent().getStringExtra("location");

			// The mode depends only on whether the "lat" key is present, not on its value: a "lat"
			// extra of "null" still gives radar mode, but lat stays null, so the map is not
			// centred and no overlay is added.
			if(getIntent().hasExtra("lat")) {
				if(getIntent().getExtras().getString("lat") == null || getIntent().getExtras().getString("lng") == null
						|| getIntent().getExtras().getString("lat").equals("null")
						|| getIntent().getExtras().getString("lng").equals("null")){

				}else{
					lat = getIntent().getStringExtra("lat");
					lng = getIntent().getStringExtra("lng");
				}
				from = "radar";
			}else{
				from = "hurricane";
				if(NetworkUtil.isOnline(this)) {
					// The storm request starts before setView, but onPostExecute runs on the main
					// thread only after onCreate returns, so the views it touches are bound by
					// then.
					new hurricaneServiceAsync().execute();
				}else{
					Toast.makeText(RadarActivity.this, getString(R.string.internet_not_available), Toast.LENGTH_LONG).show();
				}
			}
			// Must come after `from` is set, because setView shows or hides the radar tabs based
			// on it and also makes the first map request.
			setView();
			setCrashLogHandler();

			if(getIntent().hasExtra("lat")) {
				// The webcam lookup runs only in radar mode, where lat and lng may have been set.
				new parseXmlAsync().execute();
			}

		}catch(Exception e){
			// Any failure during setup is only logged, so the screen may stay partly built.
			e.printStackTrace();
		}

	}

	/**
	 * Builds the whole info window for hurricane pins. Every marker shown through it must have an
	 * entry in markerModels, since anything that is not a Data is cast to Forecast.
	 */
	public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		public MarkerInfoWindowAdapter() { }

		/**
		 * Builds a full replacement window from a fresh inflation on each call; because this never
		 * returns null, getInfoContents below is not used.
		 */
		@Override
		public View getInfoWindow(Marker marker) {
			View v  = getLayoutInflater().inflate(R.layout.infowindow_layout, null);

			TextView txtTitle = (TextView) v.findViewById(R.id.textView1);
			TextView txtName = (TextView) v.findViewById(R.id.textView2);
			TextView txtCat = (TextView) v.findViewById(R.id.textView3);
			TextView txtWindSpeed = (TextView) v.findViewById(R.id.textView4);
			TextView txtWindGust = (TextView) v.findViewById(R.id.textView5);
			TextView txtMovement = (TextView) v.findViewById(R.id.textView6);
			TextView txtTime = (TextView) v.findViewById(R.id.textView7);
			LinearLayout ll_name = (LinearLayout) v.findViewById(R.id.ll_name);
			LinearLayout ll_cat = (LinearLayout) v.findViewById(R.id.ll_cat);
			LinearLayout ll_move = (LinearLayout) v.findViewById(R.id.ll_move);


			// The current-position marker maps to a Data object and fills every row, including
			// category and time from its current entry.
			if(markerModels.get(marker) instanceof Hurricane.Data){
				Hurricane.Data data = (Hurricane.Data) markerModels.get(marker);
				Log.e("getinfo", data.getStormName());
				txtTitle.setText("Current");
				txtName.setText(data.getStormName());
				txtCat.setText(data.getCurrent().getCategory());
				txtWindSpeed.setText(data.getWindSpeed());
				txtWindGust.setText(data.getWindGust());
				txtMovement.setText(data.getMovement());
				txtTime.setText(data.getCurrent().getTime());
			}else {
				// Forecast points fill only the wind and time rows, and the name, category and
				// movement rows are hidden.
				Hurricane.Forecast forecast = (Hurricane.Forecast) markerModels.get(marker);
				Log.e("getinfo", forecast.getForecastHour());
				txtTitle.setText("Forecast");
				txtWindSpeed.setText(forecast.getWindSpeed());
				txtWindGust.setText(forecast.getWindGust());
				txtTime.setText(forecast.getTime());
				ll_name.setVisibility(View.GONE);
				ll_cat.setVisibility(View.GONE);
				ll_move.setVisibility(View.GONE);
			}


			return v;

		}

		@Override
		public View getInfoContents(Marker marker) {
			// Returns null because getInfoWindow already supplies the whole window.
			return null;
		}
	}

	/**
	 * Draws pins from the first storm in the reply only; callers check for success "1" and a
	 * non-empty data array before calling, so data[0] exists. Coordinates are parsed with
	 * Double.parseDouble, so a non-numeric value throws and stops the remaining pins inside the
	 * catch below. If googleMap is still null when the storm reply arrives, the call fails here
	 * and onMapReady places the pins once the map is ready.
	 */
	public void setMapPins(){
		try{
			// The map callback and the storm reply may both get here: the pins are placed afresh.
			googleMap.clear();
			// The layer menu and radar tabs do not apply to the storm map, so they are hidden once
			// pins are drawn.
			findViewById(R.id.btn_settings).setVisibility(View.INVISIBLE);
			ll_radar.setVisibility(View.GONE);
			// A fresh builder makes the bounds cover only the pins from this call.
			latLngBuilder = new LatLngBounds.Builder();

			BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.huricane);

			for(int i=0; i<hurricane.getData()[0].getForecast().length; i++ ) {
				// Null forecast slots are skipped rather than drawn.
				if(hurricane.getData()[0].getForecast()[i] != null) {
					Hurricane.Forecast forecast = hurricane.getData()[0].getForecast()[i];

					LatLng latLong = new LatLng(Double.parseDouble(forecast.getLat()),
							Double.parseDouble(forecast.getLon()));
					Log.e("latlng", latLong.toString());
					Marker marker = googleMap.addMarker(new MarkerOptions()
							.position(latLong)
							.title(forecast.getWindGust())
							.icon(icon));
					markerModels.put(marker, forecast);
					latLngBuilder.include(marker.getPosition());
				}
			}

			// A second icon marks the current position, so it can be told apart from the forecast
			// points.
			icon = BitmapDescriptorFactory.fromResource(R.drawable.huricane1);

			// The camera moves only when a current position exists; the builder then holds at
			// least that point, so build() has something to bound.
			if(hurricane.getData()[0].getCurrent().getLat() != null && hurricane.getData()[0].getCurrent().getLon() != null) {
				LatLng latLong = new LatLng(Double.parseDouble(hurricane.getData()[0].getCurrent().getLat()),
						Double.parseDouble(hurricane.getData()[0].getCurrent().getLon()));
				Log.e("latlng", latLong.toString());
				Marker marker = googleMap.addMarker(new MarkerOptions()
						.position(latLong)
						.title(hurricane.getData()[0].getStormName())
						.icon(icon));
				latLngBuilder.include(marker.getPosition());
				LatLngBounds bounds = latLngBuilder.build();
				// Frames every included pin with a padding of 100 pixels around the bounds.
				googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
				markerModels.put(marker, hurricane.getData()[0]);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Binds views, fonts, animations and click listeners, then makes the first map request; if any
	 * lookup here throws, the rest of the setup is skipped.
	 */
	private void setView(){
		try{
			Typeface font_light = Typeface.createFromAsset(getAssets(),"font/HelveticaLTStd-Light.otf");
			popup = (LinearLayout) findViewById(R.id.popup_window);
			ll_close = (LinearLayout) findViewById(R.id.ll_close);
			btn_back = (ImageButton)findViewById(R.id.btn_back);
			btn_settings = (ImageButton)findViewById(R.id.btn_settings);
			ll_radar = (LinearLayout)findViewById(R.id.ll_radar);
			// The radar and webcam tabs show only in radar mode.
			if(from.equals("radar")) {
				ll_radar.setVisibility(View.VISIBLE);
			}else{
				ll_radar.setVisibility(View.GONE);
			}
			btn_radar = (Button)findViewById(R.id.btn_radar);
			btn_webcam = (Button)findViewById(R.id.btn_webcam);
			mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

			img1 = (ImageView)findViewById(R.id.radar1);
			img2 = (ImageView)findViewById(R.id.radar2);
			img3 = (ImageView)findViewById(R.id.radar3);
			img4 = (ImageView)findViewById(R.id.radar4);	
			img5 = (ImageView)findViewById(R.id.radar5);
			img6 = (ImageView)findViewById(R.id.radar6);

			txtRadarType1 = (TextView)findViewById(R.id.txtRadar1);
			txtRadarType2 = (TextView)findViewById(R.id.txtRadar2);
			txtRadarType3 = (TextView)findViewById(R.id.txtRadar3);
			txtRadarType4 = (TextView)findViewById(R.id.txtRadar4);	
			txtRadarType5 = (TextView)findViewById(R.id.txtRadar5);
			txtRadarType6 = (TextView)findViewById(R.id.txtRadar6);

			txtRadarType1.setOnClickListener(this);
			txtRadarType2.setOnClickListener(this);
			txtRadarType3.setOnClickListener(this);
			txtRadarType4.setOnClickListener(this);	
			txtRadarType5.setOnClickListener(this);
			txtRadarType6.setOnClickListener(this);

			img1.setOnClickListener(this);
			img2.setOnClickListener(this);
			img3.setOnClickListener(this);
			img4.setOnClickListener(this);	
			img5.setOnClickListener(this);
			img6.setOnClickListener(this);

			ll_close.setOnClickListener(this);
			btn_radar.setTypeface(font_light);
			btn_webcam.setTypeface(font_light);

			btn_back.setOnClickListener(this);
			btn_settings.setOnClickListener(this);
			btn_radar.setOnClickListener(this);
			btn_webcam.setOnClickListener(this);

			txt_title = (TextView)findViewById(R.id.txt_title);
			txt_title.setTypeface(font_light);
			txt_title.setText(locationName);
			img = (ImageView) findViewById(R.id.img);
			txt_no_image = (TextView)findViewById(R.id.txt_no_image);

			animShow = AnimationUtils.loadAnimation(this, R.anim.popup_show);
			animHide = AnimationUtils.loadAnimation(this, R.anim.popup_hide);

			// The first request uses the precipitation page, matching the starting value of
			// `selected`; img1 marks that entry as chosen in the popup.
			loadRadar("file:///android_asset/index_precipitation.html?lat=" + lat + "&lon=" + lng);
			img1.setVisibility(View.VISIBLE);

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in,R.anim.fade_out );
	}

	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.fade_in,R.anim.fade_out );
				break;
			case R.id.btn_settings:
				popup.setVisibility(View.VISIBLE);
				popup.startAnimation(animShow);
				break;
			case R.id.btn_radar:
				isRadar = true;
				changeTabColor();
				break;
			case R.id.btn_webcam:
				isRadar = false;
				changeTabColor();
				// The hide animation plays only if the popup is open, so a closed popup is not
				// animated.
				if(popup.getVisibility() == View.VISIBLE)
				{
					popup.setVisibility(View.GONE);
					popup.startAnimation(animHide);
				}
				break;
			case R.id.ll_close:
				popup.setVisibility(View.GONE);
				popup.startAnimation(animHide);
				break;
			case R.id.txtRadar1:
				img1.setVisibility(View.VISIBLE);
				img2.setVisibility(View.GONE);
				img3.setVisibility(View.GONE);
				img4.setVisibility(View.GONE);
				img5.setVisibility(View.GONE);
				img6.setVisibility(View.GONE);
				// The key is set before loadRadar, so the overlay built in the next onMapReady
				// fetches tiles for the new layer.
				selected = "precipitation";
				loadRadar("file:///android_asset/index_precipitation.html?lat=" + lat + "&lon=" + lng);
				popup.setVisibility(View.GONE);
	    		popup.startAnimation(animHide);
				break;
			case R.id.txtRadar2:
				img2.setVisibility(View.VISIBLE);
				img1.setVisibility(View.GONE);
				img3.setVisibility(View.GONE);
				img4.setVisibility(View.GONE);
				img5.setVisibility(View.GONE);
				img6.setVisibility(View.GONE);
				selected = "clouds";
				loadRadar("file:///android_asset/index_clouds.html?lat=" + lat + "&lon=" + lng);
				popup.setVisibility(View.GONE);
				popup.startAnimation(animHide);
				break;
			case R.id.txtRadar4:
				img4.setVisibility(View.VISIBLE);
				img2.setVisibility(View.GONE);
				img3.setVisibility(View.GONE);
				img1.setVisibility(View.GONE);
				img5.setVisibility(View.GONE);
				img6.setVisibility(View.GONE);
				selected = "pressure_cntr";
				loadRadar("file:///android_asset/index_pressure.html?lat=" + lat + "&lon=" + lng);
				popup.setVisibility(View.GONE);
				popup.startAnimation(animHide);
				break;
			case R.id.txtRadar5:
				img4.setVisibility(View.GONE);
				img2.setVisibility(View.GONE);
				img3.setVisibility(View.GONE);
				img1.setVisibility(View.GONE);
				img5.setVisibility(View.VISIBLE);
				img6.setVisibility(View.GONE);
				selected = "wind";
				loadRadar("file:///android_asset/index_wind_speed.html?lat=" + lat + "&lon=" + lng);
				popup.setVisibility(View.GONE);
				popup.startAnimation(animHide);
				break;
			case R.id.txtRadar3:
				img3.setVisibility(View.VISIBLE);
				img2.setVisibility(View.GONE);
				img1.setVisibility(View.GONE);
				img4.setVisibility(View.GONE);
				img5.setVisibility(View.GONE);
				img6.setVisibility(View.GONE);
				selected = "temp";
				loadRadar("file:///android_asset/index_temp.html?lat=" + lat + "&lon=" + lng);
				popup.setVisibility(View.GONE);
				popup.startAnimation(animHide);
				break;
			case R.id.txtRadar6:
				img4.setVisibility(View.GONE);
				img2.setVisibility(View.GONE);
				img3.setVisibility(View.GONE);
				img1.setVisibility(View.GONE);
				img5.setVisibility(View.GONE);
				img6.setVisibility(View.VISIBLE);
				selected = "snow";
				loadRadar("file:///android_asset/index_snow.html?lat=" + lat + "&lon=" + lng);
				popup.setVisibility(View.GONE);
				popup.startAnimation(animHide);
				break;

			default:
				break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Swaps the highlight between the two tabs. On the webcam tab it shows the preview image, or
	 * the no-image text while imageUrl is still empty, which includes the time before
	 * parseXmlAsync has finished.
	 */
	private void changeTabColor(){
		try{
			if(isRadar){
				btn_radar.setTextColor(getResources().getColor(R.color.black));
				btn_webcam.setTextColor(getResources().getColor(R.color.white));
				btn_radar.setBackgroundColor(getResources().getColor(R.color.gray));
				btn_webcam.setBackgroundColor(getResources().getColor(R.color.transparent));
				findViewById(R.id.ll_radar1).setVisibility(View.GONE);
				img.setVisibility(View.GONE);
				txt_no_image.setVisibility(View.GONE);

			}else{
				btn_radar.setTextColor(getResources().getColor(R.color.white));
				btn_webcam.setTextColor(getResources().getColor(R.color.black));
				btn_radar.setBackgroundColor(getResources().getColor(R.color.transparent));
				btn_webcam.setBackgroundColor(getResources().getColor(R.color.gray));
				findViewById(R.id.ll_radar1).setVisibility(View.VISIBLE);
				img.setVisibility(View.VISIBLE);

				ImageLoader imageLoader = new ImageLoader(this);
				if(imageUrl != null && imageUrl.length()>0) {
					imageLoader.DisplayImage(imageUrl, img);
					txt_no_image.setVisibility(View.GONE);
				}else {
					txt_no_image.setVisibility(View.VISIBLE);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only triggers onMapReady, where all map work is done; when offline it shows a toast and
	 * leaves the current map as it is.
	 */
	private void loadRadar(final String assets_file_path) {
		try{
			if(NetworkUtil.isOnline(this)) {
				mapFragment.getMapAsync(this);
			}else{
				Toast.makeText(RadarActivity.this, getString(R.string.internet_not_available), Toast.LENGTH_LONG).show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		try{
			Log.e("", " get here on map ready"+lat+" "+lng);
			if(googleMap != null)
				googleMap.clear();

			googleMap = map;
			// The adapter knows only the storm's pins; the storm may have arrived before the map.
			if (from.equals("hurricane")) {
				googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
				if (hurricane != null && hurricane.getSuccess().equalsIgnoreCase("1") && hurricane.getData().length > 0)
					setMapPins();
			}

			if(getIntent().hasExtra("lat")) {
				// Repeats the validity check from onCreate, so the radar setup below runs only for
				// real coordinates.
				if(getIntent().getExtras().getString("lat") == null || getIntent().getExtras().getString("lng") == null
						|| getIntent().getExtras().getString("lat").equals("null")
						|| getIntent().getExtras().getString("lng").equals("null")){

				}else{
					if(lat != null && lng != null)
					{
						LatLng current 	= new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
						googleMap.setMyLocationEnabled(false);
						googleMap.getUiSettings().setMapToolbarEnabled(false);
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(current, 6));
						googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						if(marker != null)
							marker.remove();
						marker = googleMap.addMarker(new MarkerOptions().position(current));
						marker.showInfoWindow();

						if(tileProvider != null) {
							tileProvider = null;
						}

						if(tileOverlay != null) {
							tileOverlay.clearTileCache();
							tileOverlay.remove();
							tileOverlay = null;
						}

						// tileOverlay is always null at this point, so a new provider and overlay
						// are built on every callback.
						if(tileOverlay == null) {
							// Builds 256-pixel tiles from the base address in resources, the layer
							// key and the zoom, x and y values. For example, with `selected` set
							// to "wind", zoom 6, x 33 and y 21, it requests the base address
							// followed by "wind/6/33/21.png". `selected` only ever holds one of
							// the six keys tested here, so s is never left empty.
							tileProvider = new UrlTileProvider(256, 256) {
								@Override
								public  URL getTileUrl(int x, int y, int zoom) {
									String s = "";
									if(selected.equalsIgnoreCase("precipitation")){
										s = String.format(getString(R.string.map_url)+"precipitation/%d/%d/%d.png", zoom, x, y);
									}else if(selected.equalsIgnoreCase("wind")){
										s = String.format(getString(R.string.map_url)+"wind/%d/%d/%d.png", zoom, x, y);
									}else if(selected.equalsIgnoreCase("temp")){
										s = String.format(getString(R.string.map_url)+"temp/%d/%d/%d.png", zoom, x, y);
									}else if(selected.equalsIgnoreCase("clouds")){
										s = String.format(getString(R.string.map_url)+"clouds/%d/%d/%d.png", zoom, x, y);
									}else if(selected.equalsIgnoreCase("pressure_cntr")){
										s = String.format(getString(R.string.map_url)+"pressure_cntr/%d/%d/%d.png", zoom, x, y);
									}else if(selected.equalsIgnoreCase("snow")){
										s = String.format(getString(R.string.map_url)+"snow/%d/%d/%d.png", zoom, x, y);
									}
									Log.e("", "s >> " + s);
									URL url = null;
									try {
										url = new URL(s);
									} catch (MalformedURLException e) {
										// getTileUrl cannot throw a checked exception, so a
										// malformed address is rethrown as an unchecked
										// AssertionError.
										throw new AssertionError(e);
									}
									return url;
								}
							};

							TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
							tileOverlayOptions.tileProvider(tileProvider);
							tileOverlay = googleMap.addTileOverlay(tileOverlayOptions);
						}
					}
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Logs each JavaScript alert message and confirms it, and returning true tells the WebView
	 * that no dialog needs to be shown.
	 */
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			Log.e("RADAR", message);
			result.confirm();
			return true;
		}
	}

	/**
	 * Asks the webcam service for cameras near lat and lng, parses the XML with a SAX handler into
	 * a list of ParsedDataSet entries, and keeps the name of the first entry whose parent tag is
	 * preview_url as the preview address.
	 */
	private class parseXmlAsync extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... strings) {
			InputStream stream = null;
			try {

				String url = "http://api.webcams.travel/rest?method=wct.webcams.list_nearby&devid=YOUR_WEBCAMS_DEVID"+"&lat="+lat+"&lng="+lng;
				Log.e("", "<<url>>"+url);
				URL sourceUrl = new URL(url);
				// The blocking network read runs here on the background thread, never on the UI
				// thread.
				stream = sourceUrl.openStream();
				InputSource inputSource = new InputSource(stream);

				SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

				SAXParser saxParser = saxParserFactory.newSAXParser();

				XMLReader xmlReader = saxParser.getXMLReader();
				// remote XML must not pull in external entities
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

				XmlContentHandler xmlContentHandler = new XmlContentHandler();

				xmlReader.setContentHandler(xmlContentHandler);
				xmlReader.parse(inputSource);


				List<ParsedDataSet> parsedDataSet = xmlContentHandler.getParsedData();
				Iterator<ParsedDataSet> i = parsedDataSet.iterator();

				// Stops at the first match; if no entry has that parent tag, imageUrl stays empty
				// and the no-image text is shown.
				while (i.hasNext())
				{
					ParsedDataSet dataItem = i.next();
					String parentTag = dataItem.getParentTag();
					Log.e("", "parentTag: "+parentTag);
					if(parentTag.equals("preview_url")){
						Log.e("", "preview_url "+dataItem.getName());
						imageUrl = dataItem.getName();
						break;
					}
				}

				// Once the lookup is over, the webcam tab shows the preview or the no-image text.
				handler.post(new Runnable() {
					@Override
					public void run() {
						ImageLoader imageLoader = new ImageLoader(RadarActivity.this);
						if(imageUrl != null && imageUrl.length()>0) {
							imageLoader.DisplayImage(imageUrl, img);
							txt_no_image.setVisibility(View.GONE);
						}else {
							txt_no_image.setVisibility(View.VISIBLE);
						}
					}
				});

			}catch (NullPointerException e){
				e.printStackTrace();
			}catch (Exception e){
				e.printStackTrace();
			}finally {
				// The stream is closed whether parsing succeeded or failed.
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// No result is passed on, and onPostExecute does nothing with it; the UI update is
			// posted above.
			return null;

		}

		@Override
		protected void onPostExecute(String result) {


		}


	}

	/**
	 * Attaches the crash reporter from a separate thread and gives it the application context
	 * rather than the activity.
	 */
	public void setCrashLogHandler() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CrashReportHandler.attach(RadarActivity.this.getApplicationContext());
			}
		}).start();
	}

	/**
	 * Shows a loading dialog, fetches the current storm JSON with OkHttp, maps it with Gson into
	 * Hurricane, then dismisses the dialog and draws the pins back on the main thread.
	 */
	private class hurricaneServiceAsync extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created in onPreExecute, which runs on the UI thread, so the dialog exists before
			// the background work starts.
			dialog = ProgressDialog.show(RadarActivity.this, "", getString(R.string.loading));
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				String requestURL = "http://api.example/service/user.php?action=getCurrHurr";

				OkHttpClient client = new OkHttpClient();
				try {
					Request request = new Request.Builder()
							.url(requestURL)
							.build();

					Response response = client.newCall(request).execute();

					String responseData = response.body().string();
					Gson gson = new Gson();
					// Written on the background thread and read by onPostExecute, which runs after
					// doInBackground returns.
					hurricane = gson.fromJson(responseData, Hurricane.class);

				} catch (IOException exception) {
					Log.e("in catch","yes");
					dialog.dismiss();
					exception.printStackTrace();
				}



			}catch(Exception e){
				e.printStackTrace();
			}

			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				dialog.dismiss();
				// These are the same three checks onMapReady makes, so setMapPins can index
				// data[0]; a null success field throws here and is caught below.
				if(hurricane != null && hurricane.getSuccess().equalsIgnoreCase("1") && hurricane.getData().length > 0){
					setMapPins();
				}

			}catch (Exception e){
				e.printStackTrace();
			}

		}
	}

}

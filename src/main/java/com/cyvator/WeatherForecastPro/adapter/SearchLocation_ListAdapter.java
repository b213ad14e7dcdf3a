/*
 * Shows one of three location lists, bookmarks, history or search results, in the same row layout,
 * with the mode fixed by whichever setter ran last. Each row shows a location name and, except in
 * search mode, a delete button. A click on it tells the hosting WeatherActivity to remove the
 * entry, sets its source flags, rebuilds its weather pager and then refreshes this list. The
 * adapter's context must be a WeatherActivity for the delete handler's casts to succeed.
 */
package com.cyvator.WeatherForecastPro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvator.WeatherForecastPro.R;
import com.cyvator.WeatherForecastPro.model.Bookmark;
import com.cyvator.WeatherForecastPro.model.History;
import com.cyvator.WeatherForecastPro.model.ResultData;
import com.cyvator.WeatherForecastPro.ui.WeatherActivity;

import java.util.ArrayList;

public class SearchLocation_ListAdapter extends BaseAdapter {
    public ViewHolder holder;
    private static int TYPE_BOOKMARK = 1;
    private static int TYPE_HISTORY = 2;
    private static int TYPE_SEARCH = 3;
    /**
     * 0 means no setter has run yet; getCount then returns 0, and getItem returns the position
     * itself.
     */
    private int type = 0;
    private Typeface font_light;
    private ArrayList<History> array_history;
    private ArrayList<Bookmark> array_bookmark;
    private ArrayList<ResultData.Place> array_places;
    private Context context;

    public SearchLocation_ListAdapter(Context context) {
        this.context = context;
        font_light = Typeface.createFromAsset(context.getAssets(), "font/HelveticaLTStd-Light.otf");
    }

    /**
     * Each setter stores its list and switches the mode; lists from earlier modes are kept but
     * ignored until their setter runs again.
     */
    public void setBookmark(ArrayList<Bookmark> array_bookmark) {
        this.array_bookmark = array_bookmark;
        type = TYPE_BOOKMARK;
    }

    public void setHistory(ArrayList<History> array_history) {
        this.array_history = array_history;
        type = TYPE_HISTORY;
    }

    public void setSearch(ArrayList<ResultData.Place> array_places) {
        this.array_places = array_places;
        type = TYPE_SEARCH;
    }

    @Override
    public int getCount() {
        // Nested ternaries pick the size of the active mode's list; if that list is null, this
        // throws.
        return type == TYPE_BOOKMARK ? array_bookmark.size() : (type == TYPE_HISTORY ? array_history.size()
                : (type == TYPE_SEARCH ? array_places.size() : type));
    }

    @Override
    public Object getItem(int position) {
        return type == TYPE_BOOKMARK ? array_bookmark.get(position) : (type == TYPE_HISTORY ? array_history.get(position)
                : (type == TYPE_SEARCH ? array_places.get(position) : position));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_searchresult, parent, false);

            holder.txt_location = (TextView) convertView.findViewById(R.id.txt_location);
            holder.btn_delete = (ImageButton) convertView.findViewById(R.id.imageView1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position tag is reset on each bind so it matches this row rather than the row the
        // recycled button last served.
        holder.btn_delete.setTag(position);
        holder.txt_location.setTypeface(font_light);
        // A recycled search row comes with delete hidden, so it is shown again here.
        holder.btn_delete.setVisibility(View.VISIBLE);
        holder.btn_delete.setEnabled(true);

        if (type == TYPE_BOOKMARK) {
            holder.txt_location.setText(array_bookmark.get(position).getLocationName());
        } else if (type == TYPE_SEARCH) {
            holder.txt_location.setText(array_places.get(position).getDisplay_name());
            // Search rows hide and disable delete; bookmark and history rows keep it.
            holder.btn_delete.setVisibility(View.GONE);
            holder.btn_delete.setEnabled(false);
        } else if (type == TYPE_HISTORY) {
            holder.txt_location.setText(array_history.get(position).getLocationName());
        }

        // A new listener is attached on each bind so the captured position matches this row; no
        // branch matches in search mode.
        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bookmark size is checked after the removal call: if the list is empty, the
                // activity is switched to history, otherwise it stays on bookmarks.
                if (type == TYPE_BOOKMARK) {
                    ((WeatherActivity) context).removeBookmark(position);
                    if (array_bookmark.size() == 0) {
                        ((WeatherActivity) context).setIsFromHistory(true);
                        ((WeatherActivity) context).setIsFromBookmark(false);
                        ((WeatherActivity) context).setIsHistory(true);
                        ((WeatherActivity) context).setIsFromSearch(false);
                    } else {
                        ((WeatherActivity) context).setIsFromBookmark(true);
                        ((WeatherActivity) context).setIsBookmark(true);
                        ((WeatherActivity) context).setIsFromHistory(false);
                        ((WeatherActivity) context).setIsFromSearch(false);
                    }

                    ((WeatherActivity) context).setWeatherForecastPageAdapter();

                } else if (type == TYPE_HISTORY) {
                    // Here the history size is checked before removeHistory runs, so with one
                    // entry left the size is 1 and the else branch sets the flags.
                    if (array_history.size() == 0) {
                        ((WeatherActivity) context).setIsCurrent(false);
                        ((WeatherActivity) context).setIsFromHistory(true);
                        ((WeatherActivity) context).setIsFromBookmark(false);
                        ((WeatherActivity) context).setIsFromSearch(false);
                        ((WeatherActivity) context).setIsHistory(true);
                        ((WeatherActivity) context).setIsBookmark(false);
                    } else {
                        ((WeatherActivity) context).setIsFromHistory(true);
                        ((WeatherActivity) context).setIsBookmark(false);
                        ((WeatherActivity) context).setIsHistory(false);
                        ((WeatherActivity) context).setIsFromBookmark(false);
                    }
                    ((WeatherActivity) context).removeHistory(position);
                    ((WeatherActivity) context).setWeatherForecastPageAdapter();
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Requires setSearch to have run, since array_places is null before then. The old list object
     * is emptied in place before the new one replaces it, so passing that same list leaves it
     * empty. The mode is not changed.
     */
    public void setList(ArrayList<ResultData.Place> array_search) {
        array_places.clear();
        array_places = array_search;
    }

    public class ViewHolder {
        TextView txt_location;
        ImageButton btn_delete;
    }

}

/*
 * Binds a list of string maps to an hourly list in which each row is either a date header or a
 * time entry, chosen by the map's "header" value. The constructor loads the light font and the day
 * names once. getView reuses the tagged ViewHolder and toggles which layout is visible. It fills
 * time rows with the time text, a temperature converted by getTemp and a small icon that
 * WeatherUtils picks from the "symbol" code.
 */
package com.cyvator.WeatherForecastPro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvator.WeatherForecastPro.R;
import com.cyvator.WeatherForecastPro.util.WeatherUtils;
import com.cyvator.WordlWeathrtForecast.storage.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Hourly_ListAdapter extends BaseAdapter {
    private Typeface font_light;
    private String[] days;
    private Context context;
    private ArrayList<HashMap<String, String>> hourlyData = new ArrayList<>();
    public ViewHolder holder;

    public Hourly_ListAdapter(Context context, ArrayList<HashMap<String, String>> array_hourly) {
        hourlyData = array_hourly;
        this.context = context;
        font_light = Typeface.createFromAsset(context.getAssets(),
                "font/HelveticaLTStd-Light.otf");
        days = context.getResources().getStringArray(R.array.forecast_days);
    }

    @Override
    public int getCount() {
        return hourlyData.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return no data, so row contents can only be read from the backing
        // list itself.
        return null;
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
            convertView = inflater.inflate(R.layout.item_hourly, parent, false);

            holder.txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
            holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
            holder.txt_temp = (TextView) convertView.findViewById(R.id.txt_temp);
            holder.img_condition = (ImageView) convertView.findViewById(R.id.img_condition);
            holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);

            holder.rl_header = (RelativeLayout) convertView.findViewById(R.id.rl_header);
            holder.rl_time = (RelativeLayout) convertView.findViewById(R.id.rl_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txt_time.setTypeface(font_light);
        holder.txt_temp.setTypeface(font_light);

        try {
            // The final position is always collapsed, with both header and time layouts gone, so
            // the last map's content is never shown; with three entries, position 2 renders empty.
            if ((hourlyData.size() - 1) == position) {
                holder.rl_header.setVisibility(View.GONE);
                holder.rl_time.setVisibility(View.GONE);
            } else {
                // A map without a "header" key throws here; the catch below logs it, and the
                // recycled row keeps its previous visibility and text.
                if (hourlyData.get(position).get("header").equalsIgnoreCase("1")) {
                    // Visibility is set in both branches because a recycled row carries the state
                    // of whatever it showed before.
                    holder.imageView1.setVisibility(View.VISIBLE);
                    holder.rl_header.setVisibility(View.VISIBLE);
                    holder.rl_time.setVisibility(View.GONE);

                    holder.txtHeader.setText(hourlyData.get(position).get("date"));
                } else {
                    holder.imageView1.setVisibility(View.GONE);
                    holder.rl_header.setVisibility(View.GONE);
                    holder.rl_time.setVisibility(View.VISIBLE);

                    holder.txt_time.setText(hourlyData.get(position).get("day"));
                    holder.txt_temp.setText(getTemp(hourlyData.get(position).get("temp")) + "˚");
                    holder.img_condition.setImageResource(WeatherUtils.getWeatherIconSmall(hourlyData.get(position).get("symbol")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Uses the same rule as the forecast list: "Cel" rounds, e.g. "-3.4" to "-3"; otherwise
     * -3.4*9/5+32 = 25.88 becomes "26". Parse failures return the input as given.
     */
    private String getTemp(String tempature) {
        int x;
        try {
            if (SharedPreferenceUtil.getString("Feh", "").equalsIgnoreCase("Cel")) {
                x = (int) Math.round(Double.parseDouble(tempature));
                tempature = String.valueOf(x);
            } else {
                float temp = Float.parseFloat(tempature);
                float i = (temp * 9 / 5) + 32;
                x = Math.round(i);
                tempature = String.valueOf(x);
            }
        } catch (Exception e) {

        }
        return tempature;
    }

    /**
     * Only replaces the reference; the last-position check in getView uses whichever list is
     * current.
     */
    public void setList(ArrayList<HashMap<String, String>> array_hourly) {
        hourlyData = array_hourly;
    }

    public class ViewHolder {
        TextView txtHeader;
        TextView txt_time;
        TextView txt_temp;
        ImageView img_condition;
        RelativeLayout rl_header;
        RelativeLayout rl_time;
        ImageView imageView1;
    }

}

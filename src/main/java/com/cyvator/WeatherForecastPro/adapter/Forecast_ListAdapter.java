/*
 * Binds a list of string maps to forecast rows that show a day name, minimum and maximum
 * temperatures with a degree sign, and a condition image whose drawable id is parsed from the
 * "icon" entry. getView reuses the ViewHolder kept in a recycled row's tag and applies the light
 * font. It passes each temperature through getTemp, which reads the "Feh" preference to decide
 * between rounding the value as is and converting it to Fahrenheit. setList only swaps the backing
 * list reference.
 */
package com.cyvator.WeatherForecastPro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvator.WeatherForecastPro.R;
import com.cyvator.WordlWeathrtForecast.storage.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Forecast_ListAdapter extends BaseAdapter {
    private Typeface font_light;
    private String[] days;
    private Context context;
    ArrayList<HashMap<String, String>> forcasteData = new ArrayList<>();
    public ViewHolder holder;

    public Forecast_ListAdapter(Context context, ArrayList<HashMap<String, String>> array_forecast) {
        forcasteData = array_forecast;
        this.context = context;
    }

    @Override
    public int getCount() {
        return forcasteData.size();
    }

    @Override
    public Object getItem(int position) {
        return forcasteData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is built on every call, but it is replaced by the tagged one when
        // convertView is recycled, so only newly inflated rows fill it.
        holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_forecast, parent, false);

            holder.txt_day = (TextView) convertView.findViewById(R.id.txt_day);
            holder.txt_max_temp = (TextView) convertView.findViewById(R.id.txt_max_temp);
            holder.txt_min_temp = (TextView) convertView.findViewById(R.id.txt_min_temp);
            holder.img_condition = (ImageView) convertView.findViewById(R.id.img_condition);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        days = context.getResources().getStringArray(R.array.forecast_days);
        font_light = Typeface.createFromAsset(context.getAssets(), "font/HelveticaLTStd-Light.otf");

        holder.txt_day.setTypeface(font_light);
        holder.txt_max_temp.setTypeface(font_light);
        holder.txt_min_temp.setTypeface(font_light);

        // Any failure here, such as a missing key or an "icon" value that is not an integer, is
        // printed, and the row keeps whatever the recycled view already showed for the fields not
        // yet set.
        try {
            holder.txt_day.setText(forcasteData.get(position).get("day"));
            holder.txt_min_temp.setText(getTemp(forcasteData.get(position).get("min_temp")) + "˚");
            holder.txt_max_temp.setText(getTemp(forcasteData.get(position).get("max_temp")) + "˚");
            holder.img_condition.setImageResource(Integer.parseInt(forcasteData.get(position).get("icon")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Treats the input as Celsius. With preference "Cel", "21.6" rounds to "22"; with any other
     * value, including the empty default, 21.6*9/5+32 = 70.88 rounds to "71". Unparseable or null
     * input is returned unchanged.
     */
    private CharSequence getTemp(String tempature) {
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

    public void setList(ArrayList<HashMap<String, String>> array_forecast) {
        forcasteData = array_forecast;
    }

    public class ViewHolder {
        TextView txt_day;
        TextView txt_max_temp;
        TextView txt_min_temp;
        ImageView img_condition;
    }
}

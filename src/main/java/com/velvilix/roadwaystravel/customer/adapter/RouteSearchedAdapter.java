/*
 * Fills a list view with recent route searches stored as JSON objects, each holding a "from"
 * place, a "to" place and a "date". getView reuses the passed row view when there is one, then
 * writes the three texts. setDate turns the stored "date time" string into a two-line time and
 * date, and falls back to the raw string when parsing fails.
 */
package com.velvilix.roadwaystravel.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvilix.roadwaystravel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteSearchedAdapter extends BaseAdapter {

    private List<JSONObject> recentSearchedList;
    private LayoutInflater inflater;
    private Context context;

    /**
     * The list is held as passed, and getCount and getView read it on every call.
     */
    public RouteSearchedAdapter(Context context, List<JSONObject> recentSearches) {
        this.context = context;
        this.recentSearchedList = recentSearches;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return recentSearchedList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A non-null view is a recycled row of this same layout, so a new row is inflated only
        // when none is given.
        if (view == null) {
            view = inflater.inflate(R.layout.recent_searches_list_layout, parent, false);
        }
        TextView fromTV = view.findViewById(R.id.textViewSearchedRouteFrom);
        TextView toTV = view.findViewById(R.id.textViewSearchedRouteTo);
        TextView dateTV = view.findViewById(R.id.textViewSearchedOnDate);

        // A missing "from", "to" or "date" key throws JSONException, and its stack trace is
        // printed. The row then keeps whatever texts were set before the failing key, which on a
        // recycled row may be an earlier search's values.
        try {
            fromTV.setText(recentSearchedList.get(position).getString("from"));
            toTV.setText(recentSearchedList.get(position).getString("to"));
            setDate(recentSearchedList.get(position).getString("date"), dateTV);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    private void setDate(String dateTime, TextView dateTV) {

        // These two formats turn a 24-hour clock into a 12-hour one. For example, "14:05:00"
        // parsed with HH:mm:ss comes out as "2:05 PM" with h:mm a, and the AM/PM text follows the
        // default locale.
        SimpleDateFormat time24 = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat time12 = new SimpleDateFormat("h:mm a");

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("EEE, d MMM yyyy");

        String date = "", time = "";

        // For "N/A" both parts stay empty, parsing then throws ParseException and the row shows the
        // stored value as it is.
        if (dateTime.equals("N/A")) {
            date = "";
            time = "";
        } else {
            // Expects "yyyy-MM-dd HH:mm:ss"; a value without a space throws
            // ArrayIndexOutOfBoundsException, which is not caught here.
            String[] strings = dateTime.split(" ");
            date = strings[0];
            time = strings[1];
        }

        try {
            String formattedTime = time12.format(time24.parse(time));
            // "EEE, d MMM yyyy", e.g. "Mon, 5 Mar 2018" or "Thu, 15 Mar 2018".
            String formattedDate = outputFormat.format(inputFormat.parse(date));

            // The time goes on the first line and the date on the second. For example, "2018-03-05
            // 14:05:00" shows "2:05 PM" above "Mon, 5 Mar 2018".
            dateTV.setText(formattedTime + "\n" + formattedDate);

        } catch (ParseException e) {
            e.printStackTrace();
            // Any part that fails to parse, not only "N/A", leaves the stored string shown
            // unchanged.
            dateTV.setText(dateTime);
        }

    }
}

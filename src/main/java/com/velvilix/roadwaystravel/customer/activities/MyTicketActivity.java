/*
 * Lists tickets saved as a JSON array string in the default SharedPreferences under the key
 * "issuedTickets", newest first, or shows an empty-state layout when that key is absent. onCreate
 * sets up the toolbar, binds the views and preferences, then checkIssuedTicket decides which of
 * the two views is visible. Each element of the array is handed to IssuedTicketsAdapter as one
 * row, and this screen only reads the stored value.
 */
package com.velvilix.roadwaystravel.customer.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.adapter.IssuedTicketsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTicketActivity extends AppCompatActivity {
    Toolbar toolbar;
    ListView listViewMyTickets;
    LinearLayout linearLayoutNoTickets;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Preference key under which the ticket array string is read.
     */
    String issuedTickets = "issuedTickets";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ticket);

        initToolbar();
        init();
        checkIssuedTicket();
    }

    public void initToolbar(){
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("My Tickets");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void init(){
        listViewMyTickets = findViewById(R.id.listViewMyTickets);
        linearLayoutNoTickets = findViewById(R.id.linearLayoutNoTickets);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    public void checkIssuedTicket(){
        // Only the key's presence is checked. A stored "[]" therefore shows an empty list instead
        // of the no-tickets layout.
        if (preferences.contains(issuedTickets)){
            linearLayoutNoTickets.setVisibility(View.GONE);
            listViewMyTickets.setVisibility(View.VISIBLE);
            populateListView();
        } else {
            linearLayoutNoTickets.setVisibility(View.VISIBLE);
            listViewMyTickets.setVisibility(View.GONE);
        }
    }

    public void populateListView(){
        List<JSONObject> list = new ArrayList<>();
        System.out.println("searched routes:: "+preferences.getString(issuedTickets,""));
        try {
            // If the stored string is not a valid array, the exception is caught and no adapter is
            // set, so the list is visible but blank.
            JSONArray jsonArray = new JSONArray(preferences.getString(issuedTickets,""));
            for (int i=0; i<jsonArray.length(); i++){
                // Every element must be a JSON object; a single non-object element throws and
                // skips the whole list.
                list.add(jsonArray.getJSONObject(i));
            }
            // newest tickets first
            Collections.reverse(list);
            IssuedTicketsAdapter adapter = new IssuedTicketsAdapter(MyTicketActivity.this,list);
            listViewMyTickets.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up arrow goes through onBackPressed so it plays the same slide animation.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so it affects the closing transition.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
    }
}

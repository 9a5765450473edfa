/*
 * Shows three partner images, each of which opens that partner's web page in whatever app handles
 * an ACTION_VIEW intent for an http URI. The activity itself is the single click listener for all
 * three images, registered in init, and onClick picks the page by the clicked view's id. Leaving
 * through the back key or the toolbar's up arrow both end with the same slide animation.
 */
package com.velvilix.roadwaystravel.customer.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velvilix.roadwaystravel.R;

public class PartnerActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView
            imageViewPartnerEsewa,imageViewPartnerDiyalo,
            imageViewPartnerBusSewa;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner);

        init();
        initToolbar();
    }

    public void init(){
        imageViewPartnerEsewa = findViewById(R.id.imageViewPartnerEsewa);
        imageViewPartnerDiyalo = findViewById(R.id.imageViewPartnerDiyalo);
        imageViewPartnerBusSewa = findViewById(R.id.imageViewPartnerBusSewa);

        // All three images share this activity as their listener, so each image id needs a
        // matching case in onClick.
        imageViewPartnerEsewa.setOnClickListener(this);
        imageViewPartnerDiyalo.setOnClickListener(this);
        imageViewPartnerBusSewa.setOnClickListener(this);
    }

    public void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Our Partners");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super so the slide animation replaces the default close animation.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up arrow reuses onBackPressed for the same animation.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Each case builds its own implicit VIEW intent and starts it right away. A view id with
        // no matching case does nothing.
        Intent intent = null;
        switch (view.getId()){
            case R.id.imageViewPartnerEsewa:
                Uri uriEsewa = Uri.parse("http://www.esewa.com.np");
                intent = new Intent(Intent.ACTION_VIEW, uriEsewa);
                startActivity(intent);
                break;
            case R.id.imageViewPartnerDiyalo:
                Uri uriDiyalo = Uri.parse("http://www.software-partner.example");
                intent = new Intent(Intent.ACTION_VIEW, uriDiyalo);
                startActivity(intent);
                break;
            case R.id.imageViewPartnerBusSewa:
                Uri uriBusSewa = Uri.parse("http://www.bussewa.com");
                intent = new Intent(Intent.ACTION_VIEW, uriBusSewa);
                startActivity(intent);
                break;
        }
    }
}

/*
 * Shows the gallery as an image slider filled from the slider-image endpoint. onCreateView makes
 * the fragment's Volley queue, then onViewCreated finds the slider and setVP attaches an adapter
 * over an empty list before getImages sends the request. When the response has status 1, that list
 * is refilled with the entries of its detail array and the adapter is told to redraw; other
 * statuses and errors only print to the log and leave the slider as it was.
 */
package com.velvilix.roadwaystravel.customer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.adapter.ImageSliderAdapter;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GalleryFragment extends Fragment {
    private SliderView vPGallery;
    private List<String> imageList;
    private ImageSliderAdapter imageSliderAdapter;
    private RequestQueue requestQueue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The queue is kept in a field, so a view made again for the same fragment reuses it
        // instead of creating another.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getContext());
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onDestroy() {
        // Stops the queue's dispatching once the fragment is destroyed; it relies on onCreateView
        // having created the queue.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vPGallery = view.findViewById(R.id.vPGallery);
        setVP();
    }

    private void setVP() {
        // Each new view gets a new list and adapter; getImages fills this same list in place
        // rather than building another.
        imageList = new ArrayList<>();
        imageSliderAdapter = new ImageSliderAdapter(0, imageList);
        vPGallery.setSliderAdapter(imageSliderAdapter);
        getImages();
    }

    private void getImages() {
        APIRequest request = new APIRequest(Request.Method.GET, APIs.sliderImage, response -> {
            System.out.println("response:: " + response.toString());
            try {
                if (response.getInt("status") == 1) {
                    vPGallery.setVisibility(View.VISIBLE);
                    // Cleared first so a repeated response replaces the images rather than adding
                    // to them; an empty detail array leaves the slider with no images.
                    imageList.clear();
                    JSONArray imgArray = response.getJSONArray("detail");
                    if (imgArray != null) {
                        for (int i = 0; i < imgArray.length(); i++)
                            imageList.add(imgArray.getString(i));
                    }
                    imageSliderAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, Throwable::printStackTrace);

        AppUtils.customizeRequest(request);
        // The fragment's one queue, made with its first view and stopped in onDestroy.
        requestQueue.add(request);
    }
}

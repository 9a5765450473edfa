/*
 * Shows the About Us page: when its view is made it shows a progress bar, fetches the about-us
 * endpoint through the fragment's Volley queue and loads the returned HTML into a WebView. Only a
 * response whose status is 1 hides the progress bar; any other status, a JSON error or a network
 * error leaves it showing and only prints to the log.
 */
package com.velvilix.roadwaystravel.customer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import org.json.JSONException;

public class AboutFragment extends Fragment {
    private WebView webViewAboutUs;
    private ProgressBar progress;
    private RequestQueue requestQueue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        webViewAboutUs = view.findViewById(R.id.webViewAboutUs);
        progress = view.findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        // The queue is kept in a field, so a view made again for the same fragment reuses it
        // instead of creating another.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getContext());
        loadAboutData();
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the queue's dispatching once the fragment is destroyed; it relies on onCreateView
        // having created the queue.
        requestQueue.stop();
        super.onDestroy();
    }

    private void loadAboutData() {
        APIRequest request = new APIRequest(Request.Method.GET, APIs.aboutUs, response -> {
            System.out.println("response:: " + response.toString());
            try {
                // Status 1 marks success; the aboutUs key must then hold the HTML text, or
                // getString throws and the error is only printed.
                if (response.getInt("status") == 1) {
                    progress.setVisibility(View.GONE);
                    String data = response.getString("aboutUs");
                    // The HTML string is loaded as it is with no base URL, as UTF-8 (loadData would
                    // read it URL-encoded, cutting it at a '#' and decoding every '%').
                    webViewAboutUs.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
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

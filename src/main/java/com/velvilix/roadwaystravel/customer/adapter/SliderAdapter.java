/*
 * Pages through a list of image strings in a ViewPager, passing each one to
 * ImageUtil.showNetworkImage for a freshly inflated page. The pager creates and removes pages on
 * demand, and the page view itself serves as the key object that ties a page to its position.
 */
package com.velvilix.roadwaystravel.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.utilities.ImageUtil;

import java.util.List;

public class SliderAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<String> images;

    SliderAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough
        // to match them.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.row_slider_image, container, false);
        ImageView imageView = view.findViewById(R.id.iVSliderItem);
        ImageUtil.showNetworkImage(context, images.get(position), imageView);
        // The page must be added to the container here, because PagerAdapter does not add it.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast expects the root of row_slider_image to be a LinearLayout. removeView then
        // detaches the page the pager no longer keeps.
        container.removeView((LinearLayout) object);
    }
}

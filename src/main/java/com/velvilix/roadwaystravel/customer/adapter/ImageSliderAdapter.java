/*
 * Feeds an image slider from a list of image location strings: each page inflates a row holding
 * one ImageView, Picasso loads the string at that page's position into it, and the type given at
 * construction caps how many pages the slider reports.
 */
package com.velvilix.roadwaystravel.customer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velvilix.roadwaystravel.R;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageSliderAdapter extends SliderViewAdapter<ImageSliderAdapter.SliderAdapterVH> {
	private List<String> imageList;
	private int type;

	public ImageSliderAdapter(int type, List<String> imageList) {
		this.type = type;
		this.imageList = imageList;
	}

	@Override
	public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_slider_image, null);
		return new SliderAdapterVH(v);
	}

	@Override
	public void onBindViewHolder(SliderAdapterVH viewHolder, int position) {
		// fit() sizes the load to the ImageView's measured bounds, and centerCrop() fills those
		// bounds, trimming whatever overflows.
		Picasso.get().load(imageList.get(position)).fit().centerCrop().into(viewHolder.imageView);
	}

	@Override
	public int getCount() {
		// type 0 shows every image, other types show at most four
		if(type == 0) {
			return imageList.size();
		}else{
			// With seven images and type 1 this returns 4; with three images it returns 3.
			return Math.min(imageList.size(), 4);
		}
	}

	class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

		View itemView;
		ImageView imageView;

		public SliderAdapterVH(View itemView) {
			super(itemView);
			this.itemView = itemView;
			imageView = itemView.findViewById(R.id.iVSliderItem);
		}
	}
}

/*
 * Binds a list of in-memory Bitmaps into row_selected_image tiles, one per entry and in list
 * order. The list is kept by reference, so the caller adds or removes bitmaps there and then
 * notifies the adapter to change the grid.
 */
package com.velvilix.roadwaystravel.operator.adapter.templateSettingAdapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;

import java.util.List;

/**
 * Shows the images picked for a template, before they are uploaded, one tile each.
 */
public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.ViewHolder> {

    private List<Bitmap> images;
    private LayoutInflater inflater;

    public SelectedImageAdapter(Context context, List<Bitmap> images) {
        this.images = images;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_selected_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The bitmap is set as it is, with no decoding or scaling in the adapter, so memory use
        // depends on the bitmaps the caller built.
        holder.iVSelectedImage.setImageBitmap(images.get(position));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iVSelectedImage;

        public ViewHolder(View itemView) {
            super(itemView);
            iVSelectedImage = itemView.findViewById(R.id.iVSelectedImage);
        }
    }
}

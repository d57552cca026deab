/*
 * Displays a list of image URLs, one image per row. onCreateViewHolder inflates a row whose root
 * is the image view, and onBindViewHolder loads the URL at that position into it through
 * ImageLoader. Both read the items list inherited from MediaAdapter, and addItem keeps that list
 * free of duplicates.
 */
package com.telraren.eitvplay.ui.medialist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.image.ImageLoader;
import com.telraren.eitvplay.image.ImageTarget;
import com.telraren.powernet.R;

// Adapter that shows a list of image urls
public class ImageAdapter extends MediaAdapter {
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater
                .from(EitvApplication.getContext())
                .inflate(R.layout.image_view_40dp, parent, false);
        return new ImageHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The inflated layout's root is itself the image view, so itemView is cast directly;
        // giving the layout another root type breaks this cast.
        AppCompatImageView imageView = (AppCompatImageView) ((ImageHolder) holder).itemView;
        // Items must be URL strings; any other object throws ClassCastException here.
        String imageUrl = (String) items.get(position);

        ImageLoader.loadWithCallback(
                EitvApplication.getContext(),
                imageUrl,
                new ImageTarget(
                        EitvApplication.getContext(),
                        imageView,
                        null));
    }

    @Override
    public void addItem(Object item) {
        // Only adds the item in case it's not in the list of current items
        if (!items.contains(item)) {
            // contains uses equals, so equal URL strings count as one item, and each call scans
            // the whole list.
            items.add(item);
        }
    }

    // Holder whose root view is the image view
    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageHolder(View v) {
            super(v);
        }
    }

}

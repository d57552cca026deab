/*
 * Glide view target that sets the loaded drawable on its view. On failure it swaps in the error
 * drawable from its resource id.
 */
package com.telraren.eitvplay.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Shows a loaded image in its view, or the given error image (a drawable id, may be null) when
 * loading fails.
 */
public class ImageTarget extends CustomViewTarget<ImageView, Drawable> {
    private final Context context;
    /**
     * Null leaves the view as it was when loading fails.
     */
    private final Integer errorImage;

    public ImageTarget(Context context, ImageView view, Integer errorImage) {
        super(view);
        this.context = context;
        this.errorImage = errorImage;
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        view.setImageDrawable(resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if (errorImage != null) {
            view.setImageDrawable(ContextCompat.getDrawable(context, errorImage));
        }
    }

    @Override
    protected void onResourceCleared(Drawable placeholder) {
        // Glide may reuse the cleared drawable, so the view must let go of it; the placeholder,
        // possibly null, replaces it.
        view.setImageDrawable(placeholder);
    }
}

package com.telraren.eitvplay.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Receives a loaded image as a bitmap; callers override onResourceReady.
 */
public class BitmapTarget extends CustomTarget<Bitmap> {

    /**
     * Does nothing unless overridden, so a plain instance loads the image and drops it.
     */
    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}

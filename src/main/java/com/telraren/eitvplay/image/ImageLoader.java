/*
 * Starts Glide loads tied to the given context's lifecycle. The image goes into a view, a bitmap
 * target, or a view target with an error image.
 */
package com.telraren.eitvplay.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads images from their urls with Glide.
 */
public class ImageLoader {

    public static void load(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void load(Context context, String url, BitmapTarget target) {
        // asBitmap decodes to a Bitmap, the type BitmapTarget takes.
        Glide.with(context).asBitmap().load(url).into(target);
    }

    public static void loadWithCallback(Context context, String url, ImageTarget target) {
        Glide.with(context).load(url).into(target);
    }
}

package com.telraren.eitvplay.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.powernet.R;

/**
 * Themes views with the colours of the instance (the platform the app shows), when the app's
 * setting turns instance colours on.
 */
public class AppConfig {

    /**
     * Whether screens take the instance's colours instead of the app's own resources.
     */
    public static boolean useInstanceColors() {
        // Read from the resources on every call.
        return EitvApplication.getContext().getResources().getBoolean(R.bool.use_instance_colors);
    }

    /**
     * The color with the given opacity, from 0 (transparent) to 1 (opaque).
     */
    public static int shadeColor(int color, float factor) {
        // 0.5 gives alpha round(127.5) = 128.
        return Color.argb(Math.round(factor * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void applyTextColor(TextView view, Instance instance) {
        // All the instance colours are strings parsed on each call; Color.parseColor throws
        // IllegalArgumentException on a format it does not know.
        view.setTextColor(Color.parseColor(instance.instanceInfo.color_body_font));
    }

    public static void applyBackground(View view, Instance instance) {
        view.setBackgroundColor(Color.parseColor(instance.instanceInfo.color_body_bg));
    }

    public static void applyProgressColor(ProgressBar progressBar, Instance instance) {
        progressBar.setIndeterminateTintList(
                ColorStateList.valueOf(Color.parseColor(instance.instanceInfo.color_primary_bg)));
    }

    /**
     * Tints an image with the instance's primary colour.
     */
    public static void applyImageColor(ImageView view, Instance instance) {
        view.setColorFilter(Color.parseColor(instance.instanceInfo.color_primary_bg));
    }

    /**
     * Tints an icon with the instance's body text colour.
     */
    public static void applyIconColor(ImageView view, Instance instance) {
        view.setColorFilter(Color.parseColor(instance.instanceInfo.color_body_font));
    }

    public static void applyHeaderStyle(TextView view, Instance instance) {
        view.setBackgroundColor(Color.parseColor(instance.instanceInfo.color_header_bg));
        view.setTextColor(Color.parseColor(instance.instanceInfo.color_body_font));
    }

    public static void styleToolbar(View view, Instance instance) {
        view.setBackgroundColor(Color.parseColor(instance.instanceInfo.color_header_bg));
    }

    public static void styleCheckBox(CompoundButton checkBox, Instance instance) {
        // Tints the box with the primary colour and the label with the body text colour.
        checkBox.setButtonTintList(
                ColorStateList.valueOf(Color.parseColor(instance.instanceInfo.color_primary_bg)));
        applyTextColor(checkBox, instance);
    }

    /**
     * Buttons tint their own background drawable, so a colour set on them later shows untinted.
     */
    public static void stylePrimaryButton(TextView button, Instance instance) {
        // mutate() gives this button its own drawable state, so the tint does not reach other
        // views that share the same drawable.
        button.getBackground().mutate().setTintList(
                ColorStateList.valueOf(Color.parseColor(instance.instanceInfo.color_primary_bg)));
        button.setTextColor(Color.parseColor(instance.instanceInfo.color_primary_font));
    }

    public static void styleSecondaryButton(TextView button, Instance instance) {
        // The reverse of the primary style: a body-coloured fill with text in the primary colour.
        button.getBackground().mutate().setTintList(
                ColorStateList.valueOf(Color.parseColor(instance.instanceInfo.color_body_bg)));
        button.setTextColor(Color.parseColor(instance.instanceInfo.color_primary_bg));
    }
}

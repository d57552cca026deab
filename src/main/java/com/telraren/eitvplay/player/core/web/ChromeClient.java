/*
 * Takes over the WebView's fullscreen request by adding the page's video view over the chosen
 * container. When an EPG widget was set, it also moves that widget from its own parent to the
 * bottom of the same container and shows it. On hide, it removes the video view, returns the
 * widget hidden to the parent it was taken from, and tells the WebView's callback. The fields
 * carry the video view, its callback and the widget's former parent from one call to the other.
 * setEpgNavigationWidget must therefore come before onShowCustomView for the strip to move.
 */
package com.telraren.eitvplay.player.core.web;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.telraren.eitvplay.userinterface.widgets.EpgNavigationWidget;

/**
 * Shows the page's video in fullscreen over the given container (the activity's window when
 * null), with the EPG strip at its bottom, and puts both back when the video leaves fullscreen.
 */
public class ChromeClient extends WebChromeClient {
    private final Activity activity;
    private final ViewGroup fullscreenContainer;
    private EpgNavigationWidget epgWidget;
    /**
     * Set only while the widget sits in the fullscreen container; non-null on hide means the
     * widget has to be put back.
     */
    private ViewGroup epgParent;
    private View customView;
    private CustomViewCallback customViewCallback;

    public ChromeClient(Activity activity, ViewGroup fullscreenContainer) {
        this.activity = activity;
        this.fullscreenContainer = fullscreenContainer;
    }

    public void setEpgNavigationWidget(EpgNavigationWidget epgWidget) {
        this.epgWidget = epgWidget;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        ViewGroup container = fullscreenContainer != null ? fullscreenContainer
                : (ViewGroup) activity.getWindow().getDecorView();
        customView = view;
        customViewCallback = callback;
        container.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (epgWidget != null) {
            // The parent is kept before removal because a view can have only one parent and must
            // leave it before it can be added to the container.
            epgParent = (ViewGroup) epgWidget.getParent();
            epgParent.removeView(epgWidget);
            container.addView(epgWidget, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            epgWidget.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHideCustomView() {
        // A hide without a matching show finds no video view and does nothing.
        if (customView == null) {
            return;
        }
        ((ViewGroup) customView.getParent()).removeView(customView);
        if (epgParent != null) {
            ((ViewGroup) epgWidget.getParent()).removeView(epgWidget);
            epgParent.addView(epgWidget);
            epgWidget.setVisibility(View.GONE);
            epgParent = null;
        }
        customView = null;
        customViewCallback.onCustomViewHidden();
    }
}

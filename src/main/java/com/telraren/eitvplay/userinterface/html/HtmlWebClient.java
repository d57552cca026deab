package com.telraren.eitvplay.userinterface.html;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.util.AppConfig;

/**
 * Web client of the app's HTML pages: shows the loading bar (when given, in the instance's
 * colours) while a page loads, and tells the listener when it has loaded.
 */
public class HtmlWebClient extends WebViewClient {
    private final ProgressBar loadingBar;
    private final HtmlListener listener;

    public HtmlWebClient(Instance instance, ProgressBar loadingBar, HtmlListener listener) {
        this.loadingBar = loadingBar;
        this.listener = listener;
        // The bar takes the instance's colours only when a bar and an instance are given and
        // AppConfig allows it.
        if (loadingBar != null && instance != null && AppConfig.useInstanceColors()) {
            AppConfig.applyProgressColor(loadingBar, instance);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The bar is hidden before the listener hears of the load.
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onPageLoaded(url);
        }
    }
}

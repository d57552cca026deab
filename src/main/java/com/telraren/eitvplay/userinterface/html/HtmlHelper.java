/*
 * Prepares web views for server HTML. setupWebView makes the background transparent and installs
 * each client given. loadHtml wraps the text in a body coloured with the instance's
 * color_body_font.
 */
package com.telraren.eitvplay.userinterface.html;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraren.eitvcloudapi.model.instance.Instance;

/** Shows the server's HTML texts in a web view, in the instance's text colour. */
public class HtmlHelper {

    public static void setupWebView(Context context, WebView webView, WebViewClient client, WebChromeClient chromeClient) {
        webView.setBackgroundColor(Color.TRANSPARENT);
        // A null client leaves the view's current one in place.
        if (client != null) {
            webView.setWebViewClient(client);
        }
        if (chromeClient != null) {
            webView.setWebChromeClient(chromeClient);
        }
    }

    public static void loadHtml(Instance instance, WebView webView, String html) {
        // The base URL and history URL are null. The instance must be non-null, and the HTML is
        // inserted as given.
        webView.loadDataWithBaseURL(null, "<html><body style=\"color:" + instance.instanceInfo.color_body_font + "\">"
                + html + "</body></html>", "text/html", "UTF-8", null);
    }
}

/*
 * Checks the web player fragment inside a bare AppCompatActivity. The fragment loads the embed URL
 * with the session cookie, and shows a casting notice instead of the page while a cast device is
 * connected. It shows and hides the guide strip on navigation, and moves the page's fullscreen
 * video and the strip into the window's decor view and back. The fragment is only added when a
 * test calls view, so the URL, guide, index and cast device set before that call are in place when
 * its view is created.
 */
package com.telraren.eitvplay.player.core.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.cast.device.CastDevice;
import com.telraren.eitvplay.player.hls.EitvHlsPlayerFragmentTest;
import com.telraren.powernet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CastWebFragmentTest {
    private final StubServer stub = new StubServer();
    private final CastWebFragment fragment = new CastWebFragment();
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        HttpRequester.setServer("test", stub.start());
        // Set before the fragment is added. The first test expects this exact URL to be the last
        // one the WebView loaded.
        fragment.setUrl(HttpRequester.SERVER_ADDR_HTTPS + "embeds/e1.html");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        stub.stop();
        // CastDevice is connected through static calls, so a connection made by one test would
        // outlast it unless undone here.
        CastDevice.disconnect();
    }

    private <T extends View> T view(int id) {
        // commitNow adds the fragment synchronously, so its view exists for findViewById. Each
        // test calls this once, since every call adds the fragment again.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView().findViewById(id);
    }

    @Test
    public void loadsThePageWithTheSessionCookieWhileNotCasting() throws Exception {
        // Fetches the guide only so that a request has reached the stub first. The test then
        // expects a session cookie to exist and to be sent as the page's Cookie header.
        EitvHlsPlayerFragmentTest.guide();
        WebView webView = view(R.id.webview_player_webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(HttpRequester.SERVER_ADDR_HTTPS + "embeds/e1.html", shadow.getLastLoadedUrl());
        assertTrue(HttpRequester.getCookies().startsWith("_session_id="));
        assertEquals(HttpRequester.getCookies(), shadow.getLastAdditionalHttpHeaders().get("Cookie"));
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.castMiniController).getVisibility());
    }

    @Test
    public void castingShowsTheNoticeWithTheDeviceNameInsteadOfThePage() {
        CastDevice.connect("Living room");
        TextView casting = view(R.id.media_payer_casting_text);
        assertEquals(View.VISIBLE, casting.getVisibility());
        // The notice reads "Broadcasting to: " followed by the name passed to connect.
        assertEquals("Broadcasting to: Living room", casting.getText().toString());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.webview_player_webview).getVisibility());
    }

    @Test
    public void epgStripShowsTheGuideInLayoutMode2AndHides() throws Exception {
        fragment.setGuide(EitvHlsPlayerFragmentTest.guide());
        fragment.setCurrentIndex(1);
        ViewGroup epg = view(R.id.epg_navigation_layout);
        // Mode 2 shows the strip with two children here and the child at index 1 selected. Mode 1
        // hides it, and the strip stays a child of the fragment's view.
        fragment.onNavigate(2, 0);
        assertEquals(View.VISIBLE, epg.getVisibility());
        assertEquals(2, epg.getChildCount());
        assertTrue(epg.getChildAt(1).isSelected());
        fragment.onNavigate(1, 0);
        assertEquals(View.GONE, epg.getVisibility());
        assertSame(fragment.getView(), epg.getParent());
        fragment.onNavigate(2, 0);
        // Shown again, the strip hides by itself once five seconds of looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, epg.getVisibility());
    }

    @Test
    public void pageVideoGoesFullscreenWithTheEpgStripAndBack() throws Exception {
        fragment.setGuide(EitvHlsPlayerFragmentTest.guide());
        WebView webView = view(R.id.webview_player_webview);
        View epg = fragment.getView().findViewById(R.id.epg_navigation_layout);
        View video = new View(activity);
        boolean[] hidden = {false};
        // The shadow exposes the WebChromeClient the fragment set, so the test calls the
        // custom-view callbacks directly, as a page entering fullscreen would.
        shadowOf(webView).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        // In fullscreen, the video and the strip both sit in the decor view, with the strip
        // visible. Hiding runs the page's callback, detaches the video, and returns the strip to
        // the fragment's view, hidden.
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertSame(activity.getWindow().getDecorView(), epg.getParent());
        assertEquals(View.VISIBLE, epg.getVisibility());
        shadowOf(webView).getWebChromeClient().onHideCustomView();
        assertTrue(hidden[0]);
        assertSame(fragment.getView(), epg.getParent());
        assertNull(video.getParent());
        assertEquals(View.GONE, epg.getVisibility());
    }
}

/*
 * Shows a web page in a WebView, or, while casting is active, hides the page and shows a casting
 * banner with the device name. setUrl, setGuide, setCurrentIndex, setHtmlListener and
 * setEpgClickListener store values that only onCreateView reads, so they must be called before the
 * view is created. onCreateView configures the WebView, wires the EPG widget and web clients,
 * copies cookies and loads the url. showCastState switches between page and banner, and
 * stopCasting reports to the CastListener. onDestroy destroys the WebView and clears the view
 * fields.
 */
package com.telraren.eitvplay.player.core.web;

import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.util.AppConfig;
import com.telraren.eitvplay.cast.session.CastManager;
import com.telraren.eitvplay.player.core.EpgClickListener;
import com.telraren.eitvplay.player.control.CastListener;
import com.telraren.eitvplay.player.control.PlayerControl;
import com.telraren.eitvplay.ui.media.BaseFragment;
import com.telraren.eitvplay.userinterface.html.HtmlListener;
import com.telraren.eitvplay.userinterface.html.HtmlWebClient;
import com.telraren.eitvplay.userinterface.widgets.EpgNavigationWidget;
import com.telraren.powernet.R;

import java.util.HashMap;
import java.util.Map;

public class CastWebFragment extends BaseFragment implements PlayerControl, EpgClickListener
{
    private String url;
    private EpgNavigationWidget epgWidget;
    private int currentIndex;
    private HtmlListener htmlListener;
    private EpgClickListener epgClickListener;
    private WebView webView;
    private View castingView;
    private AppCompatTextView castingText;
    private ProgressBar loadingBar;
    private ChromeClient chromeClient;
    private CastListener controlListener;
    private Guide guide;

    public CastWebFragment()
    {

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // rootView holds the root view, and later methods add to it and cast it to FrameLayout in
        // onNavigate.
        rootView = inflater.inflate( R.layout.eitv_player_webview_layout, container, false );

        webView = rootView.findViewById( R.id.webview_player_webview );

        this.webView.setScrollbarFadingEnabled( true );
        this.webView.getSettings().setSupportZoom( true );
        this.webView.getSettings().setBuiltInZoomControls( true );
        this.webView.getSettings().setSaveFormData( true );
        this.webView.getSettings().setAppCacheEnabled( true );
        // The page's scripts and DOM storage are allowed to run; the settings above apply to every
        // page the view later loads.
        this.webView.getSettings().setJavaScriptEnabled( true );
        this.webView.getSettings().setDomStorageEnabled( true );
        this.webView.getSettings().setLoadsImagesAutomatically( true );
        this.webView.setScrollBarStyle( View.SCROLLBARS_OUTSIDE_OVERLAY );
        this.webView.getSettings().setPluginState( WebSettings.PluginState.ON );

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
        {
            // Lets media in the page start playing without a tap; the setting only exists from API
            // 17.
            this.webView.getSettings().setMediaPlaybackRequiresUserGesture( false );
        }

        // Remote debugging of the page is open only in a debuggable build.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && ( getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0 )
        {
            this.webView.setWebContentsDebuggingEnabled( true );
        }

        // The return value is unused; the call only makes sure the shared CookieManager exists
        // before cookies are set further down.
        CookieManager.getInstance();

        Map<String, String> requestHeaders = new HashMap<>();
        // The header map goes only to the single loadUrl call at the end, so only that first
        // request carries the HttpRequester cookie string this way.
        requestHeaders.put( "Cookie", HttpRequester.getCookies() );

        // The page stays hidden until showCastState shows it for the not-casting case; if no
        // activity is attached below, that call never happens here and the page stays GONE.
        webView.setVisibility( View.GONE );

        castingText = rootView.findViewById( R.id.media_payer_casting_text );
        castingView = rootView.findViewById( R.id.castMiniController );
        loadingBar = rootView.findViewById( R.id.loading_cast );
        loadingBar.setVisibility( View.GONE );

        if ( getCurrentInstance() != null && AppConfig.useInstanceColors() )
        {
            // Color.parseColor throws IllegalArgumentException on a malformed color string, so a
            // bad instance color aborts view creation.
            int fontColor = Color.parseColor( getCurrentInstance().instanceInfo.color_primary_font );
            int bgColor = Color.parseColor( getCurrentInstance().instanceInfo.color_primary_bg );
            castingText.setTextColor( fontColor );
            castingText.setBackgroundColor( bgColor );

            loadingBar.getIndeterminateDrawable().setColorFilter( fontColor, PorterDuff.Mode.SRC_IN );
        }

        // With no guide set, epgWidget stays null, and onNavigate then does nothing.
        if ( guide != null )
        {
            epgWidget = rootView.findViewById( R.id.epg_navigation_layout );
            epgWidget.applyInstance( getCurrentInstance() );
            epgWidget.setIsMultiEpgEnabled( true );
            epgWidget.setEnableHideTimer( true );
            // EPG clicks go to the listener from setEpgClickListener, not to this fragment's own
            // onEpgItemClick.
            epgWidget.setEpgNavigationClickListener( epgClickListener );
            epgWidget.setEpgGuide( guide );
            epgWidget.setCurrentIndex( currentIndex );
        }

        androidx.fragment.app.FragmentActivity activity = getActivity();
        if ( activity != null )
        {
            chromeClient = new ChromeClient( activity, null );
            if ( epgWidget != null )
                chromeClient.setEpgNavigationWidget( epgWidget );
            HtmlWebClient webClient = new HtmlWebClient( getCurrentInstance(), null, htmlListener );
            webView.setWebChromeClient( chromeClient );
            webView.setWebViewClient( webClient );

            CastManager castManager = CastManager.getInstance();
            // The starting view state comes from the shared CastManager, so a session already
            // running shows the banner at once.
            showCastState( castManager.isCasting(), castManager.getCastDeviceName() );
        }

        if ( HttpRequester.SERVER.equals( "kryptool" ) )
        {
            String cookie = HttpRequester.getCookies();
            if ( cookie != null && !cookie.isEmpty() )
            {
                // setCookie takes one cookie per call, so the header string is split on ';'; for
                // "a=1; b=2" the calls get "a=1" and " b=2", with the leading space kept.
                String cookies[] = cookie.split( ";" );

                CookieManager cookieManager = CookieManager.getInstance();

                for ( String cookieStr : cookies )
                {
                    cookieManager.setCookie( "https://app.portal.example", cookieStr );
                }
            }
        }

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
            CookieManager.getInstance().setAcceptThirdPartyCookies( webView, true );

        webView.loadUrl( url, requestHeaders );

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        url = null;
        if ( webView != null )
        {
            webView.clearCache( true );
            webView.destroy();
            webView = null;
        }

        loadingBar = null;

        releaseView( castingView );
        releaseView( castingText );

        castingView = null;
        castingText = null;
    }

    public String getLogTag()
    {
        return CastWebFragment.class.getName();
    }

    @Override
    public void seek( long millis )
    {

    }

    @Override
    public void stop()
    {

    }

    @Override
    public void showCastState( boolean isCasting, String castName )
    {
        // Once onDestroy has nulled the views, the calls below throw, and the catch swallows that.
        try
        {
            if ( isCasting )
            {
                castingText.setVisibility( View.VISIBLE );
                castingText.setText( String.format( "%s: %s", getString( R.string.broadcasting_to ), castName ) );
                castingView.setVisibility( View.VISIBLE );

                webView.setVisibility( View.GONE );
            } else
            {
                castingText.setVisibility( View.GONE );
                castingView.setVisibility( View.GONE );

                webView.setVisibility( View.VISIBLE );

                loadingBar.setVisibility( View.GONE );
            }

            webView.reload();
        } catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setLoading( boolean loading )
    {
        // Throws NullPointerException if called after onDestroy has released the views.
        this.loadingBar.setVisibility( loading ? View.VISIBLE : View.GONE );
    }

    @Override
    public long getCurrentTime()
    {
        return 0;
    }

    @Override
    public long getDuration()
    {
        return 0;
    }

    @Override
    public void onEpgItemClick( int index )
    {

    }

    @Override
    public void onNavigate( int layoutMode, int systemUiMode )
    {
        if ( epgWidget != null )
        {
            if ( layoutMode == 2 )
            {
                epgWidget.setVisibility( View.VISIBLE );
            } else
            {
                if ( epgWidget.getParent() != null )
                {
                    ( (ViewGroup) epgWidget.getParent() ).removeView( epgWidget );
                }

                ( (FrameLayout) rootView ).addView( epgWidget );
                epgWidget.setVisibility( View.GONE );
            }
        }
    }

    @Override
    public void pause()
    {

    }

    public void setEpgClickListener( EpgClickListener epgClickListener )
    {
        this.epgClickListener = epgClickListener;
    }

    public void setControlListener( CastListener controlListener )
    {
        this.controlListener = controlListener;
    }

    @Override
    public void resumeCasting()
    {

    }

    @Override
    public void stopCasting()
    {
        stop();

        if ( controlListener != null )
            controlListener.onCastStopped();
    }

    /**
     * The guide is read once, in onCreateView; a guide set later does not reach the EPG widget.
     */
    public void setGuide( Guide guide )
    {
        this.guide = guide;
    }

    public void setCurrentIndex( int currentIndex )
    {
        this.currentIndex = currentIndex;
    }

    public void setHtmlListener( HtmlListener htmlListener )
    {
        this.htmlListener = htmlListener;
    }

    /**
     * The url is loaded once, at the end of onCreateView; setting it later does not load a new
     * page.
     */
    public void setUrl( String url )
    {
        this.url = url;
    }
}

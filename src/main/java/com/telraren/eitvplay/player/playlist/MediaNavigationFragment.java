/*
 * Shows the previous and next items around the current media of a playlist as two tappable panels.
 * setPlaylist and setCurrentMedia must be called before onCreateView, which finds the current
 * item's index by id, applies theme colors and fills the panels. A tap on a panel asks the
 * MediaSelectionListener for the previous or next media; for a forced playlist the next step also
 * depends on the viewPercent passed in through setViewPercent. onPlaylistPageLoaded appends a
 * newly loaded page to the playlist and refreshes the panels.
 */
package com.telraren.eitvplay.player.playlist;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.util.AppConfig;
import com.telraren.eitvplay.image.ImageLoader;
import com.telraren.eitvplay.player.media.MediaSelectionListener;
import com.telraren.eitvplay.ui.media.BaseFragment;
import com.telraren.powernet.R;

public class MediaNavigationFragment extends BaseFragment implements PlaylistListener
{
    private RelativeLayout previousLayout;
    private RelativeLayout nextLayout;
    private AppCompatTextView previousText;
    private AppCompatTextView nextText;
    private AppCompatTextView previousName;
    private AppCompatTextView nextName;
    private AppCompatImageView previousThumb;
    private AppCompatImageView nextThumb;
    private Playlist playlist;
    private MediaSelectionListener navigationListener;
    private GeneralMediaInfo currentMedia;
    private int currentIndex;
    private int viewPercent;
    private boolean navigating;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        rootView = inflater.inflate( R.layout.media_navigation_fragment, container, false );

        previousLayout = rootView.findViewById( R.id.previous_media_layout );
        previousText = rootView.findViewById( R.id.previous_media_txt );
        previousThumb = rootView.findViewById( R.id.previous_media_thumb );
        previousName = rootView.findViewById( R.id.previous_media_name );

        nextLayout = rootView.findViewById( R.id.next_media_layout );
        nextText = rootView.findViewById( R.id.next_media_txt );
        nextThumb = rootView.findViewById( R.id.next_media_thumb );
        nextName = rootView.findViewById( R.id.next_media_name );

        // Both panels start hidden; updateNeighbors shows each one only when a neighbor exists.
        previousLayout.setVisibility( View.GONE );
        nextLayout.setVisibility( View.GONE );

        previousLayout.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                if ( !navigating )
                {
                    // The flag is set around the synchronous goToPrevious call, so a tap that
                    // arrives during that call is ignored.
                    navigating = true;
                    goToPrevious();
                    navigating = false;
                }
            }
        } );

        nextLayout.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                if ( !navigating )
                {
                    // Here the flag is cleared at the end of completeNavigation, not in this
                    // handler.
                    navigating = true;
                    completeNavigation();
                }
            }
        } );

        // The first entry whose non-empty id equals the current media's id sets the index; entries
        // with a null or empty id are skipped. With ids [null, "a", "b"] and current id "b",
        // currentIndex becomes 2. With no match, currentIndex keeps its earlier value, 0 on first
        // creation. Only IndexOutOfBoundsException is caught, so a null playlist or current media
        // throws out of onCreateView.
        try
        {
            for ( int i = 0; i < playlist.media.size(); i++ )
            {
                GeneralMediaInfo generalMediaInfo = playlist.media.get( i );

                if ( generalMediaInfo == null || generalMediaInfo.id == null || generalMediaInfo.id.isEmpty() )
                    continue;

                if ( generalMediaInfo.id.equals( currentMedia.id ) )
                {
                    currentIndex = i;
                    break;
                }
            }
        } catch ( IndexOutOfBoundsException e )
        {
            e.printStackTrace();
            currentIndex = 0;
        }

        applyTheme( getCurrentInstance() );
        updateNeighbors( currentMedia );

        return rootView;
    }

    /**
     * Uses the instance's body colors, not its primary colors, and does nothing without an
     * instance or when instance colors are off.
     */
    private void applyTheme( Instance instance )
    {
        if ( instance == null || !AppConfig.useInstanceColors() )
            return;

        int primaryFont = Color.parseColor( instance.instanceInfo.color_body_font );
        int primaryBg = Color.parseColor( instance.instanceInfo.color_body_bg );

        rootView.setBackgroundColor( primaryBg );
        previousText.setTextColor( primaryFont );
        previousName.setTextColor( primaryFont );
        nextText.setTextColor( primaryFont );
        nextName.setTextColor( primaryFont );
    }

    /**
     * With a list of 3: index 0 shows only next, index 1 shows both, index 2 shows only previous.
     * A list of 1 shows neither.
     */
    private void updateNeighbors( GeneralMediaInfo generalMedia )
    {
        if ( currentIndex > 0 )
        {
            GeneralMediaInfo previousMedia = playlist.media.get( ( currentIndex - 1 ) );
            ImageLoader.load( getContext(), previousMedia.thumb_url, previousThumb );
            previousName.setText( previousMedia.name );
            previousLayout.setVisibility( View.VISIBLE );
        } else
        {
            previousLayout.setVisibility( View.GONE );
        }

        if ( currentIndex < playlist.media.size() - 1 )
        {
            GeneralMediaInfo nextMedia = playlist.media.get( ( currentIndex + 1 ) );
            ImageLoader.load( getContext(), nextMedia.thumb_url, nextThumb );
            nextName.setText( nextMedia.name );
            nextLayout.setVisibility( View.VISIBLE );
        } else
        {
            nextLayout.setVisibility( View.GONE );
        }
    }

    /**
     * In a forced playlist the next media is requested only when viewPercent reaches the
     * playlist's view_percent or the current media's type is "archive". With view_percent 80 and
     * viewPercent 50, a non-archive item stays put. Without force_list, every tap requests the
     * next media.
     */
    private void completeNavigation()
    {
        if ( playlist.playlistInfo.force_list )
        {
            if ( viewPercent >= playlist.playlistInfo.view_percent || currentMedia.type.equals( "archive" ) )
            {
                if ( navigationListener != null )
                    navigationListener.onNextMedia( null );
            }
        } else
        {
            if ( navigationListener != null )
                navigationListener.onNextMedia( null );
        }

        navigating = false;
    }

    public void goToPrevious()
    {
        if ( navigationListener != null )
            navigationListener.onPreviousMedia( null );
    }

    /**
     * Compared against the playlist's view_percent in completeNavigation, so it must use the same
     * scale as that field.
     */
    public void setViewPercent( int viewPercent )
    {
        this.viewPercent = viewPercent;
    }

    public void setCurrentMedia( GeneralMediaInfo currentMedia )
    {
        this.currentMedia = currentMedia;
    }

    public void setNavigationListener( MediaSelectionListener navigationListener )
    {
        this.navigationListener = navigationListener;
    }

    /**
     * The new page's items go to the end of the list and currentIndex stays the same, so a next
     * panel that was hidden at the old end of the list can now appear.
     */
    @Override
    public void onPlaylistPageLoaded( Playlist newPlaylist )
    {
        playlist.media.addAll( newPlaylist.media );
        updateNeighbors( currentMedia );
    }

    public void setPlaylist( Playlist playlist )
    {
        this.playlist = playlist;
    }
}

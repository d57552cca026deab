/*
 * Lists the media of a playlist and loads further pages on demand. In a forced playlist, media
 * whose id is not in unblocked_media are marked blocked. Each time setWatchedPercent reaches the
 * playlist's view_percent, the view after the selected one is rebuilt unblocked. A page response
 * replaces the playlist field, adds views, tells the PlaylistListener and wakes threads waiting on
 * loadLock.
 */
package com.telraren.eitvplay.player.playlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.player.media.MediaListFragment;
import com.telraren.powernet.R;

import retrofit2.Call;
import retrofit2.Response;

public class PlaylistFragment extends MediaListFragment
{
	private Playlist playlist;
	private int watchedPercent;
	private PlaylistListener playlistListener;
	
	public PlaylistFragment(){}

	/**
	 * Blocks media of a forced playlist that has not been unblocked yet
	 */
	@Override
	public void blockUnwatchedMedia()
	{
		if ( playlist == null || !playlist.playlistInfo.force_list )
			return;

		for ( GeneralMediaInfo generalMediaInfo : playlist.media )
		{
			if ( playlist.unblocked_media.contains( generalMediaInfo.id ) )
				continue;

			generalMediaInfo.playlist_blocked = true;
		}
	}

	private void advanceForcedPlaylist()
	{
		// Example: selected view at child 3, watchedPercent 90, view_percent 80; child 4's media
		// is unblocked, and its view is removed and re-created at index 4 so it is drawn
		// unblocked. Any exception is printed and swallowed.
		if ( playlist != null && playlist.playlistInfo.force_list && watchedPercent >= playlist.playlistInfo.view_percent && selectedMediaView != null )
		{
			try
			{
				int nextViewIndex = mediaContainer.indexOfChild( selectedMediaView ) + 1;
				View nextView = mediaContainer.getChildAt( nextViewIndex );
				if ( nextView != null )
				{
					GeneralMediaInfo nextMedia = (GeneralMediaInfo) nextView.getTag();
					nextMedia.playlist_blocked = false;
					mediaContainer.removeView( nextView );
					View newView = createMediaView( nextMedia, false );
					mediaContainer.addView( newView, nextViewIndex );
				}
			} catch ( Exception e )
			{
				e.printStackTrace();
			}
		}
	}

	public void setWatchedPercent( int watchedPercent )
	{
		this.watchedPercent = watchedPercent;
		advanceForcedPlaylist();
	}

	public void setPlaylist( Playlist np )
	{
		// The playlist's initial_media must be non-null, since its id selects the starting item.
		playlist = np;
		setMediaList( playlist.media );
		selectMedia( playlist.initial_media.id );
	}

	public void setPlaylistListener( PlaylistListener listener )
	{
		playlistListener = listener;
	}

	@Override
	public void onResponse( Call request, Response response )
	{
		if ( response.body() instanceof Playlist )
		{
			playlist = (Playlist) response.body();
			blockUnwatchedMedia();
			for ( GeneralMediaInfo generalMediaInfo : playlist.media )
			{
				createMediaView( generalMediaInfo, true );
			}

			if ( playlistListener != null )
				playlistListener.onPlaylistPageLoaded( playlist );

			updateMediaList();
		}

		loading = false;

		showLoading( false );
		synchronized ( loadLock )
		{
			loadLock.notify();
		}
	}

	@Override
	public void loadNextPage()
	{
		// No request is made without a playlist, after the last page, or while a request is in
		// flight. The next page number is the current page number plus one.
		if ( playlist == null || playlist.media_pagination.last || loading )
			return;

		showLoading( true );

		HttpRequester.requestPlaylist( this, playlist.playlistInfo.id, 1, playlist.media_pagination.current + 1 );
		loading = true;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		setListTitle( getString( R.string.related_videos ) );

		View mediaView = super.onCreateView( inflater, container, savedInstanceState );

		// Runs again once the list views exist, so a watched percent set earlier is applied to
		// them.
		advanceForcedPlaylist();

		return mediaView;
	}
}

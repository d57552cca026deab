package com.telraren.eitvplay.player.playlist;

import com.telraren.eitvcloudapi.model.Playlist;

/**
 * Told of each further page of a playlist that the list loads.
 */
public interface PlaylistListener
{
	void onPlaylistPageLoaded( Playlist playlist );
}

/*
 * Commands a player view accepts: pause, stop and seek, current time and duration queries, loading
 * and cast state display, cast resume and stop, and layout navigation.
 */
package com.telraren.eitvplay.player.control;

public interface PlayerControl
{

	void pause();

	long getCurrentTime();

	void seek( long millis );
	
	void setLoading( boolean loading );
	
	long getDuration();

	void onNavigate(int nextLayoutMode, int nextSystemUiMode);
	void resumeCasting();
	void stopCasting();
	void showCastState( boolean isCasting, String castName );
	void stop();
}

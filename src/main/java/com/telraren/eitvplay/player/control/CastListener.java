/*
 * Receives cast session events, from connection and readiness through seek progress, mute, pause
 * and resume, to stop, cancel, end or a text message.
 */
package com.telraren.eitvplay.player.control;

public interface CastListener
{
	void onCastConnected();

	void onCastReady();

	void onSeekProgress( long time, int percent );

	void onCastEnded();

	void onMuteChanged( boolean isMuted );

	void onCastCancelled();

	void onCastMessage( String message );

	void onCastStopped();

	void onCastPaused();

	void onCastResumed();

	void onSeekProcessed();
}

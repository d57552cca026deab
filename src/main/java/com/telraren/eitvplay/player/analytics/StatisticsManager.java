/*
 * Reports viewing statistics to the server for the current media and channel, driven by integer
 * player events passed to onPlayerEvent. The setters supply the player, media, channel, program
 * and playlist, and reset clears them all. Each event is handled on the UI thread. Events 0 and 2
 * arm a 15-second Timer whose ticks feed event 5 back in. Events 1 and 3 stop that timer and send
 * the seconds played and the position. Request results come back to this object as the Retrofit
 * callback, and a 429 / TooManyRequestsException stops casting.
 */
package com.telraren.eitvplay.player.analytics;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.exceptions.TooManyRequestsException;
import com.telraren.eitvplay.player.control.PlayerControl;
import com.telraren.eitvplay.base.AppBaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Timer;
import java.util.TimerTask;

public class StatisticsManager extends AppBaseActivity implements Callback {

    /**
     * Set by events 1 and 3 and cleared by events 0 and 2. It makes event 0 skip "start" when
     * playback resumes after one of them.
     */
    private boolean paused;
    /**
     * Epoch seconds of the last handled event. Events 1 and 3 briefly overwrite it with elapsed
     * seconds before the reset at the end of every event.
     */
    private long playStartTime = 0;
    private PlayerControl player = null;
    private GeneralMediaInfo media = null;
    private ChannelInfo channel = null;
    private ProgramInfo program = null;
    private Playlist playlist = null;
    private Timer timer;
    /**
     * Playback position in seconds at the last progress report. Events 0 and 2 reset it to 0.
     */
    private long lastReportedTime = 0;

    private void stopPlayback() {
        // A refusal that comes back after reset has no player left to stop.
        if (player != null)
            player.stopCasting();
    }

    /**
     * One call can send both requests: one to mediaViews when media is set and one to channelViews
     * when channel is set. With neither set, it only logs. The playlist id goes only to
     * mediaViews, and an empty string is sent when there is no playlist.
     */
    private void sendStatistics(String action, long value) {
        Log.d("EitvStatisticsManager", "sendStatisticsToServer - action: " + action +
                " - value: " + value);
        boolean hasPlaylist = playlist != null;
        if (media != null)
            HttpRequester.mediaViews(
                    this, media.collection, media.id, action, value, hasPlaylist,
                    hasPlaylist ? playlist.playlistInfo.id : "");
        if (channel != null) {
            if (program != null)
                HttpRequester.channelViews(
                        this, channel.id, program.id, action, value, hasPlaylist);
            else
                HttpRequester.channelViews(
                        this, channel.id, "undefined", action, value, hasPlaylist);
        }
    }


    /**
     * Any running timer is always cancelled first, so at most one exists. When enabled, the first
     * tick comes 15 s after arming and later ticks follow every 15 s. The ticks run on the Timer
     * thread, but onPlayerEvent moves the work to the UI thread.
     */
    private void setTimerEnabled(boolean enabled) {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (enabled) {
            this.timer = new Timer();
            this.timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // periodic progress report while playing
                    onPlayerEvent(5);
                }
            }, 15000, 15000);
        }
    }


	/******************************PUBLIC******************************/

    public void reset() {
        this.player = null;
        this.media = null;
        this.channel = null;
        this.program = null;
        this.playlist = null;
        this.paused = false;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Events arriving while no player is set, for example ticks already queued when reset runs,
     * are dropped before any state changes.
     */
    public void onPlayerEvent(int event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (player == null)
                    return;
                switch (event) {
                    // Sends "start" only when playback is not coming back from event 1 or 3.
                    case 0: {
                        if (!paused) {
                            sendStatistics("start", 0);
                            lastReportedTime = 0;
                        }
                        paused = false;
                        setTimerEnabled(true);
                        break;
                    }
                    // Restarts the periodic reports and position tracking without sending
                    // anything.
                    case 2: {
                        lastReportedTime = 0;
                        paused = false;
                        setTimerEnabled(true);
                        break;
                    }
                    case 4: {
                        sendStatistics("impression", 0);
                        break;
                    }
                    case 1: {
                        paused = true;
                        setTimerEnabled(false);
                        // playStartTime is refreshed after every event, including ticks. "played"
                        // is therefore the time since the previous event. Example: last tick at
                        // 1000 s, pause at 1042 s, so 42 is sent.
                        if (playStartTime > 0) {
                            playStartTime = (System.currentTimeMillis() / 1000) - playStartTime;
                            sendStatistics("played", playStartTime);
                            long time = Math.round(player.getCurrentTime() / 1000);
                            sendStatistics("time", time);
                        }
                        break;
                    }
                    case 3: {
                        paused = true;
                        setTimerEnabled(false);
                        if (playStartTime > 0) {
                            playStartTime = (System.currentTimeMillis() / 1000) - playStartTime;
                            sendStatistics("played", playStartTime);
                            // Event 3 reports the full duration in seconds, not the current
                            // position.
                            long time = player.getDuration() / 1000;
                            sendStatistics("time", time);
                        }
                        break;
                    }
                    case 5: {
                        long time = Math.round(player.getCurrentTime() / 1000);
                        // Ticks come every 15 s and a report needs at least 10 s of playback
                        // progress since the last one, so a stalled position sends nothing; each
                        // report counts the 15 s played since the tick before.
                        if ((time - lastReportedTime) >= 10) {
                            sendStatistics("played", 15);
                            sendStatistics("time", time);
                            lastReportedTime = time;
                        }
                        break;
                    }
                }
                // This runs for every event that reaches the switch, including 4, 5 and unlisted
                // numbers.
                playStartTime = System.currentTimeMillis() / 1000;
            }
        });
    }

    public void setChannel(ChannelInfo channel) {
        this.channel = channel;
    }

    public void setMedia(GeneralMediaInfo media) {
        this.media = media;
    }

    public void setProgram(ProgramInfo program) {
        this.program = program;
    }

    public void setPlayer(PlayerControl player) {
        this.player = player;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Other failures are only logged.
     */
    @Override
    public void onFailure(Call request, Throwable throwable) {
        Log.d("EitvStatisticsManager", "onFailure: " + throwable);
        if (throwable instanceof TooManyRequestsException) {
            stopPlayback();
        }
    }

    @Override
    public void onResponse(Call request, Response response) {
        Log.d("EitvStatisticsManager", "onResponse: " + response.code());
        // A rate-limited HTTP response stops casting the same way as the TooManyRequestsException
        // failure.
        if (!response.isSuccessful() && response.raw() != null && response.raw().code() == 429) {
            stopPlayback();
        }
    }

    /**
     * This override does nothing in this class.
     */
    @Override
    public void setNavigationVisible(boolean visible) {

    }

    @Override
    public void showFragment(Fragment fragment) {

    }

    @Override
    public void onCookiesCleanup() {

    }
}

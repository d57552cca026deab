/*
 * Runs the player screen as chains of requests, each answered by an Answer that shows the error
 * dialog on failure. onCreate picks the path from the intent: no media means a channel, a playlist
 * media is fetched and opened, and any other media plays directly. A channel goes to its first
 * subchannel or to the guide and live play. Playlist and subchannel paths share moveTo, which
 * rebuilds the navigation and then calls play. Every play ends in sign, which fetches the signed
 * link and installs the player. The fields are shared state that later callbacks read, so they are
 * set before the request that uses them.
 */
package com.telraren.eitvplay.userinterface.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.ChannelGuide;
import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.model.SignedLink;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.player.analytics.StatisticsManager;
import com.telraren.eitvplay.player.control.CastListener;
import com.telraren.eitvplay.player.control.PlayerControl;
import com.telraren.eitvplay.player.core.EpgClickListener;
import com.telraren.eitvplay.player.core.web.CastWebFragment;
import com.telraren.eitvplay.player.hls.EitvHlsPlayerFragment;
import com.telraren.eitvplay.player.playlist.PlaylistFragment;
import com.telraren.eitvplay.player.subchannel.MediaNavigationFragment;
import com.telraren.eitvplay.player.subchannel.MediaNavigationListener;
import com.telraren.eitvplay.player.subchannel.SubChannelFragment;
import com.telraren.eitvplay.userinterface.html.HtmlListener;
import com.telraren.powernet.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Calendar;

/**
 * The player screen: plays a media, a playlist or a channel with the player that suits it, beside
 * the list and the previous/next navigation of a playlist or a subchannel, and turns the player's
 * callbacks into view statistics. A channel with subchannels plays its medias; one without plays
 * live, with the EPG strip.
 */
public class PlayerActivity extends StatisticsManager implements CastListener, EpgClickListener,
        MediaNavigationListener, HtmlListener {
    /**
     * The media now playing: sign reads it for resume, and the playlist navigation callbacks find
     * its position from it.
     */
    private GeneralMediaInfo media;
    /**
     * Stays null unless a playlist was opened; play hands it to setPlaylist either way.
     */
    private Playlist playlist;
    private PlaylistFragment playlistFragment;
    /**
     * Named in full because the subchannel package's MediaNavigationFragment is imported. It is
     * kept so onSeekProgress can update it.
     */
    private com.telraren.eitvplay.player.playlist.MediaNavigationFragment playlistNavigation;
    /**
     * Once set, moveTo takes the subchannel branch instead of the playlist one.
     */
    private SubChannel subChannel;
    private SubChannelFragment subChannelFragment;
    /**
     * Set by playChannel. The live player gets it, and onEpgItemClick turns a clicked index back
     * into a channel id.
     */
    private Guide guide;

    /**
     * A request's answer; a failure or an unsuccessful answer shows the error message.
     */
    private abstract class Answer<T> implements Callback<T> {
        /**
         * Called only with the non-null body of a successful answer.
         */
        abstract void on(T body);

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // An error status or an empty body goes to onFailure with a null throwable, so it
            // shows the same dialog as a network failure.
            if (response.isSuccessful() && response.body() != null) {
                on(response.body());
            } else {
                onFailure(call, null);
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable throwable) {
            showErrorDialog(EitvApplication.getCurrentInstance(), getString(R.string.general_fail_message));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity);
        // This local shadows the media field, which only play sets.
        GeneralMediaInfo media = (GeneralMediaInfo) getIntent().getSerializableExtra("media");
        if (media == null) {
            // The channelId extra comes from MainActivity's guide.
            openChannel(getIntent().getStringExtra("channelId"));
        } else if (media.type.equals("playlist")) {
            // A playlist media is not played itself; its playlist is fetched and playback starts
            // from that playlist's initial media.
            pendingCall = HttpRequester.requestPlaylist(new Answer<Playlist>() {
                @Override
                void on(Playlist body) {
                    openPlaylist(body);
                }
            }, media.id, 1, 1);
        } else {
            play(media);
        }
    }

    private void openChannel(final String id) {
        pendingCall = HttpRequester.requestChannel(new Answer<Channel>() {
            @Override
            void on(final Channel channel) {
                // A channel without subchannels plays live with the guide.
                if (channel.subchannels.isEmpty()) {
                    playChannel(id);
                    return;
                }
                // Only the first subchannel is fetched at first; the others come through the
                // navigation's next and previous callbacks.
                pendingCall = HttpRequester.requestSubChannel(new Answer<SubChannel>() {
                    @Override
                    void on(SubChannel first) {
                        // Links the subchannel to its channel's info before the fragments read it.
                        first.rootChannelInfo = channel.channelInfo;
                        // get(0) requires the first subchannel to hold at least one media.
                        openSubChannel(first, first.medias.get(0));
                    }
                }, id, channel.subchannels.get(0).id, 1, false);
            }
        }, id, 1, 1, false);
    }

    private void playChannel(final String id) {
        pendingCall = HttpRequester.requestGuide(new Answer<Guide>() {
            @Override
            void on(Guide body) {
                guide = body;
                // The match's position in the guide list becomes the EPG index. For example, a
                // channel third in the list gets index 2, which onEpgItemClick later uses to find
                // it again.
                for (int index = 0; index < guide.list.size(); index++) {
                    if (guide.list.get(index).id.equals(id)) {
                        // Resets before setting the channel, the same order play uses for a media.
                        reset();
                        setChannel(guide.list.get(index));
                        playLive(id, index);
                    }
                }
            }
        });
    }

    /**
     * Sets the program on air from the channel's guide for today, then plays the channel.
     */
    private void playLive(final String id, final int epgIndex) {
        // The guide is asked for today's date. Calendar.MONTH counts from zero, so March gives 2
        // and is sent as 3.
        Calendar today = Calendar.getInstance();
        pendingCall = HttpRequester.requestChannelGuide(new Answer<ChannelGuide>() {
            @Override
            void on(ChannelGuide programs) {
                // Taken in seconds, the unit this comparison uses for start_time and end_time. For
                // a program from 1000 to 2000, now 1500 is on air, but 2000 is not, because the
                // end is excluded.
                long now = System.currentTimeMillis() / 1000;
                for (ProgramInfo program : programs.list) {
                    if (program.start_time <= now && now < program.end_time) {
                        // If several programs match, the last one set stays.
                        setProgram(program);
                    }
                }
                // stream is true and epgIndex is not negative, so sign builds the live HLS player
                // with the guide.
                sign("channels", id, true, epgIndex);
            }
        }, id, today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR));
    }

    private void openPlaylist(Playlist playlist) {
        // Stored before moveTo, whose playlist branch and play both read the field.
        this.playlist = playlist;
        playlistFragment = new PlaylistFragment();
        playlistFragment.setPlaylist(playlist);
        show(R.id.player_list_container, playlistFragment);
        // Playback starts at the playlist's initial media, not its first.
        moveTo(playlist.initial_media);
    }

    private void openSubChannel(SubChannel subChannel, GeneralMediaInfo media) {
        // Stored first so moveTo takes the subchannel branch.
        this.subChannel = subChannel;
        subChannelFragment = new SubChannelFragment();
        subChannelFragment.setSubChannel(subChannel);
        show(R.id.player_list_container, subChannelFragment);
        moveTo(media);
    }

    /**
     * Plays a media of the playlist or subchannel, with a new navigation around it.
     */
    private void moveTo(GeneralMediaInfo media) {
        if (subChannel != null) {
            // The navigation takes a GeneralMedia, so the info is wrapped in one.
            GeneralMedia current = new GeneralMedia();
            current.info = media;
            MediaNavigationFragment navigation = new MediaNavigationFragment();
            navigation.setSubChannel(subChannel);
            navigation.setMedia(current);
            navigation.setListener(this);
            // Marks the media in the subchannel list before the navigation is shown.
            subChannelFragment.selectMedia(media.id);
            show(R.id.player_navigation_container, navigation);
        } else {
            // A new navigation is made on each move. It is set as the playlist fragment's
            // listener, so choices in the list reach it.
            playlistNavigation = new com.telraren.eitvplay.player.playlist.MediaNavigationFragment();
            playlistNavigation.setPlaylist(playlist);
            playlistNavigation.setCurrentMedia(media);
            playlistNavigation.setNavigationListener(this);
            playlistFragment.setPlaylistListener(playlistNavigation);
            playlistFragment.selectMedia(media.id);
            show(R.id.player_navigation_container, playlistNavigation);
        }
        // The navigation is in place before play starts the signed-link request.
        play(media);
    }

    private void play(GeneralMediaInfo media) {
        // Stored before sign so its resume check and the navigation callbacks see this media.
        this.media = media;
        reset();
        setMedia(media);
        setPlaylist(playlist);
        // Only video and audio get the HLS player; any other type, such as "embed", gets a web
        // page. -1 marks it as not live.
        sign(media.collection, media.id, media.type.equals("video") || media.type.equals("audio"), -1);
    }

    /**
     * Asks the server for the signed address of the stream or page, then shows its player; a live
     * channel has its index in the guide.
     */
    private void sign(String collection, final String id, final boolean stream, final int epgIndex) {
        pendingCall = HttpRequester.requestSignedLink(new Answer<SignedLink>() {
            @Override
            void on(SignedLink link) {
                Fragment fragment;
                if (stream) {
                    EitvHlsPlayerFragment player = new EitvHlsPlayerFragment();
                    player.setStreamUrl(link.url);
                    player.setVideoId(id);
                    player.attachListener(PlayerActivity.this, null, EitvApplication.getCurrentUser());
                    // Live and resume exclude each other: a live channel starts without a resume
                    // position.
                    if (epgIndex >= 0) {
                        player.setLive(true);
                        player.setGuide(guide);
                        player.setEpgIndex(epgIndex);
                        player.setEpgClickListener(PlayerActivity.this);
                    } else if (media.last_view_time > 0) {
                        player.setResumeEnabled(true);
                        player.setResumePosition(media.last_view_time);
                    }
                    fragment = player;
                } else {
                    CastWebFragment page = new CastWebFragment();
                    page.setUrl(link.url);
                    page.setControlListener(PlayerActivity.this);
                    page.setHtmlListener(PlayerActivity.this);
                    fragment = page;
                }
                // Both players are handed to the statistics base as its PlayerControl.
                setPlayer((PlayerControl) fragment);
                show(R.id.player_container, fragment);
                // Event codes in this class: 0 for a loaded page or resume, 1 pause, 2 seek, 3
                // end, and 4 here once a player is installed.
                onPlayerEvent(4);
            }
        }, collection, id);
    }

    private void show(int container, Fragment fragment) {
        // Replaces without a back-stack entry, so each new player, list or navigation drops the
        // one before it.
        getSupportFragmentManager().beginTransaction().replace(container, fragment).commit();
    }

    @Override
    public void onEpgItemClick(int index) {
        // Goes back through openChannel, so the clicked channel's subchannels are checked again
        // before it plays.
        openChannel(guide.list.get(index).id);
    }

    @Override
    public void onNextMedia(GeneralMediaInfo next) {
        // Without a given media, the next one is found from the current one's position. For
        // example, the media at index 2 leads to index 3.
        moveTo(next != null ? next : playlist.media.get(playlist.media.indexOf(media) + 1));
    }

    @Override
    public void onPreviousMedia(GeneralMediaInfo previous) {
        // For example, the media at index 2 leads back to index 1.
        moveTo(previous != null ? previous : playlist.media.get(playlist.media.indexOf(media) - 1));
    }

    @Override
    public void onNextSubChannel(SubChannel data) {
        // A next subchannel starts at its first media.
        openSubChannel(data, data.medias.get(0));
    }

    @Override
    public void onPreviousSubChannel(SubChannel data) {
        // A previous subchannel starts at its last media. With 5 medias that is index 4.
        openSubChannel(data, data.medias.get(data.medias.size() - 1));
    }

    /**
     * A media's page has loaded: its view starts.
     */
    @Override
    public void onPageLoaded(String url) {
        onPlayerEvent(0);
    }

    @Override
    public void onCastResumed() {
        onPlayerEvent(0);
    }

    @Override
    public void onCastPaused() {
        onPlayerEvent(1);
    }

    @Override
    public void onSeekProcessed() {
        onPlayerEvent(2);
    }

    @Override
    public void onCastEnded() {
        onPlayerEvent(3);
    }

    @Override
    public void onSeekProgress(long time, int percent) {
        // Only the playlist path tracks watched percent. moveTo's playlist branch sets the
        // navigation together with the list.
        if (playlistFragment != null) {
            playlistFragment.setWatchedPercent(percent);
            playlistNavigation.setViewPercent(percent);
        }
    }

    /**
     * The server refused a report (429) and the player stopped. The statistics keep the player:
     * another report sent with the refused one may be refused too, and stops it again.
     */
    @Override
    public void onCastStopped() {
    }

    @Override
    public void onCastConnected() {
    }

    @Override
    public void onCastReady() {
    }

    @Override
    public void onMuteChanged(boolean isMuted) {
    }

    @Override
    public void onCastCancelled() {
    }

    @Override
    public void onCastMessage(String message) {
        // Cast messages are shown in the error dialog.
        showErrorDialog(EitvApplication.getCurrentInstance(), message);
    }
}

package com.telraren.eitvplay.player.hls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;

import androidx.core.view.ViewCompat;

import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.Subtitle;
import com.telraren.eitvcloudapi.model.SubtitleList;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.cast.session.CastEvent;
import com.telraren.eitvplay.cast.session.CastManager;
import com.telraren.eitvplay.util.AppConfig;
import com.telraren.eitvplay.image.BitmapTarget;
import com.telraren.eitvplay.image.ImageLoader;
import com.telraren.eitvplay.player.ads.AdBreakMonitor;
import com.telraren.eitvplay.player.core.EpgClickListener;
import com.telraren.eitvplay.player.control.CastListener;
import com.telraren.eitvplay.player.control.PlayerControl;
import com.telraren.eitvplay.player.watermark.WatermarkOverlay;
import com.telraren.eitvplay.storage.LocalSubtitleStore;
import com.telraren.eitvplay.ui.media.BaseFragment;
import com.telraren.eitvplay.userinterface.widgets.EpgNavigationWidget;
import com.telraren.powernet.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.panaccess.android.drm.DrmException;
import com.panaccess.android.drm.PanaccessDrm;
import com.panaccess.android.exoplayer.PanHlsExtractorFactory;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Player fragment for local files and network streams (HLS or progressive), with fullscreen
 * dialog, EPG overlay, subtitle, format and speed menus, watermark and watch-progress reporting.
 * All setters must run before onCreateView, since onCreateView reads the flags (localFile,
 * sphericalVideo, guide, live, formats) once to build the view.
 */
public class EitvHlsPlayerFragment extends BaseFragment implements PlayerControl, Player.EventListener, TransferListener, MediaSourceEventListener,
        CastManager.CastListener, EpgClickListener {
    private final static String TAG = "EitvHlsPlayer";
    private final static String ERROR_TAG = "DRM Exception";
    /**
     * Tag looked up in the parent fragment manager; when a fragment under this tag exists and is
     * visible, setupStreamPlayer hides the fullscreen and speed buttons.
     */
    private final static String TAG_FRAGMENT_MULTI_EPG = "multiepgfragment";

    private Context appContext;
    private Activity activity;
    private FrameLayout mediaContainer;
    private AppCompatTextView castingText;
    private View castMiniController;
    private PlayerView playerView;
    private LinearLayout settingsButtonsLayout;
    private RelativeLayout exoButtonsLayout;
    private View mainButtonsLayout;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ProgressBar castLoading;
    private ImageButton captionButton;
    private ImageButton languageButton;
    private ImageButton settingsButton;
    private ImageButton swapAccelerationButton;
    private ImageButton fullscreenButton;
    private DefaultTimeBar timeBar;
    /**
     * Receives progress, pause, resume, mute and error callbacks. It is set by attachListener and
     * may be null, so every call through it is guarded.
     */
    private CastListener listener;

    /**
     * Built on the first showSubtitleMenu call and reused by later subtitle menus. It reads the
     * subtitles field at click time, so a list replaced by the network callback is still used.
     */
    private PopupMenu.OnMenuItemClickListener menuItemListener;
    private View decorView;
    private Dialog fullscreenDialog;
    private View dialogDecorView;
    /**
     * Name of the chosen subtitle. Null means none has been chosen yet, while the empty string
     * means captions were switched off from the menu; configurePlayer re-applies it only when
     * non-empty.
     */
    private String selectedSubtitle;
    private SimpleExoPlayer player;
    /**
     * Assigned only when configurePlayer builds the stream player. initPlayer builds its own
     * selector without storing it, so this stays null for local files.
     */
    private com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector;
    /**
     * Replaced by both initPlayer and configurePlayer; applySubtitle loads the subtitle file
     * through whichever factory was built last.
     */
    private DataSource.Factory dataSourceFactory;
    private MediaSource mediaSource;
    /**
     * Format of the current stream source, "auto" after setupStreamPlayer. showFormatMenu uses it
     * to highlight the current entry and to skip reloading when the same format is picked again.
     */
    private String format;
    /**
     * Label of the chosen speed entry; null until the speed menu first opens, where it becomes the
     * default label.
     */
    private String playbackSpeed;
    private LinkedList<String> speedOptions;
    private boolean isFullscreen;
    /**
     * Activity system UI flags captured once in onCreateView; restoreSystemUi writes them back
     * whenever fullscreen is off.
     */
    private int defaultSystemUiVisibility;
    /**
     * Holds at most one pending task that re-shows the controller for live streams, because
     * scheduleControlsRefresh cancels the previous timer before creating a new one.
     */
    private Timer controlsTimer;
    /**
     * One-second fixed-rate timer that drives progress reporting; null while stopped.
     */
    private Timer watchTimer;
    /**
     * When true, onPause leaves playWhenReady untouched so playback carries on while the fragment
     * is paused.
     */
    private boolean keepPlaying;
    /**
     * Number of player.retry calls left. onPlayerError decrements it per retry, so with the start
     * value of 3 the fourth error is only reported and hides the player view.
     */
    private int retryCount = 3;

    /**
     * For live streams the hidden controller does not stay hidden: scheduleControlsRefresh shows
     * it again 5 seconds later.
     */
    private void hideControls() {
        if(playerView != null) {
            playerView.hideController();
            if(live) {
                scheduleControlsRefresh();
            }
        }
    }

    private void cancelWatchTimer() {
        if(watchTimer != null) {
            watchTimer.cancel();
            watchTimer = null;
        }
    }

    /**
     * TimerTask runs on the Timer's own thread, so the show call is posted to the UI thread. The
     * activity null check covers a task firing after onDestroy has cleared it.
     */
    private void scheduleControlsRefresh() {
        if(controlsTimer != null) {
            controlsTimer.cancel();
            controlsTimer = null;
        }
        // The delay is a one-shot 5000 ms, not a repeating period.
        controlsTimer = new Timer();
        controlsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showControls();
                        }
                    });
                }
            }
        }, 5000);
    }

    public void setKeepPlaying(boolean keepPlaying) {
        this.keepPlaying = keepPlaying;
    }

    // ---------------------- Declaring Parameters --------------------------
    private String videoId;
    /**
     * A file path decoded with BitmapFactory when localFile is set; otherwise handed to
     * ImageLoader and loaded asynchronously.
     */
    private String artworkPath;
    private String streamUrl;
    /**
     * Resume point in seconds; onResume multiplies it by 1000 before comparing it with
     * watchedMillis.
     */
    private long resumePosition;
    /**
     * Milliseconds counted as watched. Each watch-timer tick adds 1000 while the playhead is ahead
     * of it. onResume raises it to the resume point, and it drops back to 0 when playback ends.
     */
    private long watchedMillis;
    private boolean localFile = false;
    private boolean drmEnabled = false;
    private boolean sphericalVideo = false;
    private boolean live = false;
    /**
     * Above 1, or for any live stream, the language button is shown and opens the track dialog.
     */
    private int audioTrackCount;
    /**
     * Extra stream formats offered after "auto" in the settings menu. The caller's list is stored
     * itself, so the clear in onDestroy also empties the list that was passed in.
     */
    private List<String> formats;
    private List<Subtitle> subtitles;
    private Guide guide;
    /**
     * Together with videoId, keys the local subtitle lookup in setupLocalPlayer.
     */
    private String sourceId;
    private int epgIndex;
    /**
     * Used only to build the DRM master index URL in configurePlayer.
     */
    private int streamId;
    private boolean resumeEnabled = false;
    /**
     * EPG display mode reported through onNavigate; 2 is the fullscreen EPG mode
     */
    private int displayMode;
    /**
     * When false, the position, time bar and duration views are hidden
     */
    private boolean compactLayout = true;
    /**
     * Looked up only when a guide is set. It moves between the root FrameLayout and videoLayout as
     * fullscreen is entered and left.
     */
    private EpgNavigationWidget epgNavigation;
    private EpgClickListener epgClickListener;
    private RelativeLayout videoLayout;
    private WatermarkOverlay watermark;
    /**
     * When non-null and showing an ad, the watch timer skips its tick and the READY handler does
     * not start the watermark.
     */
    private AdBreakMonitor adBreakMonitor;
    /**
     * Guards against opening a second track dialog; the dialog's dismiss callback resets it.
     */
    private boolean chooserShowing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.eitv_player_hls_layout, container, false);
        activity = getActivity();
        if (activity != null) {
            // The base context is kept for building the player, data sources and image loads.
            // These calls use it after the view is created.
            appContext = activity.getBaseContext();
            Window window = activity.getWindow();
            if (window != null) {
                decorView = window.getDecorView();
                // Captured before any fullscreen change so the original flags can be restored
                // later.
                defaultSystemUiVisibility = decorView.getSystemUiVisibility();
            }
            mediaContainer = rootView.findViewById(R.id.media_player_main_container);
            castingText = rootView.findViewById(R.id.media_payer_casting_text);
            castMiniController = rootView.findViewById(R.id.castMiniController);
            // ------------------------- Player View -------------------------------
            videoLayout = rootView.findViewById(R.id.media_player_video_layout);
            // Two separate player views exist in the layout; the chosen one is the only one made
            // visible and bound to the player.
            if (sphericalVideo) {
                playerView = rootView.findViewById(R.id.media_player_spherical_video_view);
            } else {
                playerView = rootView.findViewById(R.id.media_player_video_view);
            }
            playerView.setVisibility(View.VISIBLE);
            playerView.setDrawingCacheEnabled(false);
            // With a guide, the EPG bar follows the controller. It is shown with the controller
            // and hidden with it, but only in fullscreen or EPG display mode 2. The listener is
            // told to mute when the bar appears and to unmute when it goes.
            if (guide != null) {
                playerView.setControllerVisibilityListener(new com.google.android.exoplayer2.ui.PlayerControlView.VisibilityListener() {
                    @Override
                    public void onVisibilityChange(int visibility) {
                        // fullscreenDialog is read here; it is created by createFullscreenDialog a
                        // few lines further down in this method.
                        if (epgNavigation != null && (isFullscreen || fullscreenDialog.isShowing() || displayMode == 2)) {
                            if (visibility == View.VISIBLE) {
                                epgNavigation.setVisibility(View.VISIBLE);
                                if (listener != null) {
                                    listener.onMuteChanged(true);
                                }
                            } else {
                                epgNavigation.setVisibility(View.GONE);
                                if (listener != null) {
                                    listener.onMuteChanged(false);
                                }
                            }
                        }
                    }
                });
            }
            // Created before any click handler is set, since enterFullscreen and exitFullscreen
            // dereference the dialog.
            createFullscreenDialog();
            mainButtonsLayout = rootView.findViewById(R.id.exo_main_buttons_layout);
            exoButtonsLayout = rootView.findViewById(R.id.exo_buttons_layout);
            playButton = exoButtonsLayout.findViewById(R.id.exo_play);
            pauseButton = exoButtonsLayout.findViewById(R.id.exo_pause);
            castLoading = exoButtonsLayout.findViewById(R.id.exo_loading_cast);
            castLoading.setVisibility(View.GONE);
            settingsButtonsLayout = rootView.findViewById(R.id.settings_buttons_layout);
            captionButton = settingsButtonsLayout.findViewById(R.id.caption_button);
            languageButton = settingsButtonsLayout.findViewById(R.id.language_button);
            settingsButton = settingsButtonsLayout.findViewById(R.id.settings_button);
            swapAccelerationButton = settingsButtonsLayout.findViewById(R.id.swap_media_acceleration);
            fullscreenButton = settingsButtonsLayout.findViewById(R.id.fullscreen_button);
            // Must follow the button lookups, because applyColors dereferences each of them.
            // timeBar has not been looked up yet at this point, so its tint is skipped here.
            applyColors();
            // Hidden by default; the setup branch below re-shows a button only when it has
            // something to offer.
            captionButton.setVisibility(View.GONE);
            languageButton.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);
            // The local branch plays the file as an HLS playlist with subtitles from local
            // storage. The stream branch ends in configurePlayer.
            if(localFile) {
                setupLocalPlayer();
            } else {
                setupStreamPlayer();
            }
            User user = getCurrentUser();
            Instance instance = getCurrentInstance();
            // The watermark needs a signed-in user, a current instance and the instance's
            // watermark flag. The text shows the user's name and email on two lines.
            if (user != null && instance != null && instance.instanceInfo.player_watermark) {
                AppCompatTextView watermarkText = rootView.findViewById(R.id.media_player_watermark);
                watermarkText.setText(String.format("%s\n%s", user.userInfo.name, user.userInfo.email));

                // One full show/hide cycle. For example, show 3000 and hide 7000 give a cycle of
                // 10000 ms, passed along with both parts.
                int cycleMillis = getCurrentInstance().instanceInfo.player_watermark_show +
                        getCurrentInstance().instanceInfo.player_watermark_hide;
                watermark = new WatermarkOverlay(activity, watermarkText,
                        getCurrentInstance().instanceInfo.player_watermark_hide,
                        cycleMillis, getCurrentInstance().instanceInfo.player_watermark_show);

                // Bounds are measured after the first layout pass, when the player view has its
                // size. The listener removes itself so it runs once.
                playerView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                watermark.updateBounds(playerView);
                                playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
            }
            // The EPG widget is configured with the instance, the click listener and the guide.
            // Its current entry is epgIndex as set before view creation.
            if (guide != null) {
                epgNavigation = rootView.findViewById(R.id.epg_navigation_layout);
                epgNavigation.applyInstance(getCurrentInstance());
                epgNavigation.setIsMultiEpgEnabled(true);
                epgNavigation.setEpgNavigationClickListener(epgClickListener);
                epgNavigation.setEpgGuide(guide);
                epgNavigation.setCurrentIndex(epgIndex);
            }
        } else {
            // Without an activity nothing is bound, so the view is returned hidden, with every
            // field left null.
            rootView.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Reverse of enterFullscreen. Android allows a view only one parent, so videoLayout is removed
     * from the dialog content before it is added back to mediaContainer.
     */
    private void exitFullscreen() {
        isFullscreen = false;
        ViewGroup parent = (ViewGroup) videoLayout.getParent();
        parent.removeView(videoLayout);
        mediaContainer.addView(videoLayout);
        // The EPG bar goes back to the root FrameLayout and is hidden there. Outside fullscreen it
        // is shown only by onNavigate with mode 2.
        if(guide != null) {
            if (epgNavigation != null && epgNavigation.getParent() != null) {
                ((ViewGroup) epgNavigation.getParent()).removeView(epgNavigation);
            }
            ((FrameLayout)rootView).addView(epgNavigation);
            epgNavigation.setVisibility(View.GONE);
        }
        // Dismissed after the views are moved out, so the dialog closes without the player inside
        // it.
        fullscreenDialog.dismiss();
        fullscreenButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity,
                R.drawable.fullscreen_button));
        // isFullscreen is already false here, so the delayed restore writes the saved default
        // flags.
        restoreSystemUi();
    }

    /**
     * Icons get the font color, and button backgrounds plus the time bar get the selected color.
     * Both defaults come from resources unless instance colors are enabled. Color.parseColor
     * throws IllegalArgumentException if an instance color string is malformed.
     */
    private void applyColors() {
        int defaultColor = getResources().getColor(R.color.white);
        int selectedColor = getResources().getColor(R.color.colorAccent);
        if(getCurrentInstance() != null && AppConfig.useInstanceColors()) {
            defaultColor = Color.parseColor(getCurrentInstance().instanceInfo.color_primary_font);
            selectedColor = Color.parseColor(getCurrentInstance().instanceInfo.color_primary_bg);
        }
        captionButton.setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
        captionButton.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
        languageButton.setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
        languageButton.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
        swapAccelerationButton.setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
        swapAccelerationButton.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
        settingsButton.setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
        settingsButton.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
        fullscreenButton.setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
        fullscreenButton.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
        playButton.setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
        playButton.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
        pauseButton.setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
        pauseButton.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
        if(timeBar != null) {
            ColorStateList tint = ColorStateList.valueOf(selectedColor);
            ViewCompat.setBackgroundTintList(timeBar, tint);
        }
        castingText.setTextColor(defaultColor);
        castingText.setBackgroundColor(selectedColor);
        // SRC_IN recolors the spinner entirely with the font color, unlike the SRC_ATOP tints used
        // above.
        castLoading.getIndeterminateDrawable().setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Builds the local-file player. Unlike configurePlayer it uses the default load control and
     * bandwidth meter, and stores no track selector in the field.
     */
    private void initPlayer() {
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(appContext);
        builder.setTrackSelector(new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(appContext));
        player = builder.build();
        playerView.setPlayer(player);

        streamUrl = "file://" + streamUrl;
        Uri uri = Uri.parse(streamUrl);
        HlsDataSourceFactory hlsDataSourceFactory = new HlsDataSourceFactory();
        // Wraps the HLS factory with this fragment as transfer listener; applySubtitle later loads
        // local subtitle files through this factory.
        dataSourceFactory = new DefaultDataSourceFactory(appContext, this, hlsDataSourceFactory);
        HlsMediaSource.Factory hlsSourceFactory = new HlsMediaSource.Factory(hlsDataSourceFactory);
        mediaSource = hlsSourceFactory.createMediaSource(uri);

        player.addListener(this);
        player.setMediaSource(mediaSource);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * Local playback: decodes the artwork, binds fullscreen toggling, starts the player, then
     * offers any subtitle files stored for this source and video.
     */
    private void setupLocalPlayer() {
        if(artworkPath != null && !artworkPath.isEmpty()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Decoded synchronously on the calling thread; a decode failure yields a null bitmap
            // wrapped in the drawable.
            Bitmap bitmap = BitmapFactory.decodeFile(artworkPath, options);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            playerView.setDefaultArtwork(drawable);
        }
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFullscreen) {
                    enterFullscreen();
                } else {
                    exitFullscreen();
                }
            }
        });
        initPlayer();
        // Each stored file becomes a Subtitle whose name is the file name and whose localPath is
        // the file path. applySubtitle matches menu titles against these names.
        List<File> localFiles = LocalSubtitleStore.getInstance().getSubtitleFiles(sourceId, videoId);
        if(localFiles != null && localFiles.size() > 0) {
            subtitles = new LinkedList<>();
            for (File file : localFiles) {
                Subtitle subtitle = new Subtitle();
                subtitle.name = file.getName();
                subtitle.localPath = file.toString();
                subtitles.add(subtitle);
            }
            captionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubtitleMenu(v);
                }
            });
            captionButton.setVisibility(View.VISIBLE);
        } else {
            captionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Stream playback: loads artwork, sets up the format, speed, fullscreen and track controls,
     * adjusts the bottom bar, and requests the subtitle list. It then builds the player with
     * format "auto".
     */
    private void setupStreamPlayer() {
        if(artworkPath != null && !artworkPath.isEmpty()) {
            // Glide delivers the bitmap later, on its callback, so the artwork may appear after
            // playback has started.
            BitmapTarget target = new BitmapTarget() {
                @Override
                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition transition) {
                    super.onResourceReady(bitmap, transition);
                    if(bitmap instanceof Bitmap) {
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        playerView.setDefaultArtwork(drawable);
                    }
                }
            };
            ImageLoader.load(appContext, artworkPath, target);
        }
        if(formats != null && !formats.isEmpty()) {
            settingsButton.setVisibility(View.VISIBLE);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFormatMenu(v);
                }
            });
        }
        swapAccelerationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpeedMenu(v);
            }
        });
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFullscreen) {
                    enterFullscreen();
                } else {
                    exitFullscreen();
                }
            }
        });
        // When the multi-EPG fragment is on screen, fullscreen and speed controls are removed from
        // this player.
        if(getParentFragmentManager().findFragmentByTag(TAG_FRAGMENT_MULTI_EPG) != null) {
            if(getParentFragmentManager().findFragmentByTag(TAG_FRAGMENT_MULTI_EPG).isVisible()) {
                fullscreenButton.setVisibility(View.GONE);
                swapAccelerationButton.setVisibility(View.GONE);
            }
        }

        View timePositionView = rootView.findViewById(R.id.exo_position);
        timeBar = rootView.findViewById(R.id.exo_progress);
        View timeDurationView = rootView.findViewById(R.id.exo_duration);
        // Live streams and non-compact layouts drop the position, time bar and duration views. The
        // settings buttons are then stretched full width and pushed to the end.
        if(live || !compactLayout) {
            timePositionView.setVisibility(View.GONE);
            timeBar.setVisibility(View.GONE);
            timeDurationView.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END;
            settingsButtonsLayout.setLayoutParams(params);
        }
        if(audioTrackCount > 1 || live) {
            if (languageButton != null) {
                languageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTrackDialog(v);
                    }
                });
            }
            languageButton.setVisibility(View.VISIBLE);
        }
        // Any earlier list is emptied before the request, and the response later replaces the
        // field with the server's list.
        if (subtitles != null) {
            subtitles.clear();
        }
        if(videoId != null && !videoId.isEmpty()) {
            // The request is asynchronous. The caption button appears only if a successful
            // response holds a SubtitleList with at least one entry.
            HttpRequester.requestSubtitlesList(new retrofit2.Callback() {
                @Override
                public void onResponse(retrofit2.Call call,
                                       retrofit2.Response response) {
                    if (response.isSuccessful()) {
                        Object object = response.body();
                        if (object instanceof SubtitleList) {
                            SubtitleList subtitleList = (SubtitleList) object;
                            if (subtitleList.subtitles != null && subtitleList.subtitles.size() > 0) {
                                subtitles = subtitleList.subtitles;
                                if (captionButton != null) {
                                    captionButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showSubtitleMenu(v);
                                        }
                                    });
                                    captionButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }

                // Failures are ignored, so the caption button stays hidden.
                @Override
                public void onFailure(retrofit2.Call call, Throwable t) {
                }
            }, "videos", videoId);
        }
        // Always starts with "auto"; showFormatMenu calls configurePlayer again with another
        // format.
        configurePlayer("auto");
    }

    /**
     * Builds a fresh HTTP data source and media source for the given format on every call. The
     * player itself is created only when none exists, so format changes reuse it. The last step
     * restores system UI.
     */
    private void configurePlayer(String format) {
        Log.d(TAG, "configurePlayer: format: " + format);
        DefaultBandwidthMeter.Builder bandwidthMeterBuilder = new DefaultBandwidthMeter.Builder(appContext);
        DefaultBandwidthMeter bandwidthMeter = bandwidthMeterBuilder.build();
        // Requests go out with the system http.agent user agent, 8-second connect and read
        // timeouts, and redirects allowed between http and https.
        String userAgent = System.getProperty("http.agent");
        DefaultHttpDataSource.Factory httpSourceFactory = new DefaultHttpDataSource.Factory();
        httpSourceFactory.setUserAgent(userAgent);
        httpSourceFactory.setConnectTimeoutMs(8000);
        httpSourceFactory.setReadTimeoutMs(8000);
        httpSourceFactory.setAllowCrossProtocolRedirects(true);
        // The session cookie is attached to every media request so the stream server sees the
        // logged-in user.
        String authCookie = HttpRequester.getCookies();
        if(authCookie != null && !authCookie.isEmpty()) {
            httpSourceFactory.getDefaultRequestProperties().set("Cookie", HttpRequester.getCookies());
        }
        dataSourceFactory = new DefaultDataSourceFactory(appContext, this, httpSourceFactory);
        this.format = format;
        if (streamUrl.contains(".m3u8")) {
            Uri uri;
            if (streamUrl.contains("?")) {
                uri = Uri.parse(streamUrl + "&format=" + format);
            } else {
                uri = Uri.parse(streamUrl + "?format=" + format);
            }
            MediaItem.Builder mediaItem = new MediaItem.Builder();
            Log.d(TAG, "configurePlayer: URI: " + uri.toString());
            HlsMediaSource.Factory hlsSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
            // With DRM, the built URI is not used. The master index URL comes from the DRM server
            // and streamId, the library resolves the top-level playlist URL, and segments go
            // through its extractor. A DrmException is logged and the item keeps no URI.
            if (drmEnabled) {
                try {
                    String masterIndexFileURL = PanaccessDrm.getInst().getResponsibleServer() + "/index.php?requestMode=m3u8&streamId=" + streamId;
                    String url = PanaccessDrm.getInst().getTopLevelStreamM3u8Url(masterIndexFileURL);
                    Log.i("TAG", "configurePlayer: url: " + url);
                    hlsSourceFactory.setExtractorFactory(new PanHlsExtractorFactory());
                    mediaItem.setUri(url);
                }catch (DrmException e){
                    Log.d(ERROR_TAG, "Exception: " + e);
                }
            } else {
                hlsSourceFactory.setExtractorFactory(new com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory());
                mediaItem.setUri(uri);
            }
            mediaSource = hlsSourceFactory.createMediaSource(mediaItem.build());
        } else {
            // Other URLs play progressively, with no format parameter.
            Uri uri = Uri.parse(streamUrl);
            Log.d(TAG, "configurePlayer: URI: " + uri.toString());
            ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
            mediaSource = mediaSourceFactory.createMediaSource(uri);
        }
        // The Handler is bound to the calling thread's looper, so source events arrive on that
        // thread.
        mediaSource.addEventListener(new Handler(), this);
        // First call only: builds the track selector, load control and player. Later calls hand
        // the new source over through prepare below.
        if(player == null) {
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(appContext);
            com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters parameters = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector.ParametersBuilder(appContext).build();
            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
            trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(appContext, trackSelectionFactory);

            // 512-byte allocation segments with target buffer bytes of 512; since time thresholds
            // take priority, buffering is governed by the durations below.
            DefaultAllocator allocator = new DefaultAllocator(true, 512);
            allocator.setTargetBufferSize(512);
            DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
            builder.setAllocator(allocator);
            trackSelector.setParameters(parameters);

            // Math.max(50000, 16666) is 50000, so min and max buffer are both 50 s. Playback
            // starts after 2.5 s buffered, or 5 s after a rebuffer.
            builder.setBufferDurationsMs(
                    /* minBufferMs= */ 50000,
                    /* maxBufferMs= */ Math.max(50000, 16666),

                    /* bufferForPlaybackMs= */ 2500,
                    /* bufferForPlaybackAfterRebufferMs= */ 5000);
            builder.setTargetBufferBytes(512);
            builder.setPrioritizeTimeOverSizeThresholds(true);

            DefaultLoadControl loadControl = builder.build();
            SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(appContext, renderersFactory);
            playerBuilder.setTrackSelector(trackSelector);
            playerBuilder.setBandwidthMeter(bandwidthMeter);
            playerBuilder.setLoadControl(loadControl);
            player = playerBuilder.build();
            player.addListener(this);
            player.setMediaSource(mediaSource);

            playerView.setPlayer(player);
        }
        playerView.requestFocus();
        playerView.showController();
        // Live streams start with the controller hidden and schedule its return after 5 s.
        if (live) {
            hideControls();
            scheduleControlsRefresh();
        }
        // With instance colors, captions use the instance font and background colors and ignore
        // styles embedded in the subtitle file.
        if (getCurrentInstance() != null && AppConfig.useInstanceColors()) {
            int fontColor = Color.parseColor(getCurrentInstance().instanceInfo.color_primary_font);
            int backgroundColor = Color.parseColor(getCurrentInstance().instanceInfo.color_primary_bg);
            CaptionStyleCompat style = new CaptionStyleCompat(fontColor,
                    backgroundColor, 0, CaptionStyleCompat.EDGE_TYPE_NONE, 0, null);
            SubtitleView subtitleView = playerView.getSubtitleView();
            subtitleView.setApplyEmbeddedStyles(false);
            subtitleView.setStyle(style);
        }
        // A subtitle chosen earlier is merged into the new source by applySubtitle; otherwise the
        // plain source is prepared. With resetPosition false, the current position is kept across
        // format changes. Note that applySubtitle replaces the caption style set just above.
        if(selectedSubtitle != null && !selectedSubtitle.isEmpty()) {
            applySubtitle();
        } else {
            player.prepare(ensureSource(mediaSource), false, false);
        }
        // Media usage with movie content type; the true flag lets the player manage audio focus.
        com.google.android.exoplayer2.audio.AudioAttributes.Builder audioAttributes = new com.google.android.exoplayer2.audio.AudioAttributes.Builder();
        audioAttributes.setUsage(C.USAGE_MEDIA);
        audioAttributes.setContentType(C.CONTENT_TYPE_MOVIE);
        com.google.android.exoplayer2.audio.AudioAttributes audio = audioAttributes.build();
        player.setAudioAttributes(audio, true);
        player.setPlayWhenReady(true);
        restoreSystemUi();
    }

    /**
     * Applied 300 ms later so it runs after the dialog or popup that triggered it has changed the
     * system UI. In fullscreen it uses flag set 5894 from API 19 on and 1798 before; otherwise it
     * restores the visibility captured in onCreateView. Both the activity and the dialog windows are
     * updated.
     */
    private void restoreSystemUi() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (decorView == null) {
                        return;
                    }
                    if (isFullscreen) {
                        int defaultFullscreen = 1798;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            defaultFullscreen = 5894;
                        }
                        decorView.setSystemUiVisibility(defaultFullscreen);
                        if (fullscreenDialog != null && dialogDecorView != null) {
                            dialogDecorView.setSystemUiVisibility(defaultFullscreen);
                        }
                    } else {
                        decorView.setSystemUiVisibility(defaultSystemUiVisibility);
                        if (fullscreenDialog != null && dialogDecorView != null) {
                            dialogDecorView.setSystemUiVisibility(defaultSystemUiVisibility);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }

    private void showControls() {
        if(playerView != null) {
            playerView.showController();
        }
    }

    /**
     * A themed dialog that hosts videoLayout while in fullscreen; its window's decor view is kept
     * so restoreSystemUi and onNavigate can set flags on it too.
     */
    private void createFullscreenDialog() {
        fullscreenDialog = new AppCompatDialog(activity, R.style.AppTheme_EitvPlayer) {
            @Override
            public void onBackPressed() {
                // Back first moves the player out of the dialog, then the default handling closes
                // the dialog.
                if(isFullscreen || fullscreenDialog.isShowing()) {
                    exitFullscreen();
                }
                super.onBackPressed();
            }
        };
        Window window = fullscreenDialog.getWindow();
        if(window != null) {
            dialogDecorView = window.getDecorView();
        }
    }

    /**
     * Lists "disabled" at position 0 followed by each subtitle name, and tints the current choice.
     * The shared listener handles clicks and dismissal restores the system UI.
     */
    private void showSubtitleMenu(View v) {
        PopupMenu subtitleMenu = new PopupMenu(activity, v);
        subtitleMenu.getMenu().add(activity.getResources().getString(R.string.cc_disabled));
        // Menu positions are shifted by one for the leading "disabled" item. For example, with
        // subtitles [English, Português] and selectedSubtitle "Português", index becomes 2. With
        // no match, null or "", it stays 0 and "disabled" is marked.
        int index = 0;
        for(int i = 0; i < subtitles.size(); i++) {
            Subtitle subtitle = subtitles.get(i);
            subtitleMenu.getMenu().add(subtitle.name);
            if(subtitle.name.equals(selectedSubtitle)) {
                index = i + 1;
            }
        }
        MenuItem item = subtitleMenu.getMenu().getItem(index);
        if(getCurrentInstance() != null && AppConfig.useInstanceColors()) {
            int selectedColor = Color.parseColor(getCurrentInstance().instanceInfo.color_primary_bg);
            SpannableString spanString = new SpannableString(item.getTitle());
            spanString.setSpan(new ForegroundColorSpan(selectedColor), 0, spanString.length(), 0);
            item.setTitle(spanString);
        } else {
            // Without instance colors, the current entry gets no highlight.
            item.setTitle(item.getTitle());
        }
        if(menuItemListener == null) {
            menuItemListener = new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    String title = item.getTitle().toString();
                    // Clicking the current choice does nothing. "Disabled" stores the empty
                    // string, which applySubtitle matches to no subtitle, so the plain source is
                    // restored.
                    if(selectedSubtitle == null || !selectedSubtitle.equals(title)) {
                        if (!title.equals(activity.getResources().getString(R.string.cc_disabled))) {
                            for (Subtitle subtitle : subtitles) {
                                if (subtitle.name.equals(title)) {
                                    selectedSubtitle = subtitle.name;
                                    break;
                                }
                            }
                        } else {
                            selectedSubtitle = "";
                        }
                        applySubtitle();
                    }
                    return true;
                }
            };
        }
        subtitleMenu.setOnMenuItemClickListener(menuItemListener);
        subtitleMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
                restoreSystemUi();
            }
        });
        subtitleMenu.show();
    }

    /**
     * The dialog opens only when none is already showing and the track selector has tracks to
     * offer.
     */
    private void showTrackDialog(View v) {
        if(!chooserShowing && TrackSelectionDialog.hasContent(trackSelector)) {
            chooserShowing = true;
            TrackSelectionDialog trackSelectionDialog = TrackSelectionDialog.create(trackSelector,
                    (di) -> chooserShowing = false);
            trackSelectionDialog.show(getParentFragmentManager(), null);
            trackSelectionDialog.applyInstance(getCurrentInstance());
        }
    }

    /**
     * Lists "auto" at position 0 then each format, with the current one tinted. A different choice
     * rebuilds the media source through configurePlayer, keeping the position.
     */
    private void showFormatMenu(View v) {
        PopupMenu formatMenu = new PopupMenu(activity, v);
        formatMenu.getMenu().add("auto");
        int index = 0;
        for(int i = 0; i < formats.size(); i++) {
            String format = formats.get(i);
            formatMenu.getMenu().add(format);
            if(format.equals(this.format)) {
                index = i + 1;
            }
        }
        MenuItem item = formatMenu.getMenu().getItem(index);
        int defaultColor = getResources().getColor(R.color.colorAccent);
        int selectedColor = defaultColor;
        if(getCurrentInstance() != null && AppConfig.useInstanceColors()) {
            selectedColor = Color.parseColor(getCurrentInstance().instanceInfo.color_primary_bg);
        }
        SpannableString spanString = new SpannableString(item.getTitle());
        spanString.setSpan(new ForegroundColorSpan(selectedColor), 0, spanString.length(), 0);
        item.setTitle(spanString);
        formatMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                String title = item.getTitle().toString();
                // format here is the field, so picking the format already in use does not reload.
                if(!format.equals(title)) {
                    configurePlayer(title);
                }
                return true;
            }
        });
        formatMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
                restoreSystemUi();
            }
        });
        formatMenu.show();
    }

    /**
     * Offers fixed rates from 0.25 to 2 around the default label. The default label maps to rate
     * 1, and a new choice is applied as playback parameters.
     */
    private void showSpeedMenu(View v) {
        PopupMenu speedMenu = new PopupMenu(activity, v);
        if(speedOptions == null) {
            speedOptions = new LinkedList<>();
            speedOptions.add("0.25");
            speedOptions.add("0.5");
            speedOptions.add("0.75");
            speedOptions.add(getResources().getString(R.string.media_acceleration_default));
            speedOptions.add("1.25");
            speedOptions.add("1.5");
            speedOptions.add("1.75");
            speedOptions.add("2");
        }
        int index = 0;
        // The first menu opening has no speed yet. At i = 0 playbackSpeed becomes the default
        // label and index 3, the default entry's position. Later openings mark the entry equal to
        // the stored label.
        for(int i = 0; i < speedOptions.size(); i++) {
            String speed = speedOptions.get(i);
            speedMenu.getMenu().add(speed);
            if(playbackSpeed == null) {
                playbackSpeed = getResources().getString(R.string.media_acceleration_default);
                index = 3;
            } else if(speed.equals(playbackSpeed)) {
                index = i;
            }
        }
        MenuItem item = speedMenu.getMenu().getItem(index);
        int defaultColor = getResources().getColor(R.color.colorAccent);
        int selectedColor = defaultColor;
        if(getCurrentInstance() != null && AppConfig.useInstanceColors()) {
            selectedColor = Color.parseColor(getCurrentInstance().instanceInfo.color_primary_bg);
        }
        SpannableString spanString = new SpannableString(item.getTitle());
        spanString.setSpan(new ForegroundColorSpan(selectedColor), 0, spanString.length(), 0);
        item.setTitle(spanString);
        speedMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                String title = item.getTitle().toString();
                if(!playbackSpeed.equals(title)) {
                    playbackSpeed = title;
                    float rate = 1f;
                    // Other labels are numeric strings, e.g. "1.5" gives a rate of 1.5f.
                    if(!title.equals(getResources().getString(R.string.media_acceleration_default))) {
                        rate = Float.parseFloat(title);
                    }
                    PlaybackParameters params = new PlaybackParameters(rate);
                    if(player != null) {
                        player.setPlaybackParameters(params);
                    }
                }
                return true;
            }
        });
        speedMenu.show();
    }

    /**
     * Moves videoLayout into the fullscreen dialog, and the EPG bar into videoLayout, visible. It
     * then recomputes the watermark bounds for the new size and applies fullscreen system UI
     * flags.
     */
    private void enterFullscreen() {
        isFullscreen = true;
        // The layout must be removed from its current parent before addContentView, since a view
        // can have only one parent.
        ViewGroup parent = (ViewGroup) videoLayout.getParent();
        parent.removeView(videoLayout);
        if(guide != null) {
            if (epgNavigation != null && epgNavigation.getParent() != null) {
                ((ViewGroup) epgNavigation.getParent()).removeView(epgNavigation);
            }
            videoLayout.addView(epgNavigation);
            epgNavigation.setVisibility(View.VISIBLE);
        }
        fullscreenDialog.addContentView(videoLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenDialog.show();

        fullscreenButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity,
                R.drawable.exit_fullscreen_button));
        // The player view changes size in the dialog, so watermark bounds are measured again after
        // the next layout.
        if(watermark != null) {
            playerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            watermark.updateBounds(playerView);
                            playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }
        restoreSystemUi();
    }

    /**
     * Finds the subtitle named selectedSubtitle and merges it into the current media source as a
     * WebVTT track. With no match, the plain source is prepared again. Either way the caption
     * style ends as white on black with a drop shadow.
     */
    private void applySubtitle() {
        String subtitleUrl = null;
        String subtitleId = null;
        for(Subtitle subtitle : subtitles) {
            // Matching requires a non-empty videoId. If several entries share the name, the last
            // one wins.
            if(videoId != null && !videoId.isEmpty() && subtitle.name.equals(selectedSubtitle)) {
                if(localFile) {
                    subtitleUrl = subtitle.localPath;
                } else {
                    subtitleUrl = subtitle.url;
                    HttpRequester.getDefaultVideoSubtitleUrl(videoId, subtitle.id);
                }
                selectedSubtitle = subtitle.name;
                subtitleId = subtitle.id;
            }
        }

        if(subtitleUrl != null && !subtitleUrl.isEmpty()) {
            Uri subtitleUri = Uri.parse(subtitleUrl);
            // The language comes from the lowercased name, and later checks override earlier ones.
            // "Português" gives pt-BR. "Deutsch / English" matches English first, then German, so
            // it gives de-AT. Any other name leaves the language empty.
            String language = "";
            if (selectedSubtitle.toLowerCase(Locale.ROOT).equals("en") || selectedSubtitle.toLowerCase(Locale.ROOT).contains("english")
                    || selectedSubtitle.toLowerCase(Locale.ROOT).contains("ingl")) {
                language = "en-US";
            }
            if (selectedSubtitle.toLowerCase(Locale.ROOT).equals("pt-br") || selectedSubtitle.toLowerCase(Locale.ROOT).equals("pt")
                    || selectedSubtitle.toLowerCase(Locale.ROOT).contains("portu"))  {
                language = "pt-BR";
            }
            if (selectedSubtitle.toLowerCase(Locale.ROOT).equals("de") || selectedSubtitle.toLowerCase(Locale.ROOT).contains("german") ||
                    selectedSubtitle.toLowerCase(Locale.ROOT).contains("deutsch") || selectedSubtitle.toLowerCase(Locale.ROOT).contains("alem")){
                language = "de-AT";
            }
            if (selectedSubtitle.toLowerCase(Locale.ROOT).equals("es") || selectedSubtitle.toLowerCase(Locale.ROOT).contains("spanish")
                    || selectedSubtitle.toLowerCase(Locale.ROOT).contains("espanhol")) {
                language = "es-419";
            }
            // The subtitle id becomes the track format id, and the default selection flag makes
            // the text renderer pick it.
            Format textFormat = Format.createTextSampleFormat(subtitleId, "text/vtt",
                    C.SELECTION_FLAG_DEFAULT, language);
            SingleSampleMediaSource subtitleSource = new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(subtitleUri, textFormat, 0L);
            MergingMediaSource mergedSource = new MergingMediaSource(mediaSource, subtitleSource);
            // With resetPosition false, playback continues from the current position with the
            // subtitle added.
            player.setMediaSource(mergedSource, false);
            player.prepare();
        } else {
            player.setMediaSource(mediaSource, false);
            player.prepare();
        }
        CaptionStyleCompat style = new CaptionStyleCompat(Color.WHITE,
                Color.BLACK, 0, CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW, 0, null);
        playerView.getSubtitleView().setStyle(style);
    }

    /**
     * Reports watch progress once a second on the UI thread for non-live content; an earlier timer
     * is cancelled first so only one runs.
     */
    private void startWatchTimer() {
        if(!live) {
            if (watchTimer != null) {
                watchTimer.cancel();
                watchTimer = null;
            }
            watchTimer = new Timer();
            watchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(adBreakMonitor != null && adBreakMonitor.isShowingAd()) {
                                    return;
                                }
                                long currentTime = getCurrentTime();
                                // Counting advances only while the playhead is ahead of the
                                // counter, and by at most 1000 per tick. Seeking forward therefore
                                // does not credit skipped time at once, and paused or rewound
                                // playback adds nothing.
                                if (currentTime > watchedMillis) {
                                    watchedMillis += 1000;
                                    // Whole percent of the duration. For example, 30000 watched of
                                    // 120000 gives 25.
                                    int currentPercentage = (int) ((watchedMillis * 100) / getDuration());
                                    Log.d(TAG, "watched percentage: " + currentPercentage + "%");
                                    if (listener != null) {
                                        listener.onSeekProgress(player.getCurrentPosition(), currentPercentage);
                                    }
                                }
                            }
                        });
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * Shows or hides the cast loading spinner and brings the controller up so it is visible.
     */
    @Override
    public void setLoading(boolean isLoading) {
        if(castLoading != null) {
            castLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
        showControls();
    }

    @Override
    public void seek(long position) {
        if(player != null) {
            player.seekTo(position);
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void stopCasting() {
        stop();
        if (listener != null) {
            listener.onCastStopped();
        }
    }

    @Override
    public void resumeCasting() {
        if (listener != null) {
            listener.onCastEnded();
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public long getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0L;
    }

    @Override
    public long getCurrentTime() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0L;
    }

    /**
     * Connected: hides the local player and buttons, shows "<broadcasting_to text>: device" with
     * the mini controller, pauses local playback and stops progress counting. Disconnected:
     * restores the views and re-prepares the current source at its position. Exceptions from views
     * released by onDestroy are caught and printed.
     */
    @Override
    public void showCastState(boolean isConnected, final String castName) {
        try {
            if (isConnected) {
                mainButtonsLayout.setVisibility(View.GONE);
                playerView.setVisibility(View.GONE);
                castingText.setVisibility(View.VISIBLE);
                castingText.setText(String.format("%s: %s", getString(R.string.broadcasting_to), castName));
                castMiniController.setVisibility(View.VISIBLE);
                showControls();
                pause();
                cancelWatchTimer();
            } else {
                mainButtonsLayout.setVisibility(View.VISIBLE);
                playerView.setVisibility(View.VISIBLE);
                player.prepare(ensureSource(mediaSource), false, false);
                castingText.setVisibility(View.GONE);
                castMiniController.setVisibility(View.GONE);
                castLoading.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSeekProcessed() {
        Log.d(TAG, "onSeekProcessed");
        if(listener != null) {
            listener.onSeekProcessed();
        }
    }

    @Override
    public void onBackRequested() {
        if (listener != null) {
            listener.onCastConnected();
        }
    }

    /**
     * On return to the fragment, live streams seek to 0 and other content may jump to the resume
     * point. Playback then restarts.
     */
    @Override
    public void onResume() {
        super.onResume();
            if (player != null) {
                if (live) {
                    player.seekTo(0);
                } else {
                    // resumePosition is in seconds. For example, 90 becomes 90000 ms and is used
                    // only if ahead of what has been watched, so returning after watching further
                    // does not jump back.
                    if (resumeEnabled && (resumePosition * 1000) > watchedMillis) {
                        watchedMillis = resumePosition * 1000;
                        seek(watchedMillis);
                    }
                }
                player.setPlayWhenReady(true);
            }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Unless keepPlaying is set, playback pauses with the fragment; onResume sets
        // playWhenReady again.
        if (player != null && !keepPlaying) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Timers and the watermark stop before the player is released, so no queued tick or watermark
     * cycle runs against a released player. Fields are then cleared for garbage collection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(controlsTimer != null) {
            controlsTimer.cancel();
            controlsTimer = null;
        }
        cancelWatchTimer();
        if(watermark != null) {
            watermark.stop();
        }
        // Surfaces are detached before release so the player lets go of the view's rendering
        // targets.
        if(player != null) {
            player.setPlayWhenReady(false);
            player.setVideoSurface(null);
            player.setVideoSurfaceHolder(null);
            player.setVideoTextureView(null);
            player.release();
            player = null;
        }
        if(formats != null) {
            formats.clear();
            formats = null;
        }
        if(subtitles != null) {
            subtitles.clear();
            subtitles = null;
        }
        // The fullscreen dialog is dismissed so its window does not outlive the fragment.
        if(fullscreenDialog != null) {
            fullscreenDialog.dismiss();
            fullscreenDialog = null;
        }
        releaseView(mediaContainer);
        activity = null;
        appContext = null;
        dataSourceFactory = null;
        mediaSource = null;
        artworkPath = null;
        videoId = null;
        streamUrl = null;
        listener = null;
        format = null;
        playbackSpeed = null;
        decorView = null;
        mediaContainer = null;
        castingText = null;
        castMiniController = null;
        playerView = null;
        settingsButtonsLayout = null;
        mainButtonsLayout = null;
        exoButtonsLayout = null;
        playButton = null;
        pauseButton = null;
        castLoading = null;
        settingsButton = null;
        swapAccelerationButton = null;
        fullscreenButton = null;
        timeBar = null;
        dialogDecorView = null;
        captionButton = null;
        languageButton = null;
        rootView = null;
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d(TAG, "onPlaybackParametersChanged");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "onLoadingChanged: isLoading: " + isLoading);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.d(TAG, "onPositionDiscontinuity: " + reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
        Log.d(TAG, "onTracksChanged");
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.d(TAG, "onRepeatModeChanged: " + repeatMode);
    }

    public String getClassName() {
        return EitvHlsPlayerFragment.class.getName();
    }

    @Override
    public void onCastEvent(CastEvent event) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.d(TAG, "onShuffleModeEnabledChanged: " + shuffleModeEnabled);
    }

    /**
     * This fragment is registered as transfer listener on every data source factory, but these
     * transfer callbacks take no action.
     */
    @Override
    public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytes) {

    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {

    }

    @Override
    public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {

    }

    @Override
    public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {

    }

    @Override
    public void I() {

    }

    @Override
    public void J0(int value) {

    }

    @Override
    public void W() {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void r() {

    }

    @Override
    public void y0(int value) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "playbackState: " + playbackState);
        // STATE_ENDED with playWhenReady set means the end of the media was reached. Progress is
        // reported one last time, capped at 100%, and then the player is rewound, stopped,
        // reloaded with the same source and left paused, ready to play again from the start.
        if (playbackState == Player.STATE_ENDED && playWhenReady) {
            if (listener != null) {
                listener.onCastEnded();
            }
            watchedMillis += 1000;
            // Capped at 100 because the final +1000 can pass the duration. For example, 120000
            // watched of 120000 gives 100 before the cap, and 121000 gives 100 after it.
            int currentPercentage = (int) ((watchedMillis * 100) / getDuration());
            if(currentPercentage > 100) {
                currentPercentage = 100;
            }
            Log.d(TAG, "watched percentage: " + currentPercentage + "%");
            if (listener != null) {
                listener.onSeekProgress(player.getCurrentPosition(), currentPercentage);
            }
            watchedMillis = 0;
            // Rewind, stop, re-prepare with the same source and pause, in that order, leave the
            // player loaded at the start and idle until play is pressed.
            player.seekTo(0);
            player.stop();
            player.prepare(ensureSource(mediaSource), false, false);
            player.setPlayWhenReady(false);
            if(watermark != null) {
                watermark.stop();
            }
            showControls();
        }
        CastManager castManager = CastManager.getInstance();
        // Once ready: when casting is active the local view switches to the cast UI. When
        // playing locally the watermark (outside ads) and the watch timer start. When ready but
        // paused both stop. Local files never run the watch timer.
        if(playbackState == Player.STATE_READY) {
            if (castManager.isCasting()) {
                showCastState(true, castManager.getCastDeviceName());
            } else if (playWhenReady) {
                playerView.setVisibility(View.VISIBLE);
                if(watermark != null) {
                    if(adBreakMonitor != null) {
                        if (!adBreakMonitor.isShowingAd()) {
                            watermark.start();
                        }
                    } else {
                        watermark.start();
                    }
                }
                if (listener != null) {
                    listener.onCastResumed();
                }
                if (!localFile) {
                    startWatchTimer();
                }
            } else {
                if(watermark != null) {
                    watermark.stop();
                }
                if (listener != null) {
                    listener.onCastPaused();
                }
                if (!localFile) {
                    cancelWatchTimer();
                }
            }
        }
    }

    /**
     * Forwards the error text, or the cause's text when the error has none, to the listener. It
     * hides the player view and retries while retries remain.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d(TAG, "onPlayerError: " + error.getMessage());
        error.printStackTrace();
        if (listener != null) {
            String msg = error.getMessage();
            if(msg == null && error.getCause() != null) {
                msg = error.getCause().getMessage();
            }
            listener.onCastMessage(msg);
        }
        playerView.setVisibility(View.GONE);
        // The view hidden above becomes visible again in onPlayerStateChanged once a retry reaches
        // READY with playWhenReady set.
        if(player != null && retryCount > 0) {
            player.retry();
            retryCount--;
        }
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setArtworkPath(String artworkPath) {
        this.artworkPath = artworkPath;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setAudioTrackCount(int count) {
        audioTrackCount = count;
    }

    public void setLocalFile(boolean localFile) {
        this.localFile = localFile;
    }

    public void setFormats(List<String> formats) {
        this.formats = formats;
    }

    public void setStreamId(int streamId){
        this.streamId=streamId;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Unlike the other setters, this one also takes effect after view creation, by moving the
     * existing EPG widget to the new index.
     */
    public void setEpgIndex(int epgIndex) {
        this.epgIndex = epgIndex;
        if(epgNavigation != null) {
            epgNavigation.setCurrentIndex(epgIndex);
        }
    }

    public void setDrmEnabled(boolean drmEnabled) {
        this.drmEnabled = drmEnabled;
    }

    public void setResumeEnabled(boolean resumeEnabled) {
        this.resumeEnabled = resumeEnabled;
    }

    /**
     * Seconds, not milliseconds; see onResume.
     */
    public void setResumePosition(int resumePosition) {
        this.resumePosition = resumePosition;
    }

    public void setSphericalVideo(boolean sphericalVideo) {
        this.sphericalVideo = sphericalVideo;
    }

    public void setGuide(Guide guide) {
        this.guide = guide;
    }

    public void setEpgClickListener(EpgClickListener epgClickListener) {
        this.epgClickListener = epgClickListener;
    }

    /**
     * Mode 2 hides the fullscreen button, marks the player as fullscreen so restoreSystemUi uses
     * fullscreen flags, and shows the EPG bar. Any other mode reverses this. The given visibility
     * flags go straight to the dialog window, and watermark bounds are refreshed after the next
     * layout.
     */
    @Override
    public void onNavigate(int displayMode, int visibility) {
        this.displayMode = displayMode;
        if(fullscreenButton != null) {
            if(displayMode == 2) {
                fullscreenButton.setVisibility(View.GONE);
                isFullscreen = true;
                if(epgNavigation != null) {
                    epgNavigation.setVisibility(View.VISIBLE);
                }
            } else {
                fullscreenButton.setVisibility(View.VISIBLE);
                isFullscreen = false;
                if(epgNavigation != null) {
                    epgNavigation.setVisibility(View.GONE);
                }
            }
        }

        if(fullscreenDialog != null && dialogDecorView != null) {
            dialogDecorView.setSystemUiVisibility(visibility);
        }
        if(watermark != null) {
            if(playerView != null) {
                playerView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                watermark.updateBounds(playerView);
                                playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
            }
        }
    }

    public void setCompactLayout(boolean compactLayout) {
        this.compactLayout = compactLayout;
    }

    /**
     * The cast registration happens only when mediaId is non-empty; the listener is always set.
     */
    public void attachListener(CastListener listener, String mediaId, User user) {
        this.listener = listener;
        if(mediaId != null && !mediaId.isEmpty()) {
            CastManager.getInstance().register(mediaId, this, user);
        }
    }

    /**
     * Returns its argument unchanged; every prepare call with an explicit source passes the
     * current mediaSource through it.
     */
    private MediaSource ensureSource(MediaSource source) {
        return source;
    }

}

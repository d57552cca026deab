package com.telraren.eitvplay.ui.medialist;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.InstanceInfo;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.util.AppConfig;
import com.telraren.eitvplay.util.UserHelper;
import com.telraren.eitvplay.image.ImageLoader;
import com.telraren.powernet.R;

import java.util.Locale;

/**
 * Adapter for a media display, containing a standard "Simple" layout with (not
 * supported) header and medias
 */
public class SimpleMediaAdapter extends MediaAdapter {
    // Instance info
    private Instance instance;
    private User user;
    private boolean isPreviewOnly;
    private boolean isMember;
    private UserGroupInfo userGroup;

    /**
     * View holder for the media object to be displayed on the list.
     * Applies the instance color scheme when <b>style enabled</b>, otherwise
     * the colors from resources.
     */
    public class SimpleMediaHolder extends RecyclerView.ViewHolder {
        // Assets
        RelativeLayout mainLayout;
        AppCompatImageView thumbnail;
        ProgressBar progressBar;
        AppCompatTextView duration;
        AppCompatImageView playlistIcon;
        AppCompatTextView mediaCount;
        AppCompatTextView title;
        AppCompatTextView publishDate;
        AppCompatImageView viewIcon;
        AppCompatTextView viewCount;
        LinearLayout overlayLayout;
        RelativeLayout previewLocked;
        AppCompatImageView previewLockedIcon;
        // Set again on a row that a locked media left without it
        View.OnClickListener clickListener;

        public SimpleMediaHolder(View itemView) {
            super(itemView);
            // Main layout
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.general_media_simple_main_layout);

            // Thumbnail
            thumbnail = (AppCompatImageView) itemView.findViewById(R.id.general_media_simple_thumbnail);

            // Progress bar
            progressBar = (ProgressBar) itemView.findViewById(R.id.general_media_simple_progress);

            // Duration
            duration = (AppCompatTextView) itemView.findViewById(R.id.general_media_simple_duration);

            playlistIcon = (AppCompatImageView) itemView.findViewById(R.id.general_media_simple_playlist_icon);
            mediaCount = (AppCompatTextView) itemView.findViewById(R.id.general_media_number_media);

            // Information
            title = (AppCompatTextView) itemView.findViewById(R.id.general_media_simple_title);
            publishDate = (AppCompatTextView) itemView.findViewById(R.id.general_media_simple_publish_date);

            // View information
            viewIcon = (AppCompatImageView) itemView.findViewById(R.id.general_media_simple_view_icon);
            viewCount = (AppCompatTextView) itemView.findViewById(R.id.general_media_simple_view_count);

            // Overlay
            overlayLayout = (LinearLayout) itemView.findViewById(R.id.general_media_simple_overlay_layout);

            // Preview locked
            previewLocked = (RelativeLayout) itemView.findViewById(R.id.general_media_simple_preview_locked);
            previewLockedIcon = (AppCompatImageView) itemView
                    .findViewById(R.id.general_media_simple_preview_locked_img);

            // Listener, the media is read from the layout's tag
            mainLayout.setOnClickListener(clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick((GeneralMediaInfo) view.getTag());
                    }
                }
            });
            // Style change if instance is not empty
            // Empty instance => predefined styles
            if (instance == null || instance.instanceInfo == null || !AppConfig.useInstanceColors()) {
                Resources res = mainLayout.getResources();

                // Set coloured overlay to thumbnail images
                int color = res.getColor(R.color.media_simple_item_general_text);
                // 0.15 is the same shade factor used for the styled overlay below.
                int overlayColor = AppConfig.shadeColor(color, 0.15f);
                mainLayout.setBackgroundColor(overlayColor);

                // Apply texts
                title.setTextColor(color);
                // Set general text color
                publishDate.setTextColor(color);
                viewCount.setTextColor(color);

            } else {
                // Specific styles
                // preview locked Icon
                AppConfig.applyImageColor(previewLockedIcon, instance);
                // Playlist icon
                AppConfig.applyIconColor(playlistIcon, instance);
                // Views icon
                AppConfig.applyIconColor(viewIcon, instance);

                // Duration colours
                duration.setBackgroundColor(Color.parseColor(instance.instanceInfo.color_primary_bg));
                duration.setTextColor(Color.parseColor(instance.instanceInfo.color_primary_font));

                // Set coloured overlay to thumbnail images
                int overlayColor = AppConfig.shadeColor(
                        (Color.parseColor(instance.instanceInfo.color_body_font)),
                        0.15f);

                mainLayout.setBackgroundColor(overlayColor);

                // Apply texts
                AppConfig.applyTextColor(mediaCount, instance);
                AppConfig.applyTextColor(title, instance);

                // Set general text color
                AppConfig.applyTextColor(publishDate, instance);
                AppConfig.applyTextColor(viewCount, instance);
            }
        }
    }

    /**
     * The order of these parameters differs from MediaListAdapter: preview-only comes before
     * member here.
     */
    public SimpleMediaAdapter(
            Instance anInstance,
            User aUser,
            boolean isUserPreviewOnly,
            boolean isUserMember,
            UserGroupInfo userGroup) {
        this.instance = anInstance;
        this.isPreviewOnly = isUserPreviewOnly;
        this.user = aUser;
        this.isMember = isUserMember;
        this.userGroup = userGroup;
        // Uses the application context, so item layouts do not take the activity theme.
        inflater = LayoutInflater.from(EitvApplication.getContext());
    }

    @Override
    public SimpleMediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.general_media_simple_item, parent, false);
        return new SimpleMediaHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is a SimpleMediaHolder because this adapter only creates that one type.
        SimpleMediaHolder mediaHolder = (SimpleMediaHolder) holder;

        // Get the media info from current position
        GeneralMediaInfo media = (GeneralMediaInfo) items.get(position);

        if (media == null) {
            return;
        }

        // Store the media on the clickable layout
        mediaHolder.mainLayout.setTag(media);
        mediaHolder.title.setText(media.name);
        mediaHolder.publishDate.setText(media.time_ago_in_words);

        // Built for every media, but shown only for playlists. Other types hide the count below.
        String numberMedia;
        // Set text for playlist
        if (media.num_media == 1) {
            numberMedia = String.valueOf(media.num_media) + "\n" +
                    EitvApplication.getContext().getResources().getString(R.string.media);
        } else {
            numberMedia = String.valueOf(media.num_media) + "\n" +
                    EitvApplication.getContext().getResources().getString(R.string.media_s);
        }
        mediaHolder.mediaCount.setText(numberMedia);

        // Playlists hide the duration, other media hide the number of medias
        boolean isPlaylist = media.type.equals("playlist");
        // The duration is shown again here for other media, and onViewRecycled restores mediaCount
        // and playlistIcon, so a reused holder shows what its new media has.
        if (isPlaylist) {
            mediaHolder.duration.setVisibility(View.GONE);
        } else {
            mediaHolder.duration.setVisibility(View.VISIBLE);
            mediaHolder.mediaCount.setVisibility(View.GONE);
            mediaHolder.playlistIcon.setVisibility(View.GONE);
        }

        boolean isEmbed = media.type.equals("embed");
        // Without an instance or its info nothing optional is shown
        InstanceInfo info = instance != null ? instance.instanceInfo : null;
        // Enable progress bar
        if (info != null && info.app_display_progress) {
            if (isEmbed && media.last_view_time > 0) {
                mediaHolder.progressBar.setVisibility(View.VISIBLE);
                mediaHolder.progressBar.setProgress(100);
            }
            // Embed not viewed yet
            else if (isEmbed && media.last_view_time == 0) {
                mediaHolder.progressBar.setVisibility(View.VISIBLE);
                mediaHolder.progressBar.setProgress(0);
            }
            // Other viewed media, except playlists
            else if (media.last_view_time > 0 && !isPlaylist) {
                mediaHolder.progressBar.setVisibility(View.VISIBLE);
                mediaHolder.progressBar.setProgress(watchedPercent(media));
            }
            // Otherwise hide the bar
            else {
                mediaHolder.progressBar.setVisibility(View.GONE);
            }
        }

        // Duration
        if (media.duration == null || media.duration.isEmpty()) {
            mediaHolder.duration.setVisibility(View.GONE);
        } else {
            mediaHolder.duration.setText(media.duration);
        }

        // User preview access and audience restriction locker
        if (!UserHelper.canView(isMember, isPreviewOnly, media.security, user, userGroup)) {
            mediaHolder.previewLocked.setVisibility(View.VISIBLE);
            mediaHolder.mainLayout.setOnClickListener(null);
        } else {
            mediaHolder.previewLocked.setVisibility(View.GONE);
            mediaHolder.mainLayout.setOnClickListener(mediaHolder.clickListener);
        }

        // Show the views icon if enabled on backend and not a playlist
        boolean displayViews = info != null && info.app_display_views && !isPlaylist;
        if (displayViews) {
            mediaHolder.viewIcon.setVisibility(View.VISIBLE);
            mediaHolder.viewCount.setVisibility(View.VISIBLE);
            String count = String.format(Locale.getDefault(), "%d", media.views);
            mediaHolder.viewCount.setText(count);
        } else {
            mediaHolder.viewIcon.setVisibility(View.GONE);
            mediaHolder.viewCount.setVisibility(View.GONE);
        }

        mediaHolder.overlayLayout.setVisibility(View.GONE);

        // Set thumbnail
        ImageLoader.load(
                EitvApplication.getContext(),
                media.thumb_url,
                mediaHolder.thumbnail);

        // check last position, if "- 1" that means the user is at
        // the bottom of the list
        if (loadMoreListener != null && (position == items.size() - 1)) {
            loadMoreListener.updateLoadMore();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The holder is cast without a type check. This adapter only creates SimpleMediaHolder
        // instances.
        super.onViewRecycled(holder);
        SimpleMediaHolder mediaHolder = (SimpleMediaHolder) holder;
        // Clear image view
        mediaHolder.thumbnail.setImageDrawable(null);

        // Restore the playlist views hidden during bind
        mediaHolder.mediaCount.setVisibility(View.VISIBLE);
        mediaHolder.playlistIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the position as the item id
     */
    @Override
    public long getItemId(int position) {
        // Ids equal positions, so inserting or removing items shifts the ids of every later row.
        return position;
    }

}

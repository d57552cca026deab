package com.telraren.eitvplay.ui.medialist;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
 * Adapter for a media display, containing a standard "General" layout with
 * supported header and medias
 */
public class MediaListAdapter extends MediaAdapter {
    // Instance info
    private Instance instance;
    private User user;
    private boolean isMember;
    private boolean isPreviewOnly;
    private UserGroupInfo userGroup;

    // Layout name and image url
    private String headerName;
    private String headerTitle;
    private String headerImageUrl;
    // Only medias whose field named filterKey holds filterValue are shown
    private String filterKey;
    private String filterValue;

    public MediaListAdapter(
            Instance anInstance,
            User aUser,
            boolean isUserMember,
            boolean isUserPreviewOnly,
            UserGroupInfo aUserGroup) {
        // The instance is kept for styling and display options. Without it, or without its info,
        // media rows keep the layout's colours and show none of the optional fields.
        this.instance = anInstance;
        this.user = aUser;
        this.isMember = isUserMember;
        this.isPreviewOnly = isUserPreviewOnly;
        this.userGroup = aUserGroup;
        // Stable ids are the positions, as getItemId shows. An id therefore follows the slot, not
        // the media in it.
        this.setHasStableIds(true);
    }

    /**
     * Creates the view holder for a media item
     *
     * @param parent the parent view group
     * @return a view holder for a media
     */
    public RecyclerView.ViewHolder createMediaItem(ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.general_media_list_item, parent, false);
        return new MediaHolder(rootView);
    }

    public Instance getInstance() {
        return instance;
    }

    public User getUser() {
        return user;
    }

    /**
     * Header visibility is decided from these strings at bind time and again when view holders are
     * created. Set them before the data is loaded so position 0 gets a header holder.
     */
    public void setHeaderInfo(String url, String headerName) {
        this.headerImageUrl = url;
        this.headerName = headerName;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public void setFilter(String key, String value) {
        this.filterKey = key;
        this.filterValue = value;
    }

    @Override
    public void addItem(Object item) {
        try {
            if (filterKey == null || String.valueOf(item.getClass().getField(filterKey).get(item)).equals(filterValue)) {
                super.addItem(item);
            }
        } catch (ReflectiveOperationException e) {
            // A media without that field does not pass the filter
        }
    }

    /**
     * Position 0 is always reported as type 0, even when no header is set. In that case
     * onCreateViewHolder falls back to a media holder for it.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder only exists at position 0 when a header name or title is set. Every
        // other holder is a media row.
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;

            /*
             * Set the name and image url of the header (media root folder)
             */
            if (headerName != null && !headerName.isEmpty()) {
                headerHolder.rootHeader.setVisibility(View.VISIBLE);

                // Loaded only when headerName is non-empty. A null headerImageUrl is passed as is.
                ImageLoader.load(EitvApplication.getContext(), headerImageUrl, headerHolder.rootHeaderIcon);
                headerHolder.rootName.setText(headerName);

            } else {
                headerHolder.rootHeader.setVisibility(View.GONE);
            }

            /*
             * Set the name of the header (current directory name)
             */
            if (headerTitle != null && !headerTitle.isEmpty()) {
                headerHolder.headerBar.setVisibility(View.VISIBLE);

                // Set styles either from instance info or from resources (constants)
                if (AppConfig.useInstanceColors()) {
                    // Apply instance color scheme
                    if (this.instance != null && this.instance.instanceInfo != null) {
                        AppConfig.applyImageColor(headerHolder.headerIcon, this.instance);
                        AppConfig.applyTextColor(headerHolder.headerNameText, this.instance);
                    }
                } else {
                    // Use default resources
                    headerHolder.headerIcon.setColorFilter(
                            EitvApplication.getContext().getResources().getColor(R.color.general_header_icon_tint));
                }
                // Set text
                headerHolder.headerNameText.setText(headerTitle);
            } else {
                headerHolder.headerBar.setVisibility(View.GONE);
            }
        } else if (holder instanceof MediaHolder) {
            MediaHolder mediaHolder = (MediaHolder) holder;

            // Get the media info from current position
            GeneralMediaInfo media = (GeneralMediaInfo) items.get(position);
            // A null entry leaves the recycled holder showing whatever it held before.
            if (media == null) {
                return;
            }

            // Store the media on the clickable layout
            mediaHolder.mainLayout.setTag(media);

            // Common fields are: title, duration, time since it was created
            mediaHolder.title.setText(media.name);
            InstanceInfo info = this.instance != null ? this.instance.instanceInfo : null;

            // Creation timestamp (instance options)
            if (info != null && info.app_display_created_at) {
                mediaHolder.publishDate.setText(media.time_ago_in_words);
                mediaHolder.publishDate.setVisibility(View.VISIBLE);
            } else {
                mediaHolder.publishDate.setVisibility(View.GONE);
            }

            // Is the media an AV media?
            boolean isAVMedia = media.type.equals("video") || media.type.equals("audio");
            // Duration
            boolean hasDuration = (isAVMedia) && info != null && info.app_display_duration;
            // Duration
            if (hasDuration) {
                mediaHolder.duration.setText(media.duration);
                mediaHolder.duration.setVisibility(View.VISIBLE);
                // Progress Bar
                if (this.instance.instanceInfo.app_display_progress) {
                    mediaHolder.progressBar.setVisibility(View.VISIBLE);
                    // Integer percentage from seconds. For example, 30 s watched of "120" gives
                    // 3000 / 120 = 25.
                    mediaHolder.progressBar.setProgress(watchedPercent(media));
                }
            } else {
                mediaHolder.duration.setVisibility(View.GONE);
            }

            // Progress bar for everything but playlists
            boolean hasProgress = (!media.type.equals("playlist"))
                    && info != null && info.app_display_progress;
            if (hasProgress) {
                // This pair of conditions also decides visibility for the progress branch that
                // follows the duration block above.
                if (media.last_view_time > 0 && (media.type.equals("video") || media.type.equals("audio"))) {
                    mediaHolder.progressBar.setVisibility(View.VISIBLE);
                    mediaHolder.progressBar.setProgress(watchedPercent(media));

                    // Embeds, quizzes, files and viewed pages show a full bar
                } else if (media.type.equals("embed") || media.type.equals("quiz") || media.type.equals("file")
                        || media.type.equals("page") && media.last_view_time > 0) {
                    mediaHolder.progressBar.setProgress(100);
                    mediaHolder.progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                mediaHolder.progressBar.setVisibility(View.GONE);
            }

            // Number of media
            boolean isPlaylist = media.type.equals("playlist");
            if (isPlaylist) {
                mediaHolder.playlistBar.setVisibility(View.VISIBLE);
                mediaHolder.duration.setVisibility(View.GONE);
                // Counts are formatted with the default locale so the digits match the device
                // language.
                mediaHolder.playlistQty.setText(String.format(Locale.getDefault(), "%d", media.num_media));
                // Singular label only for exactly one item. Zero and everything above one use the
                // plural string.
                if (media.num_media == 1) {
                    mediaHolder.playlistText
                            .setText(EitvApplication.getContext().getResources().getString(R.string.media));
                } else {
                    mediaHolder.playlistText
                            .setText(EitvApplication.getContext().getResources().getString(R.string.media_s));
                }
            } else {
                mediaHolder.playlistBar.setVisibility(View.GONE);
            }

            // Comments
            boolean displayComments = info != null && info.app_display_comments && (!isPlaylist);
            // Hidden views are made visible again here, so a holder that showed a playlist shows
            // them for the media that reuses it.
            if (displayComments) {
                mediaHolder.commentIcon.setVisibility(View.VISIBLE);
                mediaHolder.commentCount.setVisibility(View.VISIBLE);
                mediaHolder.commentCount.setText(String.format(Locale.getDefault(), "%d", media.comments));
            } else {
                mediaHolder.commentIcon.setVisibility(View.GONE);
                mediaHolder.commentCount.setVisibility(View.GONE);
            }

            // Likes
            boolean displayLikes = info != null && info.app_display_rating && (!isPlaylist);
            if (displayLikes) {
                mediaHolder.likeIcon.setVisibility(View.VISIBLE);
                mediaHolder.dislikeIcon.setVisibility(View.VISIBLE);
                mediaHolder.likeCount.setVisibility(View.VISIBLE);
                mediaHolder.dislikeCount.setVisibility(View.VISIBLE);
                mediaHolder.likeCount.setText(String.format(Locale.getDefault(), "%d", media.likes));
                mediaHolder.dislikeCount.setText(String.format(Locale.getDefault(), "%d", media.deslikes));
            } else {
                mediaHolder.likeIcon.setVisibility(View.GONE);
                mediaHolder.dislikeIcon.setVisibility(View.GONE);
                mediaHolder.likeCount.setVisibility(View.GONE);
                mediaHolder.dislikeCount.setVisibility(View.GONE);
            }

            // Views
            boolean displayViews = info != null && info.app_display_views && (!isPlaylist);
            if (displayViews) {
                mediaHolder.viewIcon.setVisibility(View.VISIBLE);
                mediaHolder.viewCount.setVisibility(View.VISIBLE);
                mediaHolder.viewCount.setText(String.format(Locale.getDefault(), "%d", media.views));
            } else {
                mediaHolder.viewIcon.setVisibility(View.GONE);
                mediaHolder.viewCount.setVisibility(View.GONE);
            }

            // Image
            ImageLoader.load(EitvApplication.getContext(), media.thumb_url, mediaHolder.thumbnail);

            // Live tag
            mediaHolder.liveView.setVisibility(View.GONE);

            // User preview access and audience restriction locker
            if (!UserHelper.canView(isMember, isPreviewOnly, media.security, user, userGroup)) {
                mediaHolder.previewLocked.setVisibility(View.VISIBLE);
                mediaHolder.mainLayout.setOnClickListener(null);
            } else {
                mediaHolder.previewLocked.setVisibility(View.GONE);
                mediaHolder.mainLayout.setOnClickListener(mediaHolder.clickListener);
            }

            // check last position, if "- 1" that means the user is at
            // the bottom of the list
            if (loadMoreListener != null && (position == items.size() - 1)) {
                loadMoreListener.updateLoadMore();
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holder is not required if header or root is empty
        boolean shouldShowHeader = (headerTitle != null && !headerTitle.isEmpty())
                || (headerName != null && !headerName.isEmpty());

        /*
         * If: We have a valid header at any level (this header)
         * and we are in the first item of the list (first item of the root)
         * We add a header
         */
        if (shouldShowHeader && viewType == 0) {
            // View will be in pos 0
            View rootView = inflater.inflate(R.layout.general_media_list_header, parent, false);
            // addHeader runs each time a header holder is created, not only once per data set.
            addHeader();
            return new HeaderHolder(rootView);
            /*
             * Else: No header, actions are media by media
             */
        } else {
            return createMediaItem(parent);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clearing the drawables lets the old bitmaps be released and stops a recycled row briefly
        // showing a stale image.
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            // Release the header image
            headerHolder.rootHeaderIcon.setImageDrawable(null);
        } else if (holder instanceof MediaHolder) {
            // Clear the media holder
            MediaHolder mediaHolder = (MediaHolder) holder;
            mediaHolder.thumbnail.setImageDrawable(null);
        }
    }

    @Override
    public void onDataSetChanged() {
        // The header is re-added after the base class updates the data, keeping position 0
        // reserved for it.
        super.onDataSetChanged();
        // Check if we need to add a header
        boolean shouldShowHeader = (headerTitle != null && !headerTitle.isEmpty())
                || (headerName != null && !headerName.isEmpty());
        if (shouldShowHeader) {
            addHeader();
        }

    }

    /**
     * View holder for the media object to be displayed on the list.
     * Applies the instance color scheme when <b>style enabled</b>.
     */
    class MediaHolder extends RecyclerView.ViewHolder {
        // View holder assets
        FrameLayout mainLayout;
        RelativeLayout infoShadow; // Information area of the box
        AppCompatTextView title;
        AppCompatTextView publishDate;
        AppCompatTextView duration;
        AppCompatImageView thumbnail;
        ProgressBar progressBar;
        LinearLayout playlistBar;
        AppCompatTextView playlistQty;
        AppCompatTextView playlistText;
        AppCompatTextView commentCount;
        AppCompatTextView likeCount;
        AppCompatTextView dislikeCount;
        AppCompatTextView viewCount;
        RelativeLayout previewLocked;
        AppCompatImageView previewIcon;
        AppCompatTextView liveView;
        AppCompatImageView commentIcon;
        AppCompatImageView dislikeIcon;
        AppCompatImageView likeIcon;
        AppCompatImageView viewIcon;
        // Set again on a row that a locked media left without it
        View.OnClickListener clickListener;

        /**
         * Style is applied once at creation from the adapter's instance, not per bind.
         */
        MediaHolder(View itemView) {
            super(itemView);

            // Assets
            this.mainLayout = (FrameLayout) itemView.findViewById(R.id.media_item_main_layout);
            this.infoShadow = (RelativeLayout) itemView.findViewById(R.id.media_item_info_shadow);
            this.title = (AppCompatTextView) itemView.findViewById(R.id.media_item_title);
            this.publishDate = (AppCompatTextView) itemView.findViewById(R.id.media_item_publish_date);
            this.duration = (AppCompatTextView) itemView.findViewById(R.id.media_item_duration);
            this.thumbnail = (AppCompatImageView) itemView.findViewById(R.id.media_item_thumbnail);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.general_media_list_progress);
            this.commentCount = (AppCompatTextView) itemView.findViewById(R.id.media_item_comment_count);
            this.likeCount = (AppCompatTextView) itemView.findViewById(R.id.media_item_like_count);
            this.dislikeCount = (AppCompatTextView) itemView.findViewById(R.id.media_item_dislike_count);
            this.viewCount = (AppCompatTextView) itemView.findViewById(R.id.media_item_view_count);
            this.commentIcon = (AppCompatImageView) itemView.findViewById(R.id.media_item_comment_icon);
            this.likeIcon = (AppCompatImageView) itemView.findViewById(R.id.media_item_like_icon);
            this.dislikeIcon = (AppCompatImageView) itemView.findViewById(R.id.media_item_dislike_icon);
            this.viewIcon = (AppCompatImageView) itemView.findViewById(R.id.media_item_view_icon);
            this.playlistBar = (LinearLayout) itemView.findViewById(R.id.media_item_playlist_bar);
            this.playlistQty = (AppCompatTextView) itemView.findViewById(R.id.media_item_playlist_qty);
            this.playlistText = (AppCompatTextView) itemView.findViewById(R.id.media_item_playlist_text);
            this.previewLocked = (RelativeLayout) itemView.findViewById(R.id.media_item_preview_locked);
            this.previewIcon = (AppCompatImageView) itemView.findViewById(R.id.media_item_preview_icon);
            this.liveView = (AppCompatTextView) itemView.findViewById(R.id.media_item_live_view);

            // Listener, the media is read from the layout's tag
            this.mainLayout.setOnClickListener(clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The tag is set in onBindViewHolder, so a click before any bind delivers
                        // null.
                        listener.onItemClick((GeneralMediaInfo) view.getTag());
                    }
                }
            });

            // Style
            this.applyInstanceStyle(instance);
        }

        /**
         * Apply the color scheme from an instance color to the media item
         * 
         * @param instance instance to apply styles
         */
        public void applyInstanceStyle(Instance instance) {

            // If no style to apply, terminate execution
            if (instance == null || instance.instanceInfo == null || !AppConfig.useInstanceColors()) {
                return;
            }

            // Parse colours
            int primaryBg = Color.parseColor(instance.instanceInfo.color_primary_bg);
            int primaryFont = Color.parseColor(instance.instanceInfo.color_primary_font);

            // Get shadow transparency from resources
            TypedValue transValue = new TypedValue();
            // The final true resolves references, so the dimen's float factor is read directly.
            EitvApplication
                    .getContext()
                    .getResources()
                    .getValue(R.dimen.media_shadow_transparency_factor, transValue, true);

            // Calculate shadow colour for background shadow box
            int infoShadowColor = AppConfig.shadeColor(primaryBg, transValue.getFloat());

            // Build the colour box
            int colors[] = {
                    Color.parseColor("#00000000"),
                    Color.parseColor("#00000000"),
                    infoShadowColor,
            };

            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, colors);

            gd.setCornerRadius(0f);

            // Set information on shadow box from top to bottom
            infoShadow.setBackground(gd);
            title.setTextColor(primaryFont);
            publishDate.setTextColor(primaryFont);
            duration.setTextColor(primaryFont);
            commentCount.setTextColor(primaryFont);
            likeCount.setTextColor(primaryFont);
            dislikeCount.setTextColor(primaryFont);
            viewCount.setTextColor(primaryFont);

            // Set icons
            commentIcon.setColorFilter(primaryFont, PorterDuff.Mode.SRC_ATOP);
            likeIcon.setColorFilter(primaryFont, PorterDuff.Mode.SRC_ATOP);
            dislikeIcon.setColorFilter(primaryFont, PorterDuff.Mode.SRC_ATOP);
            viewIcon.setColorFilter(primaryFont, PorterDuff.Mode.SRC_ATOP);

            // Live tag box
            liveView.setTextColor(primaryFont);
            liveView.setBackgroundColor(infoShadowColor);

            // Preview icon
            previewIcon.setColorFilter(primaryFont, PorterDuff.Mode.SRC_ATOP);
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        /**
         * Root Header Assets
         */
        private LinearLayout rootHeader;
        private AppCompatImageView rootHeaderIcon;
        private AppCompatTextView rootName;

        /**
         * Media Header Assets
         */
        private LinearLayout headerBar;
        private AppCompatImageView headerIcon;
        private AppCompatTextView headerNameText;

        HeaderHolder(View itemView) {
            super(itemView);
            /*
             * Root Header
             */
            this.rootHeader = (LinearLayout) itemView.findViewById(R.id.general_media_list_root_header);
            this.rootHeaderIcon = (AppCompatImageView) itemView
                    .findViewById(R.id.general_media_list_root_header_icon);
            this.rootName = (AppCompatTextView) itemView.findViewById(R.id.general_media_list_root_name);
            /*
             * Media Header
             */
            this.headerBar = (LinearLayout) itemView.findViewById(R.id.general_media_list_header);
            this.headerIcon = (AppCompatImageView) itemView.findViewById(R.id.general_media_list_header_icon);
            this.headerNameText = (AppCompatTextView) itemView.findViewById(R.id.general_media_list_name);
        }
    }
}

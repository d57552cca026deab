/*
 * Keeps a list of media as views in a vertical LinearLayout inside a NestedScrollView.
 * setMediaList rebuilds every view, createMediaView can append one more, and selectMedia marks the
 * view whose media id matches the remembered selection. A list or selection given before the view
 * exists is stored and applied in onCreateView. Subclasses supply loadNextPage, which runs
 * whenever the scroll view cannot move further down, after a scroll and after a layout, so a first
 * page too short to fill the view also leads to more loading. onFailure clears the loading flag
 * and hides the progress bar.
 */
package com.telraren.eitvplay.player.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvplay.image.ImageLoader;
import com.telraren.eitvplay.ui.media.BaseFragment;
import com.telraren.powernet.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Player-side media list: one view per media in mediaContainer, the selected one marked, and the
 * next page asked for when the list is scrolled to its end or does not fill its view.
 */
public abstract class MediaListFragment extends BaseFragment implements Callback {

    protected LinearLayout mediaContainer;
    /**
     * The view of the selected media, or null after a reset or when no view matches.
     */
    protected View selectedMediaView;
    protected boolean loading;
    protected final Object loadLock = new Object();
    private ProgressBar progressBar;
    private List<GeneralMediaInfo> mediaList;
    private String listTitle;
    /**
     * Kept without a view too, so the selection survives a rebuild of the list.
     */
    private String selectedMediaId;

    public abstract void loadNextPage();

    /**
     * Marks medias that may not be played yet; called before the views of a new list are built.
     */
    public void blockUnwatchedMedia() {
    }

    public void resetList() {
        if (mediaContainer != null)
            mediaContainer.removeAllViews();
        selectedMediaView = null;
    }

    public void setMediaList(List<GeneralMediaInfo> medias) {
        mediaList = medias;
        resetList();
        // Runs after the reset and before the views are built, so createMediaView sees any
        // playlist_blocked flags it sets.
        blockUnwatchedMedia();
        if (mediaContainer != null) {
            for (GeneralMediaInfo media : medias)
                createMediaView(media, true);
            // The views are new, so the stored selection is applied to them again.
            selectMedia(selectedMediaId);
        }
    }

    public void setListTitle(String title) {
        listTitle = title;
    }

    /**
     * Builds the view of one media, tagged with it; with addToList it is appended to the list.
     */
    public View createMediaView(GeneralMediaInfo media, boolean addToList) {
        // Inflating against mediaContainer without attaching gives the container's layout params;
        // the view is added only with addToList.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.media_list_item, mediaContainer, false);
        view.setTag(media);
        ((AppCompatTextView) view.findViewById(R.id.media_list_item_name)).setText(media.name);
        ImageLoader.load(getContext(), media.thumb_url, (AppCompatImageView) view.findViewById(R.id.media_list_item_thumb));
        view.findViewById(R.id.media_list_item_lock).setVisibility(media.playlist_blocked ? View.VISIBLE : View.GONE);
        if (addToList)
            mediaContainer.addView(view);
        return view;
    }

    public void selectMedia(String mediaId) {
        selectedMediaId = mediaId;
        if (mediaContainer == null)
            return;
        for (int i = 0; i < mediaContainer.getChildCount(); i++) {
            View view = mediaContainer.getChildAt(i);
            // Every view is set or cleared, so only matching views stay selected; each tagged
            // media needs a non-null id. A null mediaId selects nothing, and with duplicate ids
            // selectedMediaView ends as the last match.
            view.setSelected(((GeneralMediaInfo) view.getTag()).id.equals(mediaId));
            if (view.isSelected())
                selectedMediaView = view;
        }
    }

    /**
     * After a page is appended: the selected media may be among the new views.
     */
    public void updateMediaList() {
        selectMedia(selectedMediaId);
    }

    public void showLoading(boolean show) {
        if (progressBar != null)
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.media_list_fragment, container, false);
        ((AppCompatTextView) rootView.findViewById(R.id.media_list_title)).setText(listTitle);
        progressBar = rootView.findViewById(R.id.media_list_progress);
        mediaContainer = rootView.findViewById(R.id.media_list_container);
        NestedScrollView scrollView = rootView.findViewById(R.id.media_list_scroll);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int x, int y, int oldX, int oldY) {
                // canScrollVertically(1) is false at the bottom, so reaching the end asks for the
                // next page, and it may ask again on each scroll step there.
                if (!v.canScrollVertically(1))
                    loadNextPage();
            }
        });
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Content shorter than the view cannot scroll either, so after each layout pages
                // keep being asked for until the list fills the view.
                if (!v.canScrollVertically(1))
                    loadNextPage();
            }
        });
        // A list set before the view existed is built now.
        if (mediaList != null)
            setMediaList(mediaList);
        return rootView;
    }

    @Override
    public void onFailure(Call request, Throwable throwable) {
        loading = false;
        showLoading(false);
    }
}

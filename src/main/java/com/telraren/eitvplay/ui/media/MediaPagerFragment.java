/*
 * Shows media items in a horizontal ViewPager, with an optional header, thumbnail and tappable
 * title. Callers set the title, header, thumbnail, flags, items (through addItems), listener and
 * tag before onCreateView, which reads them once to build the views and a MediaPagerAdapter over
 * the items list. Items that arrive later go through setItems, which hands them straight to the
 * adapter. Taps on media or on the title reach the listener only while the progress bar is hidden.
 * Selecting the last page shows the progress bar and calls loadNextPage, and onDestroy detaches
 * the adapter and nulls the stored views, data and listener.
 */
package com.telraren.eitvplay.ui.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.image.ImageLoader;
import com.telraren.eitvplay.ui.medialist.MediaPagerAdapter;
import com.telraren.eitvplay.ui.media.listener.MediaPagerListener;
import com.telraren.eitvplay.util.AppConfig;
import com.telraren.powernet.R;

import java.util.LinkedList;
import java.util.List;

public class MediaPagerFragment extends BaseMediaFragment implements MediaPagerListener, ViewPager.OnPageChangeListener {

    private ConstraintLayout rootLayout;

    private AppCompatTextView headerText;
    private ViewPager pager;
    private ProgressBar progressBar;
    protected MediaPagerAdapter pagerAdapter;

    private String title;
    private String headerTitle;
    private String thumbUrl;

    private List<GeneralMediaInfo> items;

    private int backgroundColor = Color.DKGRAY;
    private boolean isExpanded;
    private boolean showSubtitle;
    private boolean showThumb;
    private boolean showHeader;

    private MediaPagerListener listener;
    private Object tag;

    /**
     * Keeps only GeneralMediaInfo entries and passes them to the adapter; it adds nothing to items
     * itself, so non-media objects and an empty list change nothing here.
     */
    public void setItems (List<?> aux) {

        if (items == null) {
            items = new LinkedList<>();
        }

        List<GeneralMediaInfo> fixList = new LinkedList<>();
        for(Object obj : aux){
            if(obj instanceof GeneralMediaInfo){
                fixList.add((GeneralMediaInfo)obj);
            }
        }

        // Before onCreateView there is no adapter yet, so the filtered items are not kept
        // anywhere.
        if (pagerAdapter != null) {
            pagerAdapter.addItems(fixList);
            pagerAdapter.notifyDataSetChanged();
        }

    }

    public void applyInstanceStyle (Instance instance) {
        AppConfig.applyBackground(rootLayout, instance);
        AppConfig.applyHeaderStyle(headerText, instance);
        AppConfig.applyProgressColor(progressBar, instance);
    }

    public boolean isExpanded () {
        return isExpanded;
    }
    public void hideProgress () {
        progressBar.setVisibility(View.GONE);
    }

    public void setBackgroundColor (int color) {
        this.backgroundColor = color;
    }
    public void setShowSubtitle (boolean showSubtitle) {
        this.showSubtitle = showSubtitle;
    }
    public void setShowThumb (boolean showThumb) {
        this.showThumb = showThumb;
    }

    /**
     * Ignores taps while the progress bar is visible, as it is after the last page is selected,
     * and when no listener is set.
     */
    @Override
    public void onTagClick (Object tag) {
        if (progressBar.getVisibility() == View.GONE && listener != null) {
            listener.onTagClick(tag);
        }
    }

    public void setHeaderTitle (String headerTitle) {
        this.headerTitle = headerTitle;
    }

    /**
     * Stores items for the adapter built in onCreateView. Items added after onCreateView are not
     * passed on to the pager.
     */
    public void addItems (List<?> aux) {

        if (items == null) {
            items = new LinkedList<>();
        }

        // Non-media objects are skipped, so a list without any GeneralMediaInfo leaves items
        // unchanged.
        for(Object obj : aux){
            if(obj instanceof GeneralMediaInfo){
                items.add((GeneralMediaInfo)obj);
            }
        }

    }

    public void setListener (MediaPagerListener listener) {
        this.listener = listener;
    }

    public void setExpanded (boolean isExpanded) {
        this.isExpanded = isExpanded;
    }
    public void setShowHeader (boolean showHeader) {
        this.showHeader = showHeader;
    }
    public void setThumbUrl (String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
    public void setTitle (String title) {
        this.title = title;
    }

    public void setTag (Object tag) {
        this.tag = tag;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {

        Context context;
        // When the fragment has no context, no view is built and null is returned.
        if ((context = getContext()) == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.media_pager_fragment, container, false);
        rootLayout = rootView.findViewById(R.id.media_pager_main_layout);
        headerText = rootView.findViewById(R.id.media_pager_header);
        pager = rootView.findViewById(R.id.media_pager_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.media_pager_progress_bar);
        applyInstanceStyle(getCurrentInstance());
        progressBar.setVisibility(View.GONE);

        AppCompatImageView thumb = rootView.findViewById(R.id.media_pager_thumb);
        AppCompatTextView title = rootView.findViewById(R.id.media_pager_title);

        if (showHeader && headerTitle != null && !headerTitle.isEmpty()) {
            headerText.setText(headerTitle);
            headerText.setVisibility(View.VISIBLE);
        } else {
            headerText.setVisibility(View.GONE);
        }

        // A non-empty URL loads the image whatever showThumb says; showThumb only makes the view
        // visible when there is no URL, otherwise the thumb is hidden.
        if (thumbUrl != null && !thumbUrl.isEmpty()) {

            ImageLoader.load(getContext(), thumbUrl, thumb);

        } else if (showThumb) {

            thumb.setVisibility(View.VISIBLE);

        } else {
            thumb.setVisibility(View.GONE);
        }

        // The local title view shadows the field, hence this.title; the stored tag goes on the
        // view so that a click passes it back through onTagClick.
        if (this.title != null && !this.title.isEmpty()) {
            title.setText(this.title.toUpperCase());
            title.setTag(tag);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    onTagClick(v.getTag());
                }
            });
        } else {
            title.setVisibility(View.GONE);
        }

        // Neither addItems nor setItems may have created the list; an empty one gives the adapter
        // a list and lets onPageSelected call items.size().
        if (items == null) {
            items = new LinkedList<>();
        }

        // The adapter gets this fragment as its listener, so media and tag taps pass through
        // onMediaSelected and onTagClick, where the progress check runs, before reaching the outer
        // listener.
        pagerAdapter = new MediaPagerAdapter(context, getCurrentInstance(), getCurrentUser(), items, isExpanded, showSubtitle, this);

        pager.setCurrentItem(0);
        pager.setPageMargin(20);
        pager.setClipToPadding(false);
        pager.setOffscreenPageLimit(2);
        pager.setHorizontalScrollBarEnabled(true);
        // Right padding of 70 with clipToPadding off lets part of the next page show at the right
        // edge, and the margin of 20 separates the pages.
        pager.setPadding(0,0, 70, 0);
        pager.addOnPageChangeListener(this);
        pager.setAdapter(pagerAdapter);

        // Defaults to dark gray unless setBackgroundColor was called before onCreateView; it is
        // set on rootView, while applyInstanceStyle styled rootLayout.
        rootView.setBackgroundColor(backgroundColor);

        return rootView;
    }

    /**
     * releaseView runs first, while rootLayout is still set, and the adapter is detached from the
     * pager before the references are nulled; super.onDestroy runs last.
     */
    @Override
    public void onDestroy() {

        releaseView(rootLayout);

        if (items != null) {
            items.clear();
        }

        if (pager != null) {
            pager.setAdapter(null);
        }

        title = null;
        thumbUrl = null;
        items = null;

        rootLayout = null;
        pager = null;
        pagerAdapter = null;
        listener = null;
        progressBar = null;
        tag = null;
        headerTitle = null;
        rootView = null;

        super.onDestroy();
    }

    @Override
    public void onPageSelected (int position) {
        // With 5 items, selecting position 4 shows the progress bar, which then blocks onTagClick
        // and onMediaSelected until hideProgress hides it again.
        if (position == (items.size() - 1)) {
            progressBar.setVisibility(View.VISIBLE);
            loadNextPage();
        }
    }

    /**
     * Empty here, so a subclass can override it to fetch more items and call hideProgress when
     * they arrive.
     */
    public void loadNextPage () {
    }

    /**
     * The param from the adapter is not used; the fragment's own tag is passed on instead.
     */
    @Override
    public void onMediaSelected (GeneralMediaInfo item, Object param) {
        if (progressBar.getVisibility() == View.GONE && listener != null) {
            listener.onMediaSelected(item, tag);
        }
    }

    @Override
    public void onPageScrollStateChanged (int state) {}

    @Override
    public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void reload() {}
}

package com.telraren.eitvplay.ui.media;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.eitvcloudapi.model.AudioMediaInfoList;
import com.telraren.eitvcloudapi.model.DefaultMediaList;
import com.telraren.eitvcloudapi.model.EmbedMediaList;
import com.telraren.eitvcloudapi.model.EventMediaInfoList;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Home;
import com.telraren.eitvcloudapi.model.Pagination;
import com.telraren.eitvcloudapi.model.PlaylistInfoList;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.VideoMediaInfoList;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.InstanceInfo;
import com.telraren.eitvcloudapi.model.instance.TypeInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;

import com.telraren.eitvplay.ui.medialist.MediaAdapter;
import com.telraren.eitvplay.ui.medialist.MediaListAdapter;
import com.telraren.eitvplay.ui.medialist.NextEventsAdapter;
import com.telraren.eitvplay.ui.medialist.SimpleMediaAdapter;
import com.telraren.eitvplay.ui.media.listener.MediaAdapterListener;
import com.telraren.eitvplay.ui.media.listener.MediaListListener;
import com.telraren.eitvplay.util.AppConfig;
import com.telraren.powernet.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.LinkedList;
import java.util.List;

/**
 * MediaListFragment
 * Shows media items as a list or as a grid and loads further pages on request.
 * For event lists it can also show the next events below the main list.
 */
public class MediaListFragment extends BaseMediaFragment implements MediaListListener, Callback {

    //Interface to obtain events from the Adapter
    private MediaAdapterListener listener;
    //View to manage the List
    protected RecyclerView recyclerView;
    //Progress Bar View
    protected ProgressBar progressBar;
    //View Text
    protected AppCompatTextView noDataText;
    //Button
    protected AppCompatImageButton loadMoreButton;
    //Related to pagination
    protected Pagination pagination;
    //Adapter for All the MediaList data
    private MediaAdapter adapter;
    //Running request, cancelled when the view is destroyed
    private Call loader;
    private List<GeneralMediaInfo> mediaItems;
    //Object for Media items objects
    private DefaultMediaList mediaList;
    //Additional views for Next Events on Event Items
    private LinearLayout additionalLayout;
    private AppCompatImageView additionalHeaderIcon;
    private AppCompatTextView additionalHeaderName;
    private RecyclerView additionalRecyclerView;

    private UserGroupInfo userGroup;
    //Selects the adapter: 0 for MediaListAdapter, 1 for SimpleMediaAdapter
    private int listType = 0;
    protected boolean hasSubItems;
    protected boolean hasSortOrder;
    private Home homeData;
    private int spanCount = 1;
    private boolean gridMode = false;
    private MediaListListener parentListener;
    private String filterKey;
    private String filterValue;
    private String titleOverride;

    public MediaListFragment() {
    }

    /**
     * Acts only on an EventMediaInfoList with a non-empty next events list. Otherwise the
     * additional layout keeps its current visibility, which onCreateView and reload set to hidden.
     */
    private void showNextEvents(DefaultMediaList mediaList){
        if(mediaList instanceof EventMediaInfoList){
            LinkedList<GeneralMediaInfo> nextEventList = ((EventMediaInfoList) mediaList).getNextEvents();
            if(nextEventList != null && !nextEventList.isEmpty()){
                additionalHeaderName.setText(getString(R.string.next_events));
                // Each call builds a new adapter, so a later page replaces the next events shown
                // instead of adding to them.
                NextEventsAdapter nextEventsAdapter = new NextEventsAdapter(getCurrentInstance(), getCurrentUser());

                additionalLayout.setVisibility(View.VISIBLE);
                additionalRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                additionalRecyclerView.setAdapter(nextEventsAdapter);
                additionalRecyclerView.setNestedScrollingEnabled(false);
                nextEventsAdapter.setItems(nextEventList);
                nextEventsAdapter.notifyDataSetChanged();
                // The next events count as content, so the no data message is hidden even when the
                // main list is empty.
                noDataText.setVisibility(View.GONE);
            }
        }
    }

    private void requestHome(int page){
        loader = HttpRequester.requestHome(this, page);
    }

    /**
     * Only GeneralMediaInfo elements are added and others are skipped silently. An empty list
     * shows the empty state only if the adapter holds nothing yet. With items already shown, an
     * empty list adds nothing and keeps them.
     */
    public void addMediaItems(List<?> mediaItemsList) {
        boolean showEmptyMessage = true;
        //Nothing received and nothing shown yet: let the adapter show its empty state
        if(mediaItemsList.size() == 0 && adapter.getMediaCount() == 0){
            adapter.showEmptyState();
        } else {
            for(Object obj : mediaItemsList){
                if(obj instanceof GeneralMediaInfo){
                    adapter.addItem(obj);
                    showEmptyMessage = false;
                }
            }
            //Hide the no data message once an item was added
            if(!showEmptyMessage){
                AppCompatTextView noDataText = rootView.findViewById(R.id.general_media_list_no_data_txt);
                noDataText.setVisibility(View.GONE);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Applies the style of the given Instance to all the views
     *
     * @param instance instance whose style is applied, ignored when null
     */
    public void applyInstanceStyle(Instance instance) {
        // A null instance, or one without info, leaves every view with its layout styling.
        if (instance != null && instance.instanceInfo != null) {
            AppConfig.applyBackground(rootView, instance);
            AppConfig.applyTextColor(noDataText, instance);
            AppConfig.applyProgressColor(progressBar, instance);
            AppConfig.applyIconColor(additionalHeaderIcon, instance);
            AppConfig.applyTextColor(additionalHeaderName, instance);
            InstanceInfo inInfo = instance.instanceInfo;
            if (inInfo != null) {
                // Both colours go through Color.parseColor, which throws on a string it cannot
                // parse. The body background tints the icon and the body font colour fills the
                // button, which gives the button its inverted look.
                int bodyBgColor = Color.parseColor(inInfo.color_body_bg);
                int bodyFontColor = Color.parseColor(instance.instanceInfo.color_body_font);
                loadMoreButton.setColorFilter(bodyBgColor, PorterDuff.Mode.SRC_ATOP);
                loadMoreButton.setBackgroundColor(bodyFontColor);
            }
        }
    }

    /**
     * Picks the title from the type info matching the list's class. Returns an empty string when
     * there is no instance or instance info, no list, or no matching type info.
     */
    public String getInstanceTitle(){
        if(getCurrentInstance() != null && getCurrentInstance().instanceInfo != null && mediaList != null){
            TypeInfo instanceObject = null;
            if(mediaList instanceof AudioMediaInfoList)
                instanceObject = getCurrentInstance().instanceInfo.audioInfo;
            if(mediaList instanceof EmbedMediaList)
                instanceObject = getCurrentInstance().instanceInfo.embedInfo;
            if(mediaList instanceof VideoMediaInfoList)
                instanceObject = getCurrentInstance().instanceInfo.videoInfo;
            if(mediaList instanceof PlaylistInfoList)
                instanceObject = getCurrentInstance().instanceInfo.playlistInfo;
            if(mediaList instanceof EventMediaInfoList)
                instanceObject = getCurrentInstance().instanceInfo.eventInfo;
            if(instanceObject != null)
                return instanceObject.title;
        }
        return "";
    }

    public boolean isGridMode(){
        return gridMode;
    }

    public void clearMediaList(){
        // The load more button is hidden even when the early return below keeps the current items.
        loadMoreButton.setVisibility(View.GONE);
        RecyclerView recyclerView = rootView.findViewById(R.id.general_media_list_recyclerview);
        if (recyclerView.isComputingLayout()) {
            return;
        }
        if (adapter != null) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null list sends no request. Each type is checked on its own, so the request depends only
     * on the list's runtime class.
     */
    public void requestPage(int page) {
        //Validation of the Media List Objects Types to make the correct calls
        if (mediaList == null) {
            return;
        }
        if (mediaList instanceof AudioMediaInfoList) {
            loader = HttpRequester.requestAudioList(this, page);
        }
        if (mediaList instanceof EmbedMediaList) {
            loader = HttpRequester.requestEmbedMediaList(this, page);
        }
        if (mediaList instanceof VideoMediaInfoList) {
            loader = HttpRequester.requestVideoList(this, page);
        }
        if (mediaList instanceof PlaylistInfoList) {
            loader = HttpRequester.requestPlaylistList(this, page);
        }
        if (mediaList instanceof EventMediaInfoList) {
            loader = HttpRequester.requestEventList(this, page);
        }
    }

    public void nudgeScroll () {
        // Runs 300 ms later and scrolls 50 px below the current position. The view is looked up
        // again at that time and skipped if it is gone.
        Handler h = new Handler();
        h.postDelayed( new Runnable () {
            @Override
            public void run () {
                RecyclerView recyclerView = rootView.findViewById(R.id.general_media_list_recyclerview);
                if (recyclerView != null) {
                    recyclerView.smoothScrollBy(recyclerView.getScrollX(), recyclerView.getScrollY() + 50);
                }
            }
        }, 300L);
    }

    public void setParentListener(MediaListListener listener){
        this.parentListener = listener;
    }

    public void setHasSortOrder(boolean hasSortOrder) {
        this.hasSortOrder = hasSortOrder;
    }

    public void setLoader(Call loader) {
        this.loader = loader;
    }

    public void setMediaList(DefaultMediaList mediaList) {
        this.mediaList = mediaList;
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    public void setListener(MediaAdapterListener listener) {
        this.listener = listener;
    }

    public void setMediaItems(List<GeneralMediaInfo> mediaItems) {
        this.mediaItems = new LinkedList<>(mediaItems);
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setHasSubItems(boolean hasSubItems){
        this.hasSubItems = hasSubItems;
    }

    public void setFilter(String key, String value){
        this.filterKey = key;
        this.filterValue = value;
    }

    public void setTitleOverride(String title){
        this.titleOverride = title;
    }

    public void setShowLoadMore(boolean show) { }

    public void setUserGroup(UserGroupInfo userGroup) {
        this.userGroup = userGroup;
    }

    /**
     * Both this.pagination and the argument must be non-null. The scroll is nudged only when the
     * page number changes.
     */
    public void updatePagination(Pagination pagination){
        if(pagination.current != this.pagination.current){
            nudgeScroll();
        }
        this.pagination = pagination;
    }

    //Called when the view is created
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflaters View Reference
        rootView = inflater.inflate(R.layout.general_media_list_layout, container, false);
        //No Data Message
        noDataText = rootView.findViewById(R.id.general_media_list_no_data_txt);
        //Set up Progress Bar
        progressBar = rootView.findViewById(R.id.general_list_progress_bar);
        //Reference View For the Button that makes more calls
        loadMoreButton = rootView.findViewById(R.id.general_media_list_load_more_btn);
        loadMoreButton.setVisibility(View.GONE);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//Different depending on which is not null
                // List mode asks for the next page whenever a list exists and relies on the
                // response to say whether it is the last one. Home mode asks only in grid mode and
                // while the last page has not been reached. Both read pagination, so it must be
                // set before the button can be clicked.
                if(mediaList != null ) {
                    progressBar.setVisibility(View.VISIBLE);
                    requestPage(pagination.current + 1);
                    loadMoreButton.setVisibility(View.GONE);
                } else if(gridMode && !pagination.last){
                    progressBar.setVisibility(View.VISIBLE);
                    requestHome(pagination.current + 1);
                }
            }
        });
        //If the Adapter is not assigned yet
        if(this.adapter == null) {
            // A listType other than 0 or 1 leaves the adapter null, and the RecyclerView below
            // then gets no adapter.
            if(listType == 0) {
                MediaListAdapter adapter = new MediaListAdapter(getCurrentInstance(), getCurrentUser(), hasSubItems, hasSortOrder, userGroup);
                // A non-empty override wins over the title taken from the instance.
                if(titleOverride != null && !titleOverride.isEmpty()){
                    adapter.setHeaderTitle(titleOverride);
                } else {
                    adapter.setHeaderTitle(getInstanceTitle());
                }
                adapter.setFilter(filterKey, filterValue);
                this.adapter = adapter;
            } else if(listType == 1){
                this.adapter = new SimpleMediaAdapter(getCurrentInstance(), getCurrentUser(), hasSubItems, hasSortOrder, userGroup);
            }
        }
        //Assigning a Listener and ParentListener to the Adapter depending on its state
        if(this.adapter != null) {
            this.adapter.setAdapterListener(this.listener);
            // A parent listener takes over list events from this fragment.
            if (parentListener == null) {
                this.adapter.setListListener(this);
            } else {
                this.adapter.setListListener(this.parentListener);
            }
        }
        //Setting Up the RecyclerView with the Adapter
        recyclerView = (RecyclerView) rootView.findViewById(R.id.general_media_list_recyclerview);
        if(gridMode){
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            // Width in dp decides the columns. For example, 1080 px at density 2.625 is about 411
            // dp, giving 1 column. 1200 px at density 1.5 is 800 dp, giving 2 columns.
            float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
            if(dpWidth < 600)
                spanCount = 1;
            else
                spanCount = 2;
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        recyclerView.setAdapter(this.adapter);
        recyclerView.setNestedScrollingEnabled(false);

        //We Process the Additional Data Service Returns (For Event Adapter)
        additionalLayout = rootView.findViewById(R.id.general_media_list_aditional_layout);
        additionalHeaderIcon = rootView.findViewById(R.id.general_media_list_aditional_header_icon);
        additionalHeaderName = rootView.findViewById(R.id.general_media_list_aditional_header_name);
        additionalRecyclerView = rootView.findViewById(R.id.general_media_list_aditional_recyclerview);
        additionalLayout.setVisibility(View.GONE);

        // A media list takes precedence over mediaItems. Its pagination is adopted only when it
        // already holds items; otherwise pagination stays unset.
        if(this.mediaList != null) {
            if (this.mediaList.getMediaList().size() > 0) {
                addMediaItems(this.mediaList.getMediaList());
                this.pagination = this.mediaList.getPagination();
                //Show content
                noDataText.setVisibility(View.GONE);
            }
            showNextEvents(mediaList);
        } else if(mediaItems != null && mediaItems.size() > 0) {
            // In grid mode the given items are not shown. Page 1 of home is fetched instead and
            // accumulated from scratch.
            if(gridMode){
                //We clear the data and ask for the 1st page
                clearMediaList();
                homeData = null;
                pagination = new Pagination();
                //These values are going to be overridden by the response
                pagination.last = false;
                pagination.current = 1;
                //We Ask for the First Page
                loader = HttpRequester.requestHome(this, 1);
            } else {
                addMediaItems(mediaItems);
                //We Assume we HAVE ALL THE ITEMS in this list
                this.pagination = new Pagination();
                this.pagination.last = true;
                this.pagination.current = 1;
            }
            //Show content
            noDataText.setVisibility(View.GONE);
        }
        // The bar is hidden here even while the first home request is still running.
        progressBar.setVisibility(View.GONE);
        applyInstanceStyle(getCurrentInstance());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the running request keeps a late response from reaching views that are about
        // to be nulled.
        if (loader != null) {
            loader.cancel();
        }
        loader = null;
        if (mediaItems != null)
            mediaItems.clear();
        mediaItems = null;
        pagination = null;
        recyclerView = null;
        progressBar = null;
        noDataText = null;
        mediaList = null;
        adapter = null;
        listener = null;

        parentListener = null;
        filterKey = null;
        filterValue = null;
        titleOverride = null;
    }

    @Override
    public void onResponse(Call request, Response response) {
        // Only successful responses are handled; any other goes to onFailure. The progress bar is
        // hidden in every case.
        if(response.isSuccessful()) {
            if(response.body() instanceof  AudioMediaInfoList
                    || response.body() instanceof EmbedMediaList
                    || response.body() instanceof VideoMediaInfoList
                    || response.body() instanceof PlaylistInfoList
                    || response.body() instanceof EventMediaInfoList) {
                DefaultMediaList mediaList = (DefaultMediaList)response.body();

                addMediaItems(mediaList.getMediaList());
                updatePagination(mediaList.getPagination());
                showNextEvents(mediaList);
            }
            if(response.body() instanceof Home){
                Home newHomeData = (Home)response.body();
                // The first home page drops up to 4 leading medias. For example, 10 medias become
                // 6, and 3 medias become none.
                if(homeData == null){
                    //Store all the data
                    homeData = newHomeData;
                    //We need to cut the first 4 array elements
                    for(int x = 0; x < 4; x++) {
                        if(homeData.medias.size() != 0)
                            homeData.medias.remove(0);
                        else
                            break;
                    }
                } else {
                    //Later pages only add their medias
                    homeData.medias.addAll(newHomeData.medias);
                    homeData.pagination = newHomeData.pagination;
                }
                addMediaItems(newHomeData.medias);
                updatePagination(homeData.pagination);
            }
        } else {
            onFailure(request, null);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Call request, Throwable throwable) {
        // A cancelled request belongs to a view that is gone
        if (request.isCanceled()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // The load more button asks again for the page that failed
        pagination.current = Integer.parseInt(request.request().url().queryParameter("page")) - 1;
        updateLoadMore();
    }

    @Override
    public void updateLoadMore() {
        // Requires pagination to be set.
        if (pagination.last) {
            loadMoreButton.setVisibility(View.GONE);
        } else {
            loadMoreButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void reload() {
        // Only list mode can reload. Pagination is reset in place, so it must already exist.
        if (mediaList != null) {
            progressBar.setVisibility(View.VISIBLE);
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            loadMoreButton.setVisibility(View.GONE);

            additionalLayout.setVisibility(View.GONE);
            // The next events adapter is detached here and rebuilt by showNextEvents from the page
            // 1 response.
            additionalRecyclerView.setAdapter(null);

            //We reset the pagination and ask for the first page
            pagination.last = false;
            pagination.current = 1;
            requestPage(1);
        }
    }
}

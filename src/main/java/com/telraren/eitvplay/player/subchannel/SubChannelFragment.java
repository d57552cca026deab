/*
 * Lists one subchannel's medias through MediaListFragment and loads further pages on demand. Each
 * page's medias are added as views and appended to the shared SubChannel. setSubChannel must run
 * before onCreateView, which reads the subchannel name.
 */
package com.telraren.eitvplay.player.subchannel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.player.media.MediaListFragment;

import retrofit2.Call;
import retrofit2.Response;

public class SubChannelFragment extends MediaListFragment {

    private SubChannel subChannel;
    private String channelId;
    private boolean useCache;

    /**
     * The root channel id recorded here is used for every later page request.
     */
    public void setSubChannel(SubChannel channel) {
        subChannel = channel;
        setMediaList(subChannel.medias);
        channelId = subChannel.rootChannelInfo.id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setListTitle(subChannel.subChannelInfo.name);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResponse(Call request, Response rawResponse) {
        // A failed or non-SubChannel body adds nothing. The loading state is still cleared below,
        // so a later loadNextPage can retry.
        if (rawResponse.body() instanceof SubChannel) {
            SubChannel response = (SubChannel) rawResponse.body();
            for (GeneralMediaInfo data : response.medias) {
                createMediaView(data, true);
            }
            subChannel.medias.addAll(response.medias);
            subChannel.pagination = response.pagination;
            updateMediaList();
        }
        loading = false;
        showLoading(false);
        // Wakes a thread waiting on loadLock for the page to arrive.
        synchronized (loadLock) {
            loadLock.notify();
        }
    }

    @Override
    public void resetList() {
    }

    @Override
    public void loadNextPage() {
        // The pagination follows each response, so each call asks for the page after the last one.
        if (!subChannel.pagination.last && !loading) {
            showLoading(true);
            HttpRequester.requestSubChannel(this, channelId, subChannel.subChannelInfo.id, subChannel.pagination.current + 1, useCache);
            loading = true;
        }
    }

}

package com.telraren.eitvplay.player.subchannel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.player.media.MediaListFragment;

import http.Request;
import http.Response;

/**
 * Media list for one subchannel page set, loading further pages on demand.
 */
public class SubChannelFragment extends MediaListFragment {

    private SubChannel subChannel;
    private String channelId;
    private boolean useCache;

    /**
     * Must be called before onCreateView, which reads the subchannel name.
     */
    public void setSubChannel(SubChannel channel) {
        subChannel = channel;
        setMedias(subChannel.medias);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(subChannel.subChannelInfo.name);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResponse(Request request, Response rawResponse) {
        // Medias are appended only for a SubChannel body; loading is cleared on any response so
        // the list can retry.
        if (rawResponse.body() instanceof SubChannel) {
            SubChannel response = (SubChannel) rawResponse.body();
            for (GeneralMediaInfo data : response.medias) {
                addMedia(data, true);
            }
            notifyMediasChanged();
        }
        loading = false;
        showLoading(false);
        // Wakes a thread waiting on loadingLock for the page to arrive.
        synchronized (loadingLock) {
            loadingLock.notify();
        }
    }

    @Override
    public void resetList() {
    }

    @Override
    public void loadMore() {
        // The pagination is never updated from responses here, so the same next page number is
        // requested each time.
        if (!subChannel.pagination.last && !loading) {
            showLoading(true);
            HttpRequester.requestSubChannel(this, channelId, subChannel.subChannelInfo.id, subChannel.pagination.current + 1, useCache);
            loading = true;
        }
    }

}

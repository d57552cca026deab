/*
 * Shows "previous" and "next" buttons around the playing media of a subchannel. Taps become
 * listener calls that select a neighbouring media, or a neighbouring subchannel past either end of
 * the list. setMedia and setSubChannel must be called before onCreateView. That method locates the
 * media in subChannel.medias and requests the neighbour details. It also requests the root
 * channel, whose response starts background loads of the adjacent subchannels. A tap moves
 * currentIndex first, then calls the listener, fetches another page, or undoes the move. The
 * navigating flag drops further taps until a request finishes or a move is undone.
 */
package com.telraren.eitvplay.player.subchannel;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.model.SubChannelInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.util.AppConfig;
import com.telraren.eitvplay.image.ImageLoader;
import com.telraren.eitvplay.ui.media.BaseFragment;
import com.telraren.powernet.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MediaNavigationFragment extends BaseFragment implements Callback {

    private GeneralMedia media;
    private SubChannel subChannel;
    private Channel channel;
    /**
     * previousSubChannel collects every page of the subchannel before this one; nextSubChannel
     * holds only the first page of the one after.
     */
    private SubChannel previousSubChannel, nextSubChannel;
    private MediaNavigationListener listener;
    private RelativeLayout previousLayout, nextLayout;
    private AppCompatImageView previousThumbView, nextThumbView;
    private AppCompatTextView previousTitleView, previousNameView;
    private AppCompatTextView nextTitleView, nextNameView;
    /**
     * Index of the playing media in subChannel.medias. A tap changes it before the target is
     * known, and undoNavigation moves it back when the target cannot be reached.
     */
    private int currentIndex;
    /**
     * Set by the click handlers. Cleared by the loadMediaNavigation result or by undoNavigation.
     */
    private boolean navigating;

    /**
     * Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
     */
    private void applyInstanceColors(Instance instance) {
        if (instance == null || !AppConfig.useInstanceColors())
            return;
        int bgColor = Color.parseColor(instance.instanceInfo.color_body_bg);
        int fontColor = Color.parseColor(instance.instanceInfo.color_body_font);
        rootView.setBackgroundColor(bgColor);
        previousTitleView.setTextColor(fontColor);
        previousNameView.setTextColor(fontColor);
        nextTitleView.setTextColor(fontColor);
        nextNameView.setTextColor(fontColor);
    }

    /**
     * The response replaces this.media with the server's copy. Its previous_media and next_media
     * fill the two buttons, and each button is hidden when its neighbour is absent or the request
     * fails. navigating is cleared on every outcome.
     */
    private void loadMediaNavigation(GeneralMedia media) {
        HttpRequester.requestSubChannelMedia(
                new Callback() {
                    @Override
                    public void onFailure(Call request, Throwable throwable) {
                        previousLayout.setVisibility(View.GONE);
                        nextLayout.setVisibility(View.GONE);
                        navigating = false;
                    }

                    @Override
                    public void onResponse(Call request, Response rawResponse) {
                        if (rawResponse.isSuccessful() && rawResponse.body() instanceof GeneralMedia) {
                            MediaNavigationFragment.this.media = (GeneralMedia) rawResponse.body();
                            if (MediaNavigationFragment.this.media.previous_media != null) {
                                ImageLoader.load(getContext(), MediaNavigationFragment.this.media.previous_media.thumb_url, previousThumbView);
                                previousNameView.setText(MediaNavigationFragment.this.media.previous_media.name);
                                previousLayout.setVisibility(View.VISIBLE);
                            } else {
                                previousLayout.setVisibility(View.GONE);
                            }

                            if (MediaNavigationFragment.this.media.next_media != null) {
                                ImageLoader.load(getContext(), MediaNavigationFragment.this.media.next_media.thumb_url, nextThumbView);
                                nextNameView.setText(MediaNavigationFragment.this.media.next_media.name);
                                nextLayout.setVisibility(View.VISIBLE);
                            } else {
                                nextLayout.setVisibility(View.GONE);
                            }
                        } else {
                            previousLayout.setVisibility(View.GONE);
                            nextLayout.setVisibility(View.GONE);
                        }
                        navigating = false;
                    }
                },
                subChannel.rootChannelInfo.id,
                subChannel.subChannelInfo.id,
                media.info.collection,
                media.info.id);
    }

    /**
     * Example: with 20 medias and currentIndex 19, the index becomes 20, which is past the end. On
     * the last page, control passes to the next subchannel if one is loaded. Otherwise page
     * current+1 is fetched and its media at index 20 is reported.
     */
    private void showNextMedia() {
        currentIndex++;
        if (currentIndex > subChannel.medias.size() - 1) {
            if (subChannel.pagination.last) {
                // With no next subchannel loaded the tap is undone, so the buttons work again.
                if (nextSubChannel != null)
                    listener.onNextSubChannel(nextSubChannel);
                else
                    undoNavigation(-1);
            } else {
                HttpRequester.requestSubChannel(
                        new Callback() {
                            @Override
                            public void onFailure(Call request, Throwable throwable) {
                                undoNavigation(-1);
                            }

                            @Override
                            public void onResponse(Call request, Response rawResponse) {
                                if (rawResponse.isSuccessful() && rawResponse.body() instanceof SubChannel) {
                                    SubChannel subChannel = (SubChannel) rawResponse.body();
                                    // Appends to the shared list and adopts the new pagination, so
                                    // a later fetch asks for the page after this one.
                                    MediaNavigationFragment.this.subChannel.medias.addAll(subChannel.medias);
                                    MediaNavigationFragment.this.subChannel.pagination = subChannel
                                            .pagination;
                                    if (listener != null)
                                        listener.onNextMedia(
                                                MediaNavigationFragment.this.subChannel.medias.get(
                                                        currentIndex));
                                } else {
                                    undoNavigation(-1);
                                }
                            }
                        },
                        subChannel.rootChannelInfo.id,
                        subChannel.subChannelInfo.id,
                        subChannel.pagination.current + 1,
                        false
                );
            }
        } else {
            if (listener != null)
                listener.onNextMedia(subChannel.medias.get(currentIndex));
        }
    }

    /**
     * Only page 1 is fetched. On failure nextSubChannel stays null, and a later tap past the end
     * is undone.
     */
    private void loadNextSubChannel(SubChannelInfo data) {
        HttpRequester.requestSubChannel(
                new Callback() {
                    @Override
                    public void onFailure(Call request, Throwable throwable) {
                    }

                    @Override
                    public void onResponse(Call request, Response rawResponse) {
                        if (rawResponse.isSuccessful() && rawResponse.body() instanceof SubChannel) {
                            nextSubChannel = (SubChannel) rawResponse.body();
                            // The loaded subchannel is tagged with the same root channel info as
                            // the channel that listed it.
                            nextSubChannel.rootChannelInfo = channel.channelInfo;
                        }
                    }
                },
                channel.channelInfo.id,
                data.id,
                1,
                false
        );
    }

    private void loadPreviousSubChannel(SubChannelInfo data) {
        HttpRequester.requestSubChannel(
                new Callback() {
                    @Override
                    public void onFailure(Call request, Throwable throwable) {
                    }

                    @Override
                    public void onResponse(Call request, Response rawResponse) {
                        if (rawResponse.isSuccessful() && rawResponse.body() instanceof SubChannel) {
                            SubChannel page = (SubChannel) rawResponse.body();
                            // Example with three pages: after page 1 the field holds [p1]. Page 2
                            // arrives and p1 is inserted before it, giving [p1,p2]. After page 3
                            // it holds [p1,p2,p3].
                            if (previousSubChannel != null)
                                page.medias.addAll(0, previousSubChannel.medias);
                            previousSubChannel = page;
                            previousSubChannel.rootChannelInfo = channel.channelInfo;
                            // Each further page is requested with this callback and put after the
                            // pages before it, so previousSubChannel holds all its medias.
                            if (!previousSubChannel.pagination.last) {
                                HttpRequester.requestSubChannel(
                                        this, channel.channelInfo.id, previousSubChannel.subChannelInfo.id,
                                        previousSubChannel.pagination.current + 1, false
                                );
                            }
                        }
                    }
                },
                channel.channelInfo.id,
                data.id,
                1,
                false
        );
    }

	/******************************** PUBLIC ********************************/

    public void goToNextMedia() {
        showNextMedia();
    }

    /**
     * when user push previous media
     */
    public void showPreviousMedia() {
        // Example: at index 0 the index becomes -1. With a loaded previous subchannel, the
        // listener switches to it; otherwise undoNavigation(1) restores 0.
        currentIndex--;
        // Below zero with no previous subchannel loaded the tap is undone.
        if (currentIndex < 0 && previousSubChannel != null) {
            if (listener != null)
                listener.onPreviousSubChannel(previousSubChannel);
        } else if (currentIndex < 0) {
            undoNavigation(1);
        } else {
            if (listener != null)
                listener.onPreviousMedia(subChannel.medias.get(currentIndex));
        }
    }

    /**
     * step is the opposite of the move being undone: -1 after a forward tap, 1 after a backward
     * tap. navigating is also cleared so taps work again.
     */
    private void undoNavigation(int step) {
        currentIndex += step;
        navigating = false;
    }

    public void setMedia(GeneralMedia data) {
        media = data;
    }

    public void setSubChannel(SubChannel data) {
        subChannel = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.media_navigation_fragment, container, false);
        previousLayout = rootView.findViewById(R.id.previous_media_layout);
        previousTitleView = rootView.findViewById(R.id.previous_media_txt);
        previousThumbView = rootView.findViewById(R.id.previous_media_thumb);
        previousNameView = rootView.findViewById(R.id.previous_media_name);
        nextLayout = rootView.findViewById(R.id.next_media_layout);
        nextTitleView = rootView.findViewById(R.id.next_media_txt);
        nextThumbView = rootView.findViewById(R.id.next_media_thumb);
        nextNameView = rootView.findViewById(R.id.next_media_name);
        // Both buttons stay hidden until the loadMediaNavigation response shows the ones that have
        // neighbours.
        previousLayout.setVisibility(View.GONE);
        nextLayout.setVisibility(View.GONE);
        // navigating is set before the move, so repeated taps while a request is pending are
        // ignored.
        previousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!navigating) {
                    navigating = true;
                    showPreviousMedia();
                }
            }
        });
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!navigating) {
                    navigating = true;
                    showNextMedia();
                }
            }
        });
        if (media == null || media.info == null) {
            rootView.setVisibility(View.GONE);
        } else {
            // get current index
            try {
                // Matching uses equals. If no media matches, currentIndex keeps its current value,
                // which is 0 on a fresh fragment.
                for (int i = 0; i < subChannel.medias.size(); i++) {
                    GeneralMediaInfo data = subChannel.medias.get(i);
                    if (data != null && data.equals(media.info)) {
                        currentIndex = i;
                        break;
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                currentIndex = 0;
            }
            if (currentIndex >= 0) {
                // load media navigation
                loadMediaNavigation(media);
                // load nav subChannels
                currentRequest = HttpRequester.requestChannel(this, subChannel.rootChannelInfo.id, 1, 1, false);
            } else {
                rootView.setVisibility(View.GONE);
            }
            // Colours are applied whether or not the navigation requests were started.
            applyInstanceColors(getCurrentInstance());
        }
        return rootView;
    }

    public void setListener(MediaNavigationListener listener) {
        this.listener = listener;
    }

    /**
     * The current subchannel is found by id among the channel's subchannels. At the first position
     * get(index - 1) throws, and at the last get(index + 1) throws. Each catch is logged, and that
     * neighbour is then never loaded.
     */
    @Override
    public void onResponse(Call request, Response rawResponse) {
        if (rawResponse.isSuccessful() && rawResponse.body() instanceof Channel) {
            channel = (Channel) rawResponse.body();
            for (SubChannelInfo data : channel.subchannels) {
                if (data.id.equals(subChannel.subChannelInfo.id)) {
                    int index = channel.subchannels.indexOf(data);
                    try {
                        loadPreviousSubChannel(channel.subchannels.get(index - 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        loadNextSubChannel(channel.subchannels.get(index + 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * With no channel response, neither adjacent subchannel is loaded. Taps past either end of the
     * list are then undone.
     */
    @Override
    public void onFailure(Call request, Throwable throwable) {
    }

}

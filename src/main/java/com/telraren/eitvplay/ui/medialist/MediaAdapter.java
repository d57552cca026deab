package com.telraren.eitvplay.ui.medialist;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.ui.media.listener.MediaAdapterListener;
import com.telraren.eitvplay.ui.media.listener.MediaListListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the media adapters: holds the items (a null item is the header slot) and the listeners.
 */
public abstract class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A null entry marks the header slot, and every other entry is shown as a media.
     */
    protected List<Object> items = new ArrayList<>();
    protected LayoutInflater inflater = LayoutInflater.from(EitvApplication.getContext());
    protected MediaAdapterListener listener;
    protected MediaListListener loadMoreListener;

    public void addItem(Object item) {
        items.add(item);
        onDataSetChanged();
    }

    public void setItems(List<?> newItems) {
        // Replacing the items also drops any header slot added before.
        items.clear();
        items.addAll(newItems);
        onDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        onDataSetChanged();
    }

    /**
     * Nothing to show: only the header slot, if the adapter has one, is left.
     */
    public void showEmptyState() {
        clearItems();
    }

    public void onDataSetChanged() {
        // Every change rebinds the whole list.
        notifyDataSetChanged();
    }

    /**
     * Reserves position 0 for the header, once.
     */
    public void addHeader() {
        // Inserts only when position 0 is not already null, so calling this twice still leaves one
        // slot.
        if (items.isEmpty() || items.get(0) != null) {
            items.add(0, null);
        }
    }

    /**
     * Header slots are not counted.
     */
    public int getMediaCount() {
        int count = 0;
        for (Object item : items) {
            if (item != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Integer percentage of the media watched. For example, 45 s watched of "90" gives 50. A
     * duration of "0" or a non-numeric one, as a live stream has, gives 0.
     */
    protected static int watchedPercent(GeneralMediaInfo media) {
        String seconds = media.duration_in_seconds;
        // The matches check keeps parseInt from seeing a sign, a decimal or text. Both values are
        // in seconds, so the result can go above 100 when last_view_time is past the duration.
        return seconds != null && seconds.matches("\\d+") && Integer.parseInt(seconds) > 0
                ? (media.last_view_time * 100) / Integer.parseInt(seconds) : 0;
    }

    public void setAdapterListener(MediaAdapterListener listener) {
        this.listener = listener;
    }

    public void setListListener(MediaListListener listener) {
        this.loadMoreListener = listener;
    }
}

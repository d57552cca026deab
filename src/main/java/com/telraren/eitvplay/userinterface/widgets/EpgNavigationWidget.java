/*
 * Rebuilds a row of square thumbnails, one per guide entry in a window around currentIndex,
 * whenever the guide, the index or the multi-EPG flag changes. The entry at currentIndex is drawn
 * selected, and each click passes that entry's guide index to the listener. Visibility goes
 * through an overridden setVisibility. Each time the strip becomes visible with the timer on, it
 * drops any pending hide and posts a new one.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.image.ImageLoader;
import com.telraren.eitvplay.player.core.EpgClickListener;
import com.telraren.eitvplay.util.AppConfig;
import com.telraren.eitvplay.util.UserHelper;
import com.telraren.powernet.R;

/**
 * EPG strip over the player: the guide's channels around the current one (only the current one
 * unless multi-EPG is on), the current one selected; a click on one goes to the listener with its
 * index in the guide. With the hide timer on, the strip hides itself 5 seconds after it shows.
 */
public class EpgNavigationWidget extends LinearLayout {
    /**
     * Number of entries shown on each side of the current one when multi-EPG is on: with index 5,
     * entries 3 to 7 show.
     */
    private static final int RANGE = 2;
    private static final int HIDE_DELAY_MILLIS = 5000;

    private Guide guide;
    private int currentIndex;
    private boolean multiEpgEnabled;
    private boolean hideTimerEnabled;
    private EpgClickListener listener;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public EpgNavigationWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyInstance(Instance instance) {
        if (instance != null && AppConfig.useInstanceColors()) {
            AppConfig.applyBackground(this, instance);
        }
    }

    public void setIsMultiEpgEnabled(boolean multiEpgEnabled) {
        this.multiEpgEnabled = multiEpgEnabled;
        showPrograms();
    }

    public void setEnableHideTimer(boolean hideTimerEnabled) {
        // Read only on the next setVisibility call; a hide that is already posted stays until
        // then.
        this.hideTimerEnabled = hideTimerEnabled;
    }

    public void setEpgNavigationClickListener(EpgClickListener listener) {
        this.listener = listener;
    }

    public void setEpgGuide(Guide guide) {
        this.guide = guide;
        showPrograms();
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        showPrograms();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // A pending hide is dropped first, so showing the strip again restarts the full five
        // seconds, and hiding it cancels the timer.
        removeCallbacks(hide);
        if (hideTimerEnabled && visibility == View.VISIBLE) {
            postDelayed(hide, HIDE_DELAY_MILLIS);
        }
    }

    private void showPrograms() {
        removeAllViews();
        if (guide == null || guide.list == null) {
            return;
        }
        // A range of zero shows the current entry alone.
        int range = multiEpgEnabled ? RANGE : 0;
        int size = UserHelper.dpToPx(getContext(), 64);
        int padding = UserHelper.dpToPx(getContext(), 4);
        // The window is clipped at both ends. Index 0 with range 2 shows entries 0 to 2. On a
        // three-entry guide, index 2 shows entries 0 to 2. An index past the end of the list shows
        // nothing.
        for (int i = Math.max(0, currentIndex - range); i <= currentIndex + range && i < guide.list.size(); i++) {
            // A final copy of the loop index, so each click listener keeps its own entry's index.
            final int index = i;
            ImageView item = new ImageView(getContext());
            item.setBackgroundResource(R.drawable.epg_navigation_item);
            item.setPadding(padding, padding, padding, padding);
            item.setSelected(i == currentIndex);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEpgItemClick(index);
                    }
                }
            });
            addView(item, new LayoutParams(size, size));
            ImageLoader.load(getContext(), guide.list.get(i).thumb_url, item);
        }
    }
}

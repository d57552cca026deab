package com.telraren.eitvplay.player.watermark;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the watermark text over the video for the show period, then hides it for the rest of the
 * cycle (the hide period), and keeps it inside the video's bounds.
 */
public class WatermarkOverlay {
    private final Handler handler;
    private final TextView view;
    private final int hideMillis;
    private final int cycleMillis;
    private final int showMillis;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            view.setVisibility(View.GONE);
        }
    };
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            view.setVisibility(View.VISIBLE);
            // With no hide period the text stays visible and the cycle is not posted again.
            if (hideMillis > 0) {
                handler.postDelayed(hide, showMillis);
                // Posted from the start of each show, so a cycle starts every cycleMillis whatever
                // showMillis is.
                handler.postDelayed(this, cycleMillis);
            }
        }
    };

    public WatermarkOverlay(Activity activity, TextView view, int hideMillis, int cycleMillis, int showMillis) {
        // The main looper is used because the runnables change the view.
        this.handler = new Handler(activity.getMainLooper());
        this.view = view;
        this.hideMillis = hideMillis;
        this.cycleMillis = cycleMillis;
        this.showMillis = showMillis;
    }

    public void start() {
        // Removes callbacks left from an earlier start, so two cycles never run at once.
        stop();
        handler.post(cycle);
    }

    public void stop() {
        handler.removeCallbacks(cycle);
        handler.removeCallbacks(hide);
        view.setVisibility(View.GONE);
    }

    /**
     * Places the text at the video's corner, no larger than the video.
     */
    public void updateBounds(View video) {
        int[] videoAt = new int[2];
        int[] parentAt = new int[2];
        video.getLocationInWindow(videoAt);
        ((View) view.getParent()).getLocationInWindow(parentAt);
        // setX and setY work in the parent's coordinates, hence the offsets. Call this after
        // layout, since before it the sizes are zero.
        view.setX(videoAt[0] - parentAt[0]);
        view.setY(videoAt[1] - parentAt[1]);
        view.setMaxWidth(video.getWidth());
        view.setMaxHeight(video.getHeight());
    }
}

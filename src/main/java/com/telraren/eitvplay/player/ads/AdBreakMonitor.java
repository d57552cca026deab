package com.telraren.eitvplay.player.ads;

import com.google.android.exoplayer2.Player;

/**
 * Tells whether the player is in an ad break.
 */
public class AdBreakMonitor {
    private final Player player;

    public AdBreakMonitor(Player player) {
        this.player = player;
    }

    public boolean isShowingAd() {
        // Asked at call time, so it follows the player's current item.
        return player.isPlayingAd();
    }
}

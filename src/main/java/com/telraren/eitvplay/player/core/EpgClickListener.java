package com.telraren.eitvplay.player.core;

/**
 * Receives a click on a program of the EPG strip, by its index in the guide.
 */
public interface EpgClickListener {

    /**
     * Does nothing unless overridden, so implementers may ignore EPG clicks.
     */
    default void onEpgItemClick(int index) {
    }
}

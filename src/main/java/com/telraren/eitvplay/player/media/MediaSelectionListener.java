package com.telraren.eitvplay.player.media;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;

/**
 * Receives the moves to the previous and next media of a list.
 */
public interface MediaSelectionListener {

    void onNextMedia(GeneralMediaInfo media);

    void onPreviousMedia(GeneralMediaInfo media);
}

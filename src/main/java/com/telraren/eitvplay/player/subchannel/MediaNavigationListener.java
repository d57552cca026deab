/*
 * Extends MediaSelectionListener with callbacks for moving past either end of a subchannel.
 */
package com.telraren.eitvplay.player.subchannel;

import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvplay.player.media.MediaSelectionListener;

public interface MediaNavigationListener extends MediaSelectionListener {

    void onPreviousSubChannel(SubChannel data);

    void onNextSubChannel(SubChannel data);

}

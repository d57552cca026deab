/*
 * Told which media of an adapter the user clicked.
 */
package com.telraren.eitvplay.ui.media.listener;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;

public interface MediaAdapterListener {
    void onItemClick(GeneralMediaInfo media);
}

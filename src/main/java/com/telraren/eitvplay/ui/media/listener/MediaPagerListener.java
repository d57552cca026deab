/*
 * Told of a chosen media page with an extra parameter, and of tag clicks.
 */
package com.telraren.eitvplay.ui.media.listener;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;

public interface MediaPagerListener {
    /**
     * MediaPagerAdapter passes the page position, boxed, as param.
     */
    void onMediaSelected(GeneralMediaInfo item, Object param);

    void onTagClick(Object tag);
}

/*
 * Asked to refresh the list's load-more state; carries no data.
 */
package com.telraren.eitvplay.ui.media.listener;

public interface MediaListListener {
    void updateLoadMore();
}

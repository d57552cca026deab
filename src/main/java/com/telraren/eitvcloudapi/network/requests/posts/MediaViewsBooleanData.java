package com.telraren.eitvcloudapi.network.requests.posts;

/**
 * Body of a view report whose playlist field only tells whether the view is inside a playlist.
 */
public class MediaViewsBooleanData {
	String action;
	long value;
	/**
	 * A boolean here, where MediaViewsStringData sends the playlist id instead.
	 */
	boolean playlist;

	public MediaViewsBooleanData(String action, long value, boolean playlist) {
		this.action = action;
		this.value = value;
		this.playlist = playlist;
	}
}

package com.telraren.eitvcloudapi.network.requests.posts;

/**
 * Body of a view report made inside a playlist, whose playlist field holds the playlist id.
 */
public class MediaViewsStringData {
	String action;
	long value;
	/**
	 * Holds the playlist id under the same key MediaViewsBooleanData uses.
	 */
	String playlist;

	public MediaViewsStringData(String action, long value, String playlist) {
		this.action = action;
		this.value = value;
		this.playlist = playlist;
	}
}

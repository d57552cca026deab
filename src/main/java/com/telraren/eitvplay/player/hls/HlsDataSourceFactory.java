package com.telraren.eitvplay.player.hls;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;

/**
 * Reads the playlist, segments and subtitles of a video downloaded to a local file.
 */
public class HlsDataSourceFactory implements DataSource.Factory {

    @Override
    public DataSource createDataSource() {
        // Each call returns a new source; only local file URIs can be read through it.
        return new FileDataSource();
    }
}

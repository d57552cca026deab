package com.telraren.eitvcloudapi.model;

import java.util.List;

/** A subchannel with one page of its media. */
public class SubChannel {
    /**
     * medias is one page of the subchannel, positioned by pagination.
     */
    public ChannelInfo rootChannelInfo;
    public SubChannelInfo subChannelInfo;
    public List<GeneralMediaInfo> medias;
    public Pagination pagination;
}

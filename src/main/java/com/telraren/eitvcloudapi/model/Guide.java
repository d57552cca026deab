package com.telraren.eitvcloudapi.model;

import java.util.List;

/** Program guide: the channels shown in it. */
public class Guide {
    /**
     * Channels of the guide; their programs come from requestChannelGuide, one channel at a time.
     */
    public List<ChannelInfo> list;
}

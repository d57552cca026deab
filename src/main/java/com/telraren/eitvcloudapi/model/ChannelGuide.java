package com.telraren.eitvcloudapi.model;

import java.util.List;

/** Program guide of one channel. */
public class ChannelGuide {
    /**
     * Programs of the requested date; null when the answer has no list.
     */
    public List<ProgramInfo> list;
}

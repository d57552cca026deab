/*
 * Receives clicks in the program guide: a program cell, or a channel with its list position.
 */
package com.telraren.eitvplay.player.epg;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.ProgramInfo;

public interface EpgListener {

    void onProgramClick(ProgramInfo info);

    void onChannelClick(ChannelInfo info, int position);
}

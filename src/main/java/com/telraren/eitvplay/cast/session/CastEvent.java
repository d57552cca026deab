package com.telraren.eitvplay.cast.session;

/**
 * A change of the cast session: started on a device, or ended.
 */
public class CastEvent {
    /**
     * STARTED when a device name is given, ENDED when it is null.
     */
    public static final int STARTED = 1;
    public static final int ENDED = 2;

    public final int type;
    public final String deviceName;

    public CastEvent(int type, String deviceName) {
        this.type = type;
        this.deviceName = deviceName;
    }
}

package com.telraren.eitvplay.cast.session;

import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.cast.device.CastDevice;

/**
 * The one cast session of the app: whether a device is casting, its name, and the player that
 * hears of the session's changes.
 */
public class CastManager implements CastDevice.SessionListener {

    /**
     * A player that follows the cast session.
     */
    public interface CastListener {
        void onCastEvent(CastEvent event);

        void I();

        void J0(int value);

        void W();

        void r();

        void y0(int value);

        void onBackRequested();
    }

    private static CastManager instance;
    private CastListener listener;

    /**
     * Synchronized so two threads can't create two managers; the first call also registers it with
     * CastDevice.
     */
    public static synchronized CastManager getInstance() {
        if (instance == null) {
            instance = new CastManager();
            CastDevice.setSessionListener(instance);
        }
        return instance;
    }

    /**
     * Makes the given player the one that hears of the session of this media.
     */
    public void register(String mediaId, CastListener listener, User user) {
        // Replaces any earlier player: only the last one registered hears session changes.
        this.listener = listener;
    }

    public boolean isCasting() {
        return CastDevice.getConnectedName() != null;
    }

    public String getCastDeviceName() {
        return CastDevice.getConnectedName();
    }

    @Override
    public void onSessionChanged(String deviceName) {
        // Changes before any player registers are dropped, not queued.
        if (listener != null) {
            listener.onCastEvent(new CastEvent(deviceName != null ? CastEvent.STARTED : CastEvent.ENDED, deviceName));
        }
    }
}

package com.telraren.eitvplay.cast.device;

/**
 * Stand-in for a cast receiver device on the network, which cannot be had here: none is ever
 * found by itself; only a run's or a test's own call connects one by name or disconnects it, and
 * the session listener hears of each change.
 */
public class CastDevice {

    public interface SessionListener {
        void onSessionChanged(String deviceName);
    }

    private static String connectedName;
    private static SessionListener listener;

    public static void setSessionListener(SessionListener sessionListener) {
        listener = sessionListener;
    }

    /** The name of the connected device, or null. */
    public static String getConnectedName() {
        return connectedName;
    }

    public static void connect(String name) {
        connectedName = name;
        if (listener != null) {
            listener.onSessionChanged(name);
        }
    }

    public static void disconnect() {
        connect(null);
    }
}

package com.telraren.eitvcloudapi.model.instance;

import java.io.Serializable;

/** The app instance (portal) with its settings. */
public class Instance implements Serializable {
    /**
     * Serializable, so InstanceInfo and everything it holds must stay Serializable.
     */
    public InstanceInfo instanceInfo;
}

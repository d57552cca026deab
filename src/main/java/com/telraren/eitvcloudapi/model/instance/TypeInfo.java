package com.telraren.eitvcloudapi.model.instance;

import java.io.Serializable;

/** Display settings of one content type. */
public class TypeInfo implements Serializable {
    /**
     * Serializable because InstanceInfo holds six of these.
     */
    public String title;
}

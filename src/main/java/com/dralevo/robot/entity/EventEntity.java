/*
 * Key-value pair for an event: a string key and an untyped value that the receiver must cast.
 */
package com.dralevo.robot.entity;

import java.io.Serializable;


public class EventEntity implements Serializable {
    public String key;
    public Object value;

    public EventEntity(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}

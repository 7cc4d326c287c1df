/*
 * Common response envelope of code, msg and a generic res_data payload, where success means code
 * is exactly "0".
 */
package com.dralevo.robot.entity;

import java.io.Serializable;


public class BaseEntity<T> implements Serializable {

    public boolean isSuccess() {
        return "0".equals(code);
    }

    public String code;
    public String msg;
    public T res_data;
}

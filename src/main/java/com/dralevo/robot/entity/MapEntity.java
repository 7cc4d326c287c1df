/*
 * Standalone response envelope shaped like BaseEntity, with res_data as a string-to-string map and
 * success meaning code is "0".
 */
package com.dralevo.robot.entity;

import java.io.Serializable;
import java.util.Map;

public class MapEntity implements Serializable{


    public String code;
    public String msg;
    public Map<String, String> res_data;

    public boolean isSuccess() {
        return "0".equals(code);
    }
}

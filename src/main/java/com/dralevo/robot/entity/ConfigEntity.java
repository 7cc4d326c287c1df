/*
 * Response carrying configuration entries, each with an id, a key, a display name and a string
 * value.
 */
package com.dralevo.robot.entity;

import java.util.List;


public class ConfigEntity extends BaseEntity {
    public List<ConfigBean> config_list;

    public static class ConfigBean {


        public String config_id;
        public String config_key;
        public String config_name;
        public String config_value;
    }
}

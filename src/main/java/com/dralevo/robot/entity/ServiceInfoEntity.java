/*
 * Carries a has_service flag and four contact strings in service_info; both classes are
 * Serializable, so a whole instance can be written with Java serialization.
 */
package com.dralevo.robot.entity;

import java.io.Serializable;

public class ServiceInfoEntity implements Serializable {

    public boolean has_service;
    public InfoBean service_info;

    public static class InfoBean implements Serializable {

        public String wx_kf;
        public String wx_public;
        public String wx_code;
        public String kf_phone;

    }
}

/*
 * Wraps msg, code and res_data with wav_file_url.
 */
package com.dralevo.robot.entity;

/**
 * Description：Wifi配置
 */
public class WifiEntity {

    public String msg;
    public String code;
    public ResDataBean res_data;

    /**
     * Success only when code equals "0"; a null code returns false.
     */
    public boolean isSuccess() {
        return "0".equals(code);
    }


    public static class ResDataBean {

        public String wav_file_url;
    }
}

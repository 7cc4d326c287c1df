/*
 * Carries one version_info record: force flag, remark, version number and download path.
 */
package com.dralevo.robot.entity;

/**
 * Description：检查版本
 */
public class VersionEntity {

    public VersionInfo version_info;

    public static class VersionInfo {
        public boolean is_force;
        public String remark;
        public String version_no;
        public String version_url;// 下载路径
    }
}

/*
 * Response carrying banner entries, each pairing an image and a name with a link_type and a
 * link_to target, all kept as strings.
 */
package com.dralevo.robot.entity;

import java.util.List;


public class BannerEntity extends BaseEntity {
    public List<BannerBean> banner_list;

    public static class BannerBean {
        public String link_to;
        public String img_url;
        public String banner_id;
        public String banner_name;
        public String link_type;
    }
}

/*
 * Response carrying channel entries, each an icon, a name and an id with a link_type and a link_to
 * target, all as strings.
 */
package com.dralevo.robot.entity;

import java.util.List;


public class ChannelEntity extends BaseEntity {
    public List<ChannelBean> channel_list;

    public static class ChannelBean {
        public String link_to;
        public String icon_url;
        public String channel_id;
        public String channel_name;
        public String link_type;
    }
}

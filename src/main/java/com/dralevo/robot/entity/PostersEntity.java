/*
 * Response listing poster items, each with a message type, title, content, link_type and link_to
 * target, all as strings.
 */
package com.dralevo.robot.entity;

import java.io.Serializable;
import java.util.List;


public class PostersEntity extends BaseEntity {


    public List<PostersItem> items;

    public static class PostersItem implements Serializable {
        public String msg_type;
        public String title;
        public String link_type;
        public String link_to;
        public String content;
    }
}

/*
 * List of guide entries, each just an id and a title.
 */
package com.dralevo.robot.entity;

import java.util.List;


public class GuideListEntity {
    public List<GuideBean> guide_list;

    public static class GuideBean {


        public String guide_id;
        public String title;
    }
}

/*
 * Row model for a list that mixes text rows and image rows. getItemType returns the type passed to
 * the constructor, and content holds that row's string payload.
 */
package com.dralevo.robot.entity;

import com.zh.adapterhelperlibrary.entity.BaseMultiEntity;


public class RemakeEntity implements BaseMultiEntity {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMG = 2;

    public int type;
    public String content;

    public RemakeEntity(int type, String content) {
        this.type = type;
        this.content = content;
    }

    @Override
    public int getItemType() {
        return type;
    }
}

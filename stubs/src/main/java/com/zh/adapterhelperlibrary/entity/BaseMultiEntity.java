// Stand-in for the multi-type entity of com.zh.adapterhelperlibrary (not served): an item that names its view type.
package com.zh.adapterhelperlibrary.entity;

public interface BaseMultiEntity {
    int getItemType();
}

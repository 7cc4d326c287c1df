/*
 * Serializable tag node; child_tag_list holds nested ClassifyEntity items, so tags can form a
 * tree.
 */
package com.dralevo.robot.entity

import java.io.Serializable

class ClassifyEntity(var child_tag_list: ArrayList<ClassifyEntity>? = null, img_url: String = "", tag_id: String = "", var tag_name: String = "") : Serializable {
    var img_url: String = img_url
    var tag_id: String = tag_id
}

/*
 * Wraps a nullable list of ClassifyEntity tags in the field tag_list.
 */
package com.dralevo.robot.entity

class ClassifyListEntity(tag_list : List<ClassifyEntity>? = null) {
    var tag_list = tag_list
}

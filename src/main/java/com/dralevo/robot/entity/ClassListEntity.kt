/*
 * Mutable holder pairing a nullable list of ClassEntity items with an hour string.
 */
package com.dralevo.robot.entity

class ClassListEntity(classes: List<ClassEntity>? = null, hour: String = "") {
    var classes = classes
    var hour = hour
}

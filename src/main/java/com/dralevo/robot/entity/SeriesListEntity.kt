/*
 * Summary of one series; its counts are kept as strings, and every field defaults to empty.
 */
package com.dralevo.robot.entity

class SeriesListEntity(
        var course_count: String = "",
        var img_url: String = "",
        var play_count: String = "",
        var series_abstract: String = "",
        var series_id: String = "",
        var series_title: String = ""
){

}

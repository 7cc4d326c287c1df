/*
 * Holds one series summary as read-only strings, counts included, each defaulting to empty.
 */
package com.dralevo.robot.entity

class NewestSeriesBean(
        val course_count: String = "",
        val img_url: String = "",
        val playing_count: String = "",
        val series_abstract: String = "",
        val series_id: String = "",
        val series_title: String = ""
)

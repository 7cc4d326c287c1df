/*
 * Holds one page of search results: the page as a string, a series list, and size and total
 * counts.
 */
package com.dralevo.robot.entity

class CourseSearchEntity(page: String = "", series_list: List<SeriesListEntity>? = null, size: Int = 0, total: Int = 0){
    var page = page
    var series_list = series_list
    var size = size
    var total = total
}

/*
 * Pairs a nullable NewestSeriesBean list with a load time and total size.
 */
package com.dralevo.robot.entity

class NewestSeriesEntity(
        val last_load_time: Long = 0,
        val total_size: Int = 0,
        val series_list: List<NewestSeriesBean>? = null)

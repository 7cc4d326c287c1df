/*
 * Holds one course or song item with lecturer, price, sale and purchase data; parseFile fills
 * file_path from file_address when file_path is missing.
 */
package com.dralevo.robot.entity;

import android.text.TextUtils;

/**
 * Description：点播歌曲
 */
public class VodSong {

    public String share_card;//分享卡片
    public String share_url;//分享连接地址
    public int charge_type;//收费类型
    public String classify_name;//分类名称
    public int count;
    public long course_duration;//完整时常
    public String course_id;//课程id
    public float course_price;//课程金额
    public String course_title;//课程名称
    public int course_type;//课程类型
    public String course_url;//课程路径
    public float distributer_income;
    public String file_address;
    public String file_path;
    public boolean is_bought;
    public boolean is_join_course;
    public boolean is_test;
    public String lecturer_avatar_address;

    public String lecturer_id;
    public String lecturer_name;
    public String lecturer_title;
    public String s_course_id;
    public long sale_total;
    public String series_title;//系列名称
    public int status;

    /**
     * Copies only when file_address is non-empty and file_path is null or empty; if both are set,
     * the existing file_path is kept.
     */
    public void parseFile() {
        if (!TextUtils.isEmpty(file_address) && TextUtils.isEmpty(file_path)) {
            file_path = file_address;
        }
    }
}

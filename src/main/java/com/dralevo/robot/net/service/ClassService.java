/*
 * Declares the Retrofit endpoints for course scheduling on a robot: listing recommended and
 * favourite courses, searching, reading the schedule and course details, and changing a course's
 * switch, times and place in the schedule. Each method returns an RxJava Observable that performs
 * the HTTP request when subscribed and yields the server's BaseEntity wrapper. Calls whose callers
 * only need the outcome use the untyped BaseEntity. GET methods pass identifiers as query
 * parameters, while POST methods send either a string map or an AddClassPostEntity as the request
 * body.
 */
package com.dralevo.robot.net.service;

import com.dralevo.robot.entity.AddClassPostEntity;
import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.entity.ClassInfoEntity;
import com.dralevo.robot.entity.CourseSearchEntity;
import com.dralevo.robot.entity.CoursesListEntity;
import com.dralevo.robot.entity.ScheduleListEntity;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ClassService {

    /**
     * 获取所有推荐课程(全部的课程任务信息列表)
     *
     * @param robotId
     * @return
     */
    @GET("list")
    Observable<BaseEntity<CoursesListEntity>> requestCoursesList(@Query("robot_id") String robotId);

    /**
     * 设置课程开关
     *
     * @param params
     * @return
     */
    @POST("switch")
    Observable<BaseEntity> requestSetSwitch(@Body Map<String, String> params);

    /**
     * 修改课程时间(课程修改或者删除一个课程时间)
     *
     * @param params
     * @return
     */
    @POST("time/edit")
    Observable<BaseEntity> requestEditCourseTime(@Body Map<String, String> params);

    /**
     * 删除课程时间
     *
     * @param params
     * @return
     */
    @POST("time/del")
    Observable<BaseEntity> requestDelCourseTime(@Body Map<String, String> params);

    /**
     * 退出课程(删除一个课程)
     *
     * @param params
     * @return
     */
    @POST("del")
    Observable<BaseEntity> requestQuitCourses(@Body Map<String, String> params);

    /**
     * 清除课程（一键清空全部课程）
     *
     * @param params
     * @return
     */
    @POST("clear")
    Observable<BaseEntity> requestClearCourses(@Body Map<String, String> params);

    /**
     * 收藏的课程(喜欢列表&我的课程表)
     *
     * @param robotId
     * @param page
     * @param size
     * @return
     */
    @GET("fav")
    Observable<BaseEntity<CourseSearchEntity>> requestFavCourses(@Query("robot_id") String robotId, @Query("page") String page, @Query("size") String size);

    /**
     * 课程搜索
     *
     * @param keyword
     * @return
     */
    @GET("search/series")
    Observable<BaseEntity<CourseSearchEntity>> requestSearchCourses(@Query("keyword") String keyword, @Query("page") String page, @Query("size") String size);

    /**
     * 获取课程表
     *
     * @param robotId
     * @return
     */
    @GET("table")
    Observable<BaseEntity<ScheduleListEntity>> requestTableList(@Query("robot_id") String robotId);

    /**
     * 添加课程到课程表|完成/编辑课程时间
     *
     * @param params
     * @return
     */
    @POST("edit")
    Observable<BaseEntity> requestAddCourseToTable(@Body AddClassPostEntity params);

    /**
     * 获取课程详情
     *
     * @param classSeriesId
     * @param robotId
     * @return
     */
    @GET("info")
    Observable<BaseEntity<ClassInfoEntity>> requestCourseInfo(@Query("class_series_id") String classSeriesId, @Query("robot_id") String robotId);

}

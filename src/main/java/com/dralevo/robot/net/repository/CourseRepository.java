/*
 * Single shared entry point for course-catalogue requests: banners, channels, themes, albums,
 * courses, search, favourites, and play and click reports. Each method turns its arguments into a
 * call on a CourseService that is created once for the robot-course/ path, then returns that
 * call's Observable without subscribing. Several requests add the robot id read from SPEngine at
 * call time, so they follow whichever robot is stored at that moment. Only getCourseList and
 * requestHotSeriesList move their work onto the io scheduler; the rest leave threading to the
 * subscriber.
 */
package com.dralevo.robot.net.repository;

import com.dralevo.robot.entity.AlbumDetailEntity;
import com.dralevo.robot.entity.AlbumEntity;
import com.dralevo.robot.entity.BannerEntity;
import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.entity.ChannelEntity;
import com.dralevo.robot.entity.ClassifyListEntity;
import com.dralevo.robot.entity.CollectAlbumListEntity;
import com.dralevo.robot.entity.CoursesEntity;
import com.dralevo.robot.entity.NewestSeriesEntity;
import com.dralevo.robot.entity.ThemeAndSeriesEntity;
import com.dralevo.robot.net.HttpManager;
import com.dralevo.robot.net.service.CourseService;
import com.dralevo.robot.ui.content.albumList.AlbumListEntity;
import com.dralevo.robot.util.SPEngine;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class CourseRepository {

    /**
     * Built once in the private constructor and shared by every request; it is never reassigned.
     */
    private CourseService mCourseService;

    private static CourseRepository sCourseRepository;

    private CourseRepository() {
        mCourseService = HttpManager.getService(CourseService.class, "robot-course/");
    }


    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check under the class lock stops two threads that both saw null from each building a
     * repository.
     */
    public static CourseRepository getInstance() {
        if (sCourseRepository == null) {
            synchronized (CourseRepository.class) {
                if (sCourseRepository == null) {
                    sCourseRepository = new CourseRepository();
                }
            }
        }
        return sCourseRepository;
    }

    /**
     * 获取课程列表
     *
     * @param lastReloadTime
     * @param pageSize       分页数量
     * @param page           页数
     * @param seriesId
     * @return
     */
    public Observable<BaseEntity<CoursesEntity>> getCourseList(String lastReloadTime, String pageSize, String page, String seriesId) {
        // The robot id is passed as the fifth argument and read from SPEngine on each call.
        // subscribeOn(io) moves the request to an io thread no matter which thread subscribes.
        return mCourseService.getCourseList(lastReloadTime, pageSize, page, seriesId, SPEngine.getSPEngine().getRobotInfo().getRobotId())
                .subscribeOn(Schedulers.io());

    }

    /**
     * get 首页banner
     *
     * @return
     */
    public Observable<BaseEntity<BannerEntity>> getBanners(String displayArea) {
        // No scheduler is applied here; the caller decides where the request runs.
        return mCourseService.getBanners(displayArea);
    }

    /**
     * get 首页专题
     *
     * @param displayArea 展示区域
     * @return
     */
    public Observable<BaseEntity<ThemeAndSeriesEntity>> getThemeAndSeries(String channelId, String displayArea) {
        return mCourseService.getThemeAndSeries(channelId, displayArea);
    }

    /**
     * 获取频道内容
     *
     * @param channelId
     * @return
     */
    public Observable<BaseEntity<ThemeAndSeriesEntity>> getChannelContentList(String channelId) {
        return mCourseService.getChannelContentList(channelId);
    }

    /**
     * 获取收藏列表
     *
     * @param collectionType
     * @param lastLoadTime
     * @param pageSize
     * @param page
     * @param robotId
     * @return
     */
    public Observable<BaseEntity<CollectAlbumListEntity>> getCollectionList(String collectionType, String lastLoadTime,
                                                                            int pageSize, int page, String robotId) {
        // Here robotId comes from the caller, not from SPEngine. It is passed to the service
        // first, ahead of the paging arguments, so the order differs from this method's own
        // parameters.
        return mCourseService.getCollection(robotId, collectionType, lastLoadTime, pageSize, page);
    }

    public Observable<BaseEntity<ChannelEntity>> getChannelList() {
        return mCourseService.getChannelList();
    }

    /**
     * 专辑 和 集合
     *
     * @param lastLoadTime
     * @param pageSize
     * @param page
     * @param themeId
     * @return
     */
    public Observable<BaseEntity<AlbumListEntity>> getAlbumList(String lastLoadTime, String pageSize, String page, String themeId) {
        return mCourseService.getAlbumList(lastLoadTime, pageSize, page, themeId);
    }

    /**
     * 根据专辑ID获取专辑详情
     *
     * @param albumId
     * @return
     */
    public Observable<BaseEntity<AlbumDetailEntity>> getAlbumDetail(String albumId) {
        // The album request carries the robot id stored at this moment along with albumId.
        String robotId = SPEngine.getSPEngine().getRobotInfo().getRobotId();
        return mCourseService.getAlbumDetail(albumId, robotId);
    }

    /**
     * 上传播放信息
     *
     * @param playId         课程id
     * @param playType
     * @param courseSeriesId
     * @return
     */
    public Observable<BaseEntity> onPlay(String playId, String playType, String courseSeriesId) {
        // Builds the request body as a map with snake_case keys. HashMap accepts null values, so a
        // null courseSeriesId is still put under course_series_id.
        Map<String, String> map = new HashMap<>();
        map.put("play_id", playId);
        map.put("play_type", playType);
        map.put("robot_id", SPEngine.getSPEngine().getRobotInfo().getRobotId());
        map.put("course_series_id", courseSeriesId);
        return mCourseService.onPlay(map);
    }


    /**
     * 根据关键字搜索
     *
     * @param keyword  关键字
     * @param page     页数
     * @param pageSize 每页数量
     * @return
     */
    public Observable<BaseEntity<AlbumEntity>> getAlbumSearchList(String lastLoadTime, String pageSize, String page,
                                                                  String keyword) {
        // Album search and voice search below take the same arguments and both append the stored
        // robot id. They differ only in the service call and the result type: AlbumEntity here,
        // CoursesEntity there.
        return mCourseService.getAlbumSearchList(lastLoadTime, pageSize, page, keyword, SPEngine.getSPEngine().getRobotInfo().getRobotId());
    }

    /**
     * 根据关键字搜索
     *
     * @param keyword  关键字
     * @param page     页数
     * @param pageSize 每页数量
     * @return
     */
    public Observable<BaseEntity<CoursesEntity>> getVoiceSearchList(String lastLoadTime, String pageSize, String page,
                                                                    String keyword) {
        return mCourseService.getVoiceSearchList(lastLoadTime, pageSize, page, keyword, SPEngine.getSPEngine().getRobotInfo().getRobotId());
    }

    /**
     * 收藏
     *
     * @param collection_id
     * @param collection_status
     * @return
     */
    public Observable<BaseEntity> collection(String collection_id, String collection_status, String collection_type) {
        // collection_status is forwarded unchanged; this method does not decide whether the
        // favourite is added or removed.
        Map<String, String> map = new HashMap<>();
        map.put("collection_id", collection_id);
        map.put("collection_status", collection_status);
        map.put("collection_type", collection_type);
        map.put("robot_id", SPEngine.getSPEngine().getRobotInfo().getRobotId());
        return mCourseService.collect(map);
    }

    /**
     * 上传点击信息
     *
     * @param bannerId
     * @return
     */
    public Observable<BaseEntity> uploadClickRecord(String bannerId, String platform) {
        Map<String, String> map = new HashMap<>();
        map.put("banner_id", bannerId);
        // The platform argument is sent under the key display_area, the same name as the
        // displayArea that getBanners takes.
        map.put("display_area", platform);
        return mCourseService.uploadClickRecord(map);
    }

    /**
     * 获取最新目录
     *
     * @param page
     * @param pageSize
     * @return
     */
    public Observable<BaseEntity<NewestSeriesEntity>> requestNewestSeries(int page, int pageSize) {
        // Paging values are ints here, while getCourseList and getAlbumList take them as strings.
        return mCourseService.requestNewestSeries(page, pageSize);
    }

    /**
     * 分类列表
     *
     * @return
     */
    public Observable<BaseEntity<ClassifyListEntity>> requestClassifyList() {
        return mCourseService.requestClassifyList();
    }

    /**
     * 分2级列表
     *
     * @return
     */
    public Observable<BaseEntity<AlbumListEntity>> requestClassifySeriesList(String classifyId, String childId, int page, int pageSize) {
        return mCourseService.requestClassifySeriesList(classifyId, childId, page, pageSize);
    }

    /**
     * 专题课程
     *
     * @return
     */
    public Observable<BaseEntity<AlbumListEntity>> requestThemeSeriesList(String channelId, String themeId, int page, int pageSize) {
        return mCourseService.requestThemeSeriesList(channelId, themeId, page, pageSize);
    }

    /**
     * 频道
     *
     * @return
     */
    public Observable<BaseEntity<ThemeAndSeriesEntity>> requestThemList(String channelId) {
        // This method and getChannelContentList both take only a channel id and return
        // ThemeAndSeriesEntity, but they call different service methods.
        return mCourseService.requestThemList(channelId);
    }

    /**
     * 获取热门专辑
     *
     * @return
     */
    public Observable<BaseEntity<AlbumListEntity>> requestHotSeriesList(int page, int pageSize) {
        // Like getCourseList, this request is moved onto the io scheduler.
        return mCourseService.requestHotSeriesList(page, pageSize).subscribeOn(Schedulers.io());

    }

}

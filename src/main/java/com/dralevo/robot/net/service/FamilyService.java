/*
 * Declares Retrofit endpoints for a robot's family: the session list, paged message history, the
 * member list and member details, and edits to members, relations and the baby profile. Each is
 * returned as an Observable of BaseEntity.
 */
package com.dralevo.robot.net.service;

import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.entity.FamilyMemberEntity;
import com.dralevo.robot.entity.MessageListEntity;
import com.dralevo.robot.entity.SessionListEntity;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * getHistoryMessage pages by a position string plus an int size, so size is always sent, while a
 * null position is left out of the query.
 */
public interface FamilyService {

    /**
     * 获取信息家庭列表
     *
     * @param robot_id
     * @return
     */
    @GET("home/list")
    Observable<BaseEntity<SessionListEntity>> getSessionList(@Query("robot_id") String robot_id);

    /**
     * 获取历史记录
     *
     * @param family_id
     * @return
     */
    @GET("message/history")
    Observable<BaseEntity<MessageListEntity>> getHistoryMessage(@Query("family_id") String family_id, @Query("position") String position,
                                                                @Query("size") int size);

    /**
     * Fetches the members for a robot; the result uses the same FamilyMemberEntity type as
     * getMemberInfo.
     */
    @GET("member")
    Observable<BaseEntity<FamilyMemberEntity>> getFamilyMember(@Query("robot_id") String robot_id);

    /**
     * Posts a string-map body to remove a member; only the BaseEntity outcome comes back, with no
     * member data.
     */
    @POST("member/remove")
    Observable<BaseEntity> removeMember(@Body Map<String, String> params);

    /**
     * 更新用户和机器人的关系
     *
     * @param params
     * @return
     */
    @POST("member/edit")
    Observable<BaseEntity> editBabyRelation(@Body Map<String, String> params);

    /**
     * 编辑宝宝信息
     *
     * @param params
     * @return
     */
    @POST("robot/edit")
    Observable<BaseEntity> editBabyInfo(@Body Map<String, String> params);

    /**
     * 获取家庭成员信息
     *
     * @param robotId
     * @param userId
     * @return
     */
    @GET("member/info")
    Observable<BaseEntity<FamilyMemberEntity>> getMemberInfo(@Query("robot_id") String robotId, @Query("user_id") String userId);
}

/*
 * Wraps the "robot-family/" endpoints for chat sessions, message history, family members and baby
 * profile edits, applying subscribeOnIO to each returned Observable. Calls that are not given a
 * robot id read it from SPEngine when invoked, so they follow whatever robot is currently stored
 * there. Mutating calls pack their fields into a string-keyed map that is handed to the service in
 * one argument.
 */
package com.dralevo.robot.net.repository

import com.dralevo.robot.entity.BaseEntity
import com.dralevo.robot.entity.FamilyMemberEntity
import com.dralevo.robot.entity.MessageListEntity
import com.dralevo.robot.entity.SessionListEntity
import com.dralevo.robot.net.HttpManager
import com.dralevo.robot.net.service.FamilyService
import com.dralevo.robot.ui.subscribeOnIO
import com.dralevo.robot.util.SPEngine

import io.reactivex.Observable

class FamilyRepository {
    companion object {

        /**
         * The getter has no backing field, so HttpManager.getService runs on each request.
         */
        private val service: FamilyService get() = HttpManager.getService(FamilyService::class.java, "robot-family/")

        fun getSessionList(robotId: String): Observable<BaseEntity<SessionListEntity>> {
            return service.getSessionList(robotId).subscribeOnIO()
        }

        /**
         * position may be null and is forwarded unchanged together with size.
         */
        fun getMessageList(familyId: String, position: String?, size: Int): Observable<BaseEntity<MessageListEntity>> {
            return service.getHistoryMessage(familyId, position, size).subscribeOnIO()
        }

        @JvmOverloads
        fun getFamilyMember(robotId: String = SPEngine.robotInfo.robotId): Observable<BaseEntity<FamilyMemberEntity>> {
            return service.getFamilyMember(robotId).subscribeOnIO()
        }

        fun getMemberInfo(user_id: String): Observable<BaseEntity<FamilyMemberEntity>> {
            return service.getMemberInfo(SPEngine.robotInfo.robotId, user_id).subscribeOnIO()
        }

        /**
         * Java sees overloads with and without robot_id; to_user_id may be null and goes into the
         * map as given.
         */
        @JvmOverloads
        fun removeMember(remove_user_id: String, to_user_id: String?, robot_id: String = SPEngine.robotInfo.robotId): Observable<BaseEntity<Any>> {
            val paramMap = mapOf(Pair("remove_user_id", remove_user_id), Pair("robot_id", robot_id), Pair("to_user_id", to_user_id))
            return service.removeMember(paramMap).subscribeOnIO()
        }

        fun editBabyRelation(call_name: String): Observable<BaseEntity<Any>> {
            val paramMap = mapOf(Pair("call_name", call_name), Pair("robot_id", SPEngine.robotInfo.robotId))
            return service.editBabyRelation(paramMap).subscribeOnIO()
        }

        /**
         * birthday and gender are sent as the given strings, with no format check here.
         */
        fun editBabyInfo(baby_name: String, birthday: String, gender: String): Observable<BaseEntity<Any>> {
            val paramMap = mapOf(Pair("baby_name", baby_name), Pair("birthday", birthday), Pair("gender", gender), Pair("robot_id", SPEngine.robotInfo.robotId))
            return service.editBabyInfo(paramMap).subscribeOnIO()
        }
    }
}

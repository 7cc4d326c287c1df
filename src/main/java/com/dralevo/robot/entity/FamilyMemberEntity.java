/*
 * Family response holding the baby's info, the current user's membership record, a member count
 * and list, and an admin flag. Both member bean types treat role "1" as manager and expose self
 * through isSelf.
 */
package com.dralevo.robot.entity;

import java.io.Serializable;
import java.util.List;


public class FamilyMemberEntity extends BaseEntity implements Serializable {


    public BabyInfoBean baby_info;
    public MemberInfoBean user_robot;
    public String member_count;
    public List<MemberListBean> member_list;
    public boolean is_admin;

    public static class BabyInfoBean implements Serializable {

        public String baby_name;
        public String birthday;
        public String gender;
    }

    public static class MemberInfoBean implements Serializable {

        public String avatar_url;
        public String call_name;
        public String phone_number;
        public String role;
        public boolean self;

        /**
         * Because "1".equals is used, a null role is tolerated and returns false.
         */
        public boolean isManager() {
            return "1".equals(role);
        }

        public boolean isSelf() {
            return self;
        }
    }

    public static class MemberListBean implements Serializable {

        public String avatar_url;
        public String call_name;
        public boolean self;
        public String role;
        public String user_id;

        /**
         * equals is called on role itself, so role must be non-null here.
         */
        public boolean isManager() {
            return role.equals("1");
        }

        public boolean isSelf() {
            return self;
        }
    }
}

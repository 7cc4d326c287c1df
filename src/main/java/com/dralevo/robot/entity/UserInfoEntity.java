/*
 * Wraps one user_info record of profile strings, with gender and the password flag held as ints.
 */
package com.dralevo.robot.entity;

/**
 * 获取用户信息
 */
public class UserInfoEntity {

    public InfoBean user_info;

    public static class InfoBean {
        public String avatar_url;
        public String birthday;
        public int gender;
        public String im_account;
        public String im_user_id;
        public int is_set_password;
        public String nick_name;
        public String phone_number;
        public String user_id;

        /**
         * True only when is_set_password is exactly 1; 0, 2 or any other value reads as unset.
         */
        public boolean isSetPwd() {
            return is_set_password == 1;
        }
    }
}

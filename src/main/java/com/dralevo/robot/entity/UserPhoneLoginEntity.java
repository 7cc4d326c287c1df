/*
 * Holds the access_token and phone_number returned for a phone login.
 */
package com.dralevo.robot.entity;

/**
 * Description：登录实体
 */
public class UserPhoneLoginEntity {

    public String access_token;
    public String phone_number;
}

/*
 * Response whose only added field is the integer player_status.
 */
package com.dralevo.robot.entity;

public class PlayEntity extends BaseEntity {

    public int player_status;
}

/*
 * Response whose only added field is the integer loop_status.
 */
package com.dralevo.robot.entity;

public class PlayLoopStatusEntity extends BaseEntity {

    public int loop_status;
}

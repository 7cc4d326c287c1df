/*
 * Response whose only added field is the integer close_status.
 */
package com.dralevo.robot.entity;

public class CloseTimeEntity extends BaseEntity {

    public int close_status;
}

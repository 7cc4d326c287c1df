/*
 * Response with an integer lock_status, where only 1 counts as locked.
 */
package com.dralevo.robot.entity;

public class LockStatusEntity extends BaseEntity {

    public int lock_status;

    public boolean isLock() {
        return lock_status == 1;
    }


}

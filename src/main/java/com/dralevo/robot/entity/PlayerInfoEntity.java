/*
 * Player state snapshot with integer statuses, a volume and a long close_last_date. Only
 * playing_status has a boolean helper, which is true when the value is 1.
 */
package com.dralevo.robot.entity;

public class PlayerInfoEntity extends BaseEntity{


    public int loop_status;
    public int lock_status;
    public int light_status;
    public int volume_size;
    public int close_status;
    public int playing_status;
    public long close_last_date;
    public int news_status;

    public  boolean playingStatus(){
        return playing_status == 1;
    }
}

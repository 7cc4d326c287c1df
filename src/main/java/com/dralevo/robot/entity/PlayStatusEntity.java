/*
 * Response with two integer status fields, plus two boolean helpers that each test one of those
 * fields against 1.
 */
package com.dralevo.robot.entity;

public class PlayStatusEntity extends BaseEntity {

    public int player_status;
    public int playing_status;

    public boolean playingStatus() {
        return player_status == 1;
    }

    public boolean playStatus() {
        return playing_status == 1;
    }
}

/*
 * Response with an integer news_status, where only 1 reads as playing.
 */
package com.dralevo.robot.entity;

public class PlayingNewStatusEntity extends BaseEntity {
    public int news_status;

    public boolean isPlaying() {
        return news_status == 1;
    }
}

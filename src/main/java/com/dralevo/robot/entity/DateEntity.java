/*
 * A date label with a clicked flag; the constructor does not set dateKey, so it stays 0 until
 * assigned.
 */
package com.dralevo.robot.entity;


public class DateEntity {

    public boolean isClick;
    public String date;
    public int dateKey;

    public DateEntity(String date, boolean isClick) {
        this.date = date;
        this.isClick = isClick;
    }
}

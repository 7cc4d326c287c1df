/*
 * A repeat option label with an on/off state that is false by default.
 */
package com.dralevo.robot.entity;

import java.io.Serializable;


public class RepeatEntity implements Serializable {
    public String repeat_title;
    public boolean state;
}

/*
 * List of robot functions, each with an id, key and name plus two icon URLs: a default icon and a
 * clicked-state icon.
 */
package com.dralevo.robot.entity;

import java.io.Serializable;
import java.util.List;


public class RobotFunctionEntity implements Serializable{

    public List<FunctionEntity> function_list;

    public static class FunctionEntity implements Serializable{


        public String default_icon_url;
        public String robot_function_id;
        public String function_key;
        public String click_icon_url;
        public String function_name;
    }
}

/*
 * Wraps one address string that stays empty when none is supplied.
 */
package com.dralevo.robot.entity

class RobotCodeUrlEntity(
        var code_url: String = "")    //二维码地址
{
}

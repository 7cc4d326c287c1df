/*
 * Pairs an invite code string with optional mini program details.
 */
package com.dralevo.robot.entity

class RobotCodeInviteEntity(var code_invite: String = "", var mini_program_info: MiniProgramInfo?)

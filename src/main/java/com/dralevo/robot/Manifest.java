/*
 * Exposes the app's push-message permission name as a string constant.
 */
package com.dralevo.robot;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String JPUSH_MESSAGE = "com.dralevo.robot.permission.JPUSH_MESSAGE";
	}
}

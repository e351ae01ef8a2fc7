/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.garrelix.aashiqui;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.garrelix.aashiqui.permission.C2D_MESSAGE";
	}
}

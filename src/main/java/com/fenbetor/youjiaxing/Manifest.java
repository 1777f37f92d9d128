package com.fenbetor.youjiaxing;

/**
 * Local "Manifest" file. Declares the app's custom permission.
 */
public final class Manifest {
    public static final class permission {
		/**
		 * 用于接收推送
		 */
	    public static final String JPUSH_MESSAGE = "com.fenbetor.youjiaxing.permission.JPUSH_MESSAGE";
	}
}

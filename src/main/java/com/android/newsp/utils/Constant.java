/*
 * Static values that several classes read: a star flag and a WeChat share type that change at run
 * time, folders on external storage, and the Weibo key pair.
 */
package com.android.newsp.utils;

import android.os.Environment;

/**
 * The two paths are computed from the external storage directory when the class is first loaded.
 */
public class Constant {

	/**
	 * Set once the server refuses points for a star; later articles then leave the star button
	 * as it is.
	 */
	public static boolean No_STAR = false;

	/**
	 * The image cache folder that NewSpApplication gives the image loader.
	 */
	public static final String CACHEPATH = Environment.getExternalStorageDirectory().getPath()
			+ "/Newsp/ImageCache";

	/**
	 * Where saved pictures go; file names are appended to it directly.
	 */
	public static final String NEWSSAVEPICPATH = Environment.getExternalStorageDirectory().getPath()
			+ "/Newsp/Pictures/";

	/**
	 * The Weibo app's key pair.
	 */
	public static final String CONSUMER_KEY = "2871630455";
	public static final String CONSUMER_SECRET = "6c241a9b531835e83f8efe11d46f4d35";

	/**
	 * The points action to report after a WeChat share; 7 is a prize share.
	 */
	public static int shareWeixinType;
}

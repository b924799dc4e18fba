/*
 * Serializable area record; Gson fills its public fields by JSON key name.
 */
package com.android.newsp.data.model;

import java.io.Serializable;

public class Area implements Serializable {
	/**
	 * 区域ID
	 */
	public int ID;
	/**
	 * 区域名称
	 */
	public String AreaName;
}

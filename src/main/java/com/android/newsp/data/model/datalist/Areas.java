/*
 * Parses a list response into Areas and returns only its DataList, dropping Result.
 */
package com.android.newsp.data.model.datalist;

import com.android.newsp.data.model.Area;
import com.google.gson.Gson;

import java.util.ArrayList;

public class Areas extends GsonEntity<Area> {

	public static ArrayList<Area> fromJson(String json) {
		return new Gson().fromJson(json, Areas.class).getDataList();
	}
	
}

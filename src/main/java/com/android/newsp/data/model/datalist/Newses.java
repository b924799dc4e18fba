/*
 * Parses a list response into Newses and returns just its DataList of News entries.
 */
package com.android.newsp.data.model.datalist;

import com.android.newsp.data.model.News;
import com.google.gson.Gson;

import java.util.ArrayList;

public class Newses extends GsonEntity<News>{

	public static ArrayList<News> fromJson(String json) {
		return new Gson().fromJson(json, Newses.class).getDataList();
	}
	
}

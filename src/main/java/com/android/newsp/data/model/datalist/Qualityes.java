/*
 * Parses a list response into Qualityes and returns just its DataList of Quality categories.
 */
package com.android.newsp.data.model.datalist;

import com.android.newsp.data.model.Quality;
import com.google.gson.Gson;

import java.util.ArrayList;

public class Qualityes extends GsonEntity<Quality>{

	public static ArrayList<Quality> fromJson(String json) {
		return new Gson().fromJson(json, Qualityes.class).getDataList();
	}
	
}

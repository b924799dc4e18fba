/*
 * Parses a list response into Journals and returns just its DataList of Journal entries.
 */
package com.android.newsp.data.model.datalist;

import com.android.newsp.data.model.Journal;
import com.google.gson.Gson;

import java.util.ArrayList;

public class Journals extends GsonEntity<Journal>{

	public static ArrayList<Journal> fromJson(String json) {
		return new Gson().fromJson(json, Journals.class).getDataList();
	}
	
}

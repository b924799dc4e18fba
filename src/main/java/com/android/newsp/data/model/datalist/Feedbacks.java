/*
 * Parses a list response into Feedbacks and returns just its DataList of Feedback entries.
 */
package com.android.newsp.data.model.datalist;

import com.android.newsp.data.model.Feedback;
import com.google.gson.Gson;

import java.util.ArrayList;

public class Feedbacks extends GsonEntity<Feedback> {

	public static ArrayList<Feedback> fromJson(String json) {
		return new Gson().fromJson(json, Feedbacks.class).getDataList();
	}
	
}

/*
 * Parses a list response into WelcomeInfos and returns just its DataList of welcome-screen ads.
 */
package com.android.newsp.data.model.datalist;

import com.android.newsp.data.model.WelcomeInfo;
import com.google.gson.Gson;

import java.util.ArrayList;

public class WelcomeInfos extends GsonEntity<WelcomeInfo> {

	public static ArrayList<WelcomeInfo> fromJson(String json) {
		return new Gson().fromJson(json, WelcomeInfos.class).getDataList();
	}
	
}

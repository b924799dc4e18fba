/*
 * Builds a prize list from a JSON response with org.json rather than Gson. The JSONObject
 * constructor reads the "DataList" array when it is present and non-null. Both constructors start
 * with an empty list, so getPrizeList returns an empty list when DataList is absent.
 */
package com.android.newsp.data.model.datalist;

import com.android.newsp.data.model.Prize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 奖项列表
 * 
 * 
 */
public class Prizes {

	public String result;
	public int count;
	private List<Prize> prizeList;

	public Prizes() {
		prizeList = new ArrayList<Prize>();
	}

	/**
	 * 获取JSONObject中所有奖项的信息
	 * 
	 * @param jsonObject
	 */
	public Prizes(JSONObject jsonObject) {
		prizeList = new ArrayList<Prize>();
		if (!jsonObject.isNull("DataList")) {
			JSONArray jsonDatalist = jsonObject.optJSONArray("DataList");
			parsePrizesArr(jsonDatalist);
		}
	}

	/**
	 * Appends one Prize for each array index, in order; a null array adds nothing.
	 */
	private void parsePrizesArr(JSONArray jsonArray) {
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				Prize prize = new Prize(jsonObject);
				prizeList.add(prize);
			}
		}
	}

	/**
	 * 获取所有奖项的信息
	 * 
	 * @return
	 */
	public List<Prize> getPrizeList() {
		return prizeList;
	}

}

/*
 * Newspaper category that holds its papers as a List<QualityPaper>. getToPaperListStr turns that
 * list into JSON, and the static getToPaperList parses such text back with a TypeToken, so callers
 * can store the list as a string and restore it later.
 */
package com.android.newsp.data.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 精品报刊
 * 
 * 
 */
public class Quality {

	public int ID;// 分类ID
	public String Name;// 分类名称
	public String Description;// 描述
	public String Status;// 状态
	public List<QualityPaper> PaperList;// 对应报刊分类的报刊

	public String getToPaperListStr() {
		Gson gson = new Gson();
		return gson.toJson(PaperList);
	}

	public static List<QualityPaper> getToPaperList(String str) {
		Gson gson = new Gson();
		List<QualityPaper> persons = gson.fromJson(str,
				new TypeToken<List<QualityPaper>>(){}.getType());
		return persons;
	}

}

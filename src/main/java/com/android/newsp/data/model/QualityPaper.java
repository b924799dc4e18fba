package com.android.newsp.data.model;

/**
 * Gson fills fields by these exact names, including lower-case nominate, minLogo and state.
 */
public class QualityPaper {

	public int ID;// 报刊ID
	public String Name;// 报刊名称
	public String Name_Py;
	public String Paper_Home;// 地址
	public String AddUser;
	public String AddTime;
	public int nominate;// 推荐值
	public String Logo;// logo
	public String minLogo;// 小的logo
	public int state;// 状态
	public int GenreId;
}

/*
 * Welcome-screen ad record with an image URL and name, a display name and a show flag. The longer
 * constructor also sets a linked article-or-award ID and a type. There are no setters, so values
 * come from a constructor or from Gson in WelcomeInfos.fromJson.
 */
package com.android.newsp.data.model;

/**
 *  欢迎画面广告
 * 
 * 
 */
public class WelcomeInfo {

	private static final String TAG = "WelcomeInfo";

	private int ID;
	private String ImgUrl;
	private String ImgName;
	private String ByName;
	private int IsShow;
	private int ArticleOrAwardId;
	private int Type;


	public WelcomeInfo() {
		super();
	}

	/**
	 * ArticleOrAwardId and Type stay 0.
	 */
	public WelcomeInfo(int ID, String ImgUrl, String ImgName,
                       String ByName, int IsShow) {
		super();
		this.ID = ID;
		this.ImgUrl = ImgUrl;
		this.ImgName = ImgName;
		this.ByName = ByName;
		this.IsShow = IsShow;
	}

	public WelcomeInfo(int ID, String ImgUrl, String ImgName,
                       String ByName, int IsShow, int ArticleOrAwardId, int Type) {
		super();
		this.ID = ID;
		this.ImgUrl = ImgUrl;
		this.ImgName = ImgName;
		this.ByName = ByName;
		this.IsShow = IsShow;
		this.ArticleOrAwardId = ArticleOrAwardId;
		this.Type = Type;
	}

	public int getID() {
		return ID;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public String getImgName() {
		return ImgName;
	}

	public String getByName() {
		return ByName;
	}

	public int getIsShow() {
		return IsShow;
	}

	public int getArticleOrAwardId() {
		return ArticleOrAwardId;
	}

	public int getType() {
		return Type;
	}

	@Override
	public String toString() {
		// Joins the values with no separators and leaves out ArticleOrAwardId and Type; for
		// example ID 3, ImgUrl "a.png", ImgName "a", ByName "b" and IsShow 1 give "3a.pngab1".
		return ID + ImgUrl + ImgName + ByName + IsShow + "";
	}

}

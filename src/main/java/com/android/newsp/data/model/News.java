/*
 * Serializable news-article record that also carries the article's callback entries in two forms:
 * a parsed List<Callback> in CallList and a JSON string in CallListStr. The constructors that take
 * arguments differ only in whether they also set CallListStr and isQuality. None of them sets
 * CallList, which is filled only when Gson deserializes a "CallList" key. getToCallListStr turns
 * CallList into JSON and the static getToCallList parses such text back, so a caller can store the
 * string and rebuild the list later.
 */
package com.android.newsp.data.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻内容实体类
 * 
 * 
 */
public class News implements Serializable {

	private long Tid;
	private String PaperID;// 新闻报刊的ID
	private String Ttitle;// 新闻标题
	private String Turl;// 图片地址
	private String Ttype;// 新闻类型
	private String PaperName;// 新闻报刊名称
	private String PageName;// 版面名称
	private String ImgName;// 图片名称
	private String Contents;// 新闻内容
	private String TypeID;
	private String AddTime;
	private String Stars;
	/**
	 * Stays 0 unless the fourteen-argument constructor, Gson or a caller sets it.
	 */
	public int isQuality;

	private List<Callback> CallList;// 响应内容列表
	private String CallListStr;// 响应内容列表

	public News() {
		super();
	}

	/**
	 * Parameter order is Ttitle, Ttype, Turl, which is not the field declaration order, so check
	 * positions when calling; CallListStr stays null.
	 */
	public News(long Tid, String Ttitle,String Ttype,  String Turl,
			String PageName, String AddTime, String Contents,
			String Stars, String ImgName, String PaperID, String PaperName,
			String TypeID) {
		super();
		this.Tid = Tid;
		this.Ttitle = Ttitle;
		this.Ttype = Ttype;
		this.Turl = Turl;
		this.PageName = PageName;
		this.AddTime = AddTime;
		this.Contents = Contents;
		this.Stars = Stars;
		this.ImgName = ImgName;
		this.PaperID = PaperID;
		this.PaperName = PaperName;
		this.TypeID = TypeID;
	}

	/**
	 * Adds CallListStr, the stored JSON form of the callback list; CallList itself is not set
	 * here.
	 */
	public News(long Tid, String Ttitle,String Ttype,  String Turl,
			String PageName, String AddTime, String Contents,
			String Stars, String ImgName, String PaperID, String PaperName,
			String TypeID, String CallListStr) {
		super();
		this.Tid = Tid;
		this.Ttitle = Ttitle;
		this.Ttype = Ttype;
		this.Turl = Turl;
		this.PageName = PageName;
		this.AddTime = AddTime;
		this.Contents = Contents;
		this.Stars = Stars;
		this.ImgName = ImgName;
		this.PaperID = PaperID;
		this.PaperName = PaperName;
		this.TypeID = TypeID;
		this.CallListStr = CallListStr;
	}

	public News(long Tid, String Ttitle,String Ttype,  String Turl,
			String PageName, String AddTime, String Contents,
			String Stars, String ImgName, String PaperID, String PaperName,
			String TypeID,  String CallListStr, int isQuality) {
		super();
		this.Tid = Tid;
		this.Ttitle = Ttitle;
		this.Ttype = Ttype;
		this.Turl = Turl;
		this.PageName = PageName;
		this.AddTime = AddTime;
		this.Contents = Contents;
		this.Stars = Stars;
		this.ImgName = ImgName;
		this.PaperID = PaperID;
		this.PaperName = PaperName;
		this.TypeID = TypeID;
		this.CallListStr = CallListStr;
		this.isQuality = isQuality;
	}

	public String getTtitle() {
		return Ttitle;
	}

	/**
	 * Returns Tid.
	 */
	public long getId() {
		return Tid;
	}

	public String getType() {
		return Ttype;
	}

	/**
	 * Returns Turl.
	 */
	public String getImageUrl() {
		return Turl;
	}

	public String getPageName() {
		return PageName;
	}

	public String getAddTime() {
		return AddTime;
	}

	public String getContents() {
		return Contents;
	}

	public String getStars() {
		return Stars;
	}

	public String getImgName() {
		return ImgName;
	}

	public String getPaperID() {
		return PaperID;
	}

	public String getPaperName() {
		return PaperName;
	}

	public String getTypeID() {
		return TypeID;
	}

	/**
	 * Null unless Gson filled it, because no constructor or setter assigns CallList.
	 */
	public List<Callback> getCallList() {
		return CallList;
	}

	/**
	 * Serializes only its argument and ignores this object's fields, so serializing this article
	 * needs news.toJson(news).
	 */
	public String toJson(News message) {
		Gson gson = new Gson();
		return gson.toJson(message);
	}

	/**
	 * Returns the string as stored, not one derived from CallList, so the two forms can disagree.
	 */
	public String getCallListStr() {
		return CallListStr;
	}

	/**
	 * Serializes the current CallList, so a list of two Callbacks becomes a two-element JSON array
	 * of their fields.
	 */
	public String getToCallListStr() {
		Gson gson = new Gson();
		return gson.toJson(CallList);
	}

	/**
	 * The anonymous TypeToken keeps the List<Callback> element type through erasure so Gson builds
	 * Callback objects; malformed text makes Gson throw JsonSyntaxException.
	 */
	public static List<Callback> getToCallList(String str) {
		Gson gson = new Gson();
		List<Callback> persons = gson.fromJson(str,
				new TypeToken<List<Callback>>(){}.getType());
		return persons;
	}

}

/*
 * Serializable newspaper record with ID, name, logo, pinyin name and a state that can be changed
 * afterwards. Name_Py has no setter or constructor argument, so it is set only when Gson fills it,
 * as in Journals.fromJson.
 */
package com.android.newsp.data.model;

import java.io.Serializable;

/**
 * 报刊实体类
 * 
 * 
 */
public class Journal implements Serializable {

	private long PaperID;// 报刊ID
	private String Name;// 报刊名称
	private String Logo;// 报刊logo
	private int state;
	private String Name_Py;

	public Journal() {
		super();
	}

	/**
	 * Leaves state at its default 0.
	 */
	public Journal (long PaperID, String Name, String Logo) {
		super();
		this.PaperID = PaperID;
		this.Name = Name;
		this.Logo = Logo;
	}

	public Journal(long PaperID, String Name, String Logo, int state) {
		super();
		this.PaperID = PaperID;
		this.Name = Name;
		this.Logo = Logo;
		this.state = state;
	}

	/**
	 * Returns PaperID.
	 */
	public long getId() {
		return PaperID;
	}

	public String getName() {
		return Name;
	}

	public String getLogo() {
		return Logo;
	}

	public String getName_Py() {
		return Name_Py;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}

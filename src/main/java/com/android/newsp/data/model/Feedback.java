/*
 * Feedback record whose public fields Gson fills by key name in Feedbacks.fromJson.
 */
package com.android.newsp.data.model;

public class Feedback {
	public int ID;
	public int UserId;
	public String Content;
	public String Remark;
	public String AddTime;
	public int IsAccept;
	public String MobileNum;
}

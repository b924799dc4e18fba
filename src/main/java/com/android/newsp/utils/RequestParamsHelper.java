/*
 * Every builder returns a fresh RequestParams made by params() from alternating key and value
 * strings, with numbers turned into text by String.valueOf. None of them sends anything: the
 * caller picks the server page and posts through HttpUtils. The builders differ only in the action
 * name and in which keys they add.
 */
package com.android.newsp.utils;

import com.android.newsp.net.RequestParams;

/**
 * Builds the parameters of each request to the paper server. Several requests share one page
 * (GetPaper.ashx, GetNewPaper.ashx, GetUsers.ashx, UserAction.ashx), so each names itself with
 * "action". Paged lists take a request id and a type: 1 asks for items newer than the id, 2 for
 * older ones, and an empty id for the newest.
 */
public class RequestParamsHelper {

	/**
	 * Takes keys and values in turn; a null value is left out.
	 */
	private static RequestParams params(String... keysAndValues) {
		// A fresh object per call, so one request's parameters never leak into another's.
		RequestParams params = new RequestParams();
		// Arguments must come in pairs: with an odd count, keysAndValues[i + 1] is past the end
		// and throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}

	// ---------------- GetPaper.ashx ----------------

	/** News of one journal. */
	public static RequestParams getNewsParams(String paperId, String id, int type) {
		// For example, ("3", "120", 2) gives action=GetNews, PaperID=3, ID=120, Type=2: news of
		// journal 3 older than item 120.
		return params("action", "GetNews", "PaperID", paperId, "ID", id, "Type", String.valueOf(type));
	}

	/** News of one type of a journal (the local news tabs). */
	public static RequestParams getTypeNewsParams(String paperId, String typeId, String id, int type) {
		// The same paging as getNewsParams, with TypeID narrowing it to one type.
		return params("action", "GetTypeNews", "PaperID", paperId, "TypeID", typeId, "ID", id,
				"Type", String.valueOf(type));
	}

	/** Quality (smart) news of one paper. */
	public static RequestParams getSmartNewsParams(String paperId, String id, int type) {
		// The same paging keys as getNewsParams, under the GetSmartNews action.
		return params("action", "GetSmartNews", "PaperID", paperId, "ID", id, "Type", String.valueOf(type));
	}

	public static RequestParams requestSingleArticle(String articleId) {
		// One article by its ID, with no paging.
		return params("action", "GetArticle", "ID", articleId);
	}

	/** Journals of a city, with the national ones. */
	public static RequestParams getJournalsParams(String city) {
		// A null city leaves out the City key altogether.
		return params("action", "GetCityPapers", "City", city);
	}

	/** Journals of an area and its sub-areas. */
	public static RequestParams requestNewsJournals(String areaId) {
		return params("action", "GetAreaPapers", "AreaID", areaId);
	}

	/** Journals whose name or pinyin holds the text. */
	public static RequestParams requestSearch(String content) {
		return params("action", "SearchPaper", "Name", content);
	}

	/** An empty name asks for the top-level areas, a name for that area's sub-areas. */
	public static RequestParams requestAreasOrSubAreas(String areaName) {
		// Differs from requestGetNewSubAreas only in its action.
		return params("action", "GetAreas", "AreaName", areaName);
	}

	/** An empty name asks for every sub-area, a name for that area's sub-areas. */
	public static RequestParams requestGetNewSubAreas(String areaName) {
		return params("action", "GetSubAreas", "AreaName", areaName);
	}

	/** Journals under a parent journal; -1 asks for the parent journals themselves. */
	public static RequestParams requestGetParentPapers(String parentId) {
		// The id is sent as text, so -1 goes as "-1".
		return params("action", "GetParentPapers", "ParentID", parentId);
	}

	/** The newest journals, after the entries -1 (parent journals) and -2 (sub-areas). */
	public static RequestParams requestGetNewTake() {
		// Only the action is sent.
		return params("action", "GetNewTake");
	}

	/** Featured journals, each with state 3. */
	public static RequestParams requestFeatured() {
		return params("action", "GetFeatured");
	}

	/** Quality categories with their papers. */
	public static RequestParams getQualityes() {
		return params("action", "GetQualities");
	}

	// ---------------- GetNewPaper.ashx ----------------

	public static RequestParams requestWelcomeInfos() {
		// Needs no user; only the action is sent.
		return params("action", "GetWelcome");
	}

	public static RequestParams requestWeatherInfo() {
		return params("action", "GetWeather");
	}

	/** The notice of prizes soon to be published. */
	public static RequestParams requestPublishing() {
		return params("action", "GetPublishing");
	}

	// ---------------- GetUsers.ashx ----------------

	public static RequestParams requestLogin(String mobile, String pwd) {
		return params("action", "Login", "Mobile", mobile, "Pwd", pwd);
	}

	/** Asks for a verification code; action is "GetOneUser" to register. */
	public static RequestParams mobAndPwdRequest(String mobile, String pwd, String imei, String action) {
		// The caller's action names the request, so one builder covers several server actions.
		return params("action", action, "Mobile", mobile, "Pwd", pwd, "Imei", imei);
	}

	/** Asks for a verification code; action is "UpdateOneUser" to change a password, "GetCode" to resend. */
	public static RequestParams modifyPwdRequest(String mobile, String pwd, String action) {
		// Like mobAndPwdRequest, but without Imei.
		return params("action", action, "Mobile", mobile, "Pwd", pwd);
	}

	/** Checks the code, then registers the number or sets its new password. */
	public static RequestParams requestCheckValidate(String mobile, String pwd, String code, String imei) {
		// Carries the same Mobile, Pwd and Imei as the code request, plus the Code the user typed.
		return params("action", "CheckCode", "Mobile", mobile, "Pwd", pwd, "Code", code, "Imei", imei);
	}

	public static RequestParams requestFeedback(String uid, String content) {
		return params("action", "AddFeedback", "Uid", uid, "Content", content);
	}

	/** Feedback older than the id; an empty id asks for the newest. */
	public static RequestParams getFeedbacks(String id) {
		return params("action", "GetFeedbacks", "ID", id);
	}

	// ---------------- UserAction.ashx ----------------

	public static RequestParams requestUserInfo(String uid) {
		return params("action", "GetUserInfo", "Uid", uid);
	}

	/** Points for a task, such as 2 Sina Weibo, 3 star, 4 Tencent Weibo, 8 Qzone, 9 Renren. */
	public static RequestParams requestJifenAction(String uid, int type) {
		// The type number goes as text, e.g. 3 for a star gives Type=3.
		return params("action", "AddScore", "Uid", uid, "Type", String.valueOf(type));
	}

	public static RequestParams requestUpdateScore(String uid) {
		// Only the Uid is sent; refreshUserScore reads the Score field of the reply.
		return params("action", "GetScore", "Uid", uid);
	}

	public static RequestParams requestShareFriend(String sharePhone, String uid, String name) {
		return params("action", "Invite", "Mobile", sharePhone, "Uid", uid, "Name", name);
	}

	/** Order 1 newest first, 2 most exchanged first, 6 free prizes only. */
	public static RequestParams requestPrizes(String uid, int order) {
		return params("action", "GetPrizes", "Uid", uid, "Order", String.valueOf(order));
	}

	public static RequestParams requestSinglePrize(String prizeId) {
		return params("action", "GetPrize", "ID", prizeId);
	}

	public static RequestParams requestExchange(String uid, int prizeId) {
		// Takes the prize id as an int, unlike requestSinglePrize, and sends it as text.
		return params("action", "Exchange", "Uid", uid, "ID", String.valueOf(prizeId));
	}

	/** The user's exchange records. */
	public static RequestParams requestRecord(String uid) {
		return params("action", "GetRecords", "Uid", uid);
	}

	public static RequestParams requestRecordDetail(String id) {
		return params("action", "GetRecord", "ID", id);
	}

	public static RequestParams requestDeleteRecord(int id) {
		// Deletes one record by its int id; requestDeleteAllRecord deletes by user instead.
		return params("action", "DeleteRecord", "ID", String.valueOf(id));
	}

	public static RequestParams requestDeleteAllRecord(String uid) {
		return params("action", "DeleteRecords", "Uid", uid);
	}

	/** Orders a free call back from the article's business to the user's phone. */
	public static RequestParams requestCallback(String userPhone, String callMobile, String key, String keyId) {
		// Mobile is the user's own phone and CallMobile the number to call; Key and KeyId go
		// through unchanged.
		return params("action", "Callback", "Mobile", userPhone, "CallMobile", callMobile, "Key", key,
				"KeyId", keyId);
	}
}

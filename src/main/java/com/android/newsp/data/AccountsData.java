/*
 * Keeps one signed-in account in the "accounts" SharedPreferences file. Instances and editors are
 * cached in static fields and created from the first Context passed in. Getters rebuild a full
 * Account on each call. Setters write one key and commit it right away. Login state is derived
 * only from whether a uid is stored.
 */
package com.android.newsp.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.newsp.data.model.Account;

public class AccountsData {

	/**
	 * Created lazily from the first caller's context and reused for every later call.
	 */
	private static SharedPreferences sSharedPreferences;
	
	private static SharedPreferences.Editor sEditor;
	/**
	 * 应用配置属性编辑; 始终返回一个可用的配置属性,不可避免整个应用全局使用同一个配置文件,简洁,不易出错
	 */
	private static SharedPreferences.Editor getEditor(Context context) {
		if (sEditor == null) {
			sEditor = context.getSharedPreferences("accounts",
					Context.MODE_PRIVATE).edit();
		}
		return sEditor;
	}

	/**
	 * 应用配置属性
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		if (sSharedPreferences == null) {
			sSharedPreferences = context.getSharedPreferences("accounts",
					Context.MODE_PRIVATE);
		}
		return sSharedPreferences;
	}
	
	/**
	 * Overwrites all four stored fields in one synchronous commit.
	 */
	public static void insertAccount(Context context, Account account) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString("uid", account.getUid());
		editor.putInt("index", account.getIndex());
		editor.putInt("score", account.getScore());
		editor.putInt("history_score", account.getHistoryScore());
		editor.commit();
	}
	
	public static Account getAccount(Context context) {
		SharedPreferences pre = getSharedPreferences(context);
		// Missing keys give a null uid and zero counts, so an Account object is always returned.
		String uid = pre.getString("uid", null);
		int index = pre.getInt("index", 0);
		int score = pre.getInt("score", 0);
		int historyScore = pre.getInt("history_score", 0);
		return new Account(uid,index,score,historyScore);
	}
	
	public static String getAccountUid(Context context){ return getAccount(context).getUid(); }
	public static int getAccountScore(Context context){ return getAccount(context).getScore(); }
	public static int getAccountHistoryScore(Context context){ return getAccount(context).getHistoryScore(); }
	
	
	public static void setAccountUid(Context context ,String uid){
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString("uid", uid).commit();
	}
	
	
	public static void setAccountScore(Context context ,int score){
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt("score", score).commit();
	}
	
	
	public static void setAccountHistoryScore(Context context ,int historyScore){
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt("history_score", historyScore).commit();
	}
	
	
	/**
     * 脫敏格式話用戶id
     */
    public static String getUserIdFormat(Context context) {
    	String id = getAccountUid(context);
    	String formatId = "";
        if (!TextUtils.isEmpty(id)) {
            // Needs a uid of at least 11 characters, otherwise substring throws. "abcdefghijk"
            // becomes "abc****hijk", and characters 3 to 6 are masked out.
            String idFirst = id.substring(0, 3);
            String idSecond = id.substring(7, 11);
            formatId = idFirst + "****" + idSecond;
        }
        return formatId;
    }
    
    /**
     * A null or empty stored uid counts as logged out.
     */
    public static boolean isLogin(Context context){
    	 String id = getAccountUid(context);
    	 return !TextUtils.isEmpty(id);
    }
    
}

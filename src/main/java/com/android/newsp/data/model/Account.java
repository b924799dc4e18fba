/*
 * Holds one user's gold-bean standing: ID, rank, current count and historical best. Every field is
 * set only in the constructor and then read through getters, with no setters.
 */
package com.android.newsp.data.model;

/**
 * 
 * 金豆
 * 
 * 
 */
public class Account {

	private String uid;// 用户ID
	private int index;// 用户排名
	private int score;// 目前金豆数
	private int historyScore;// 历史最高金豆数

	public Account(String uid, int index, int score, int historyScore){
		super();
		this.uid = uid;
		this.index = index;
		this.score = score;
		this.historyScore = historyScore;
	}

	public String getUid() {
		return uid;
	}


	public int getIndex() {
		return index;
	}

	public int getScore() {
		return score;
	}

	public int getHistoryScore() {
		return historyScore;
	}

}

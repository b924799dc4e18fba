/*
 * One shared Observable for score changes. setChanged is public so callers can mark a change,
 * without which notifyObservers reaches no observer.
 */
package com.android.newsp.manager;

import java.util.Observable;

/**
 * Observable
 * 积分的变化
 *
 */
public class ScoreNotifer extends Observable {
	private static final ScoreNotifer instance = new ScoreNotifer();
	
	public static ScoreNotifer getInstance(){
		return instance;
	}

	@Override
	public void setChanged() {
		super.setChanged();
	}
	
}

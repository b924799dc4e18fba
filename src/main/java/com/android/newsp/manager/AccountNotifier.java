/*
 * One shared Observable for account login and logout. setChanged is public so outside callers can
 * mark a change before notifyObservers delivers it.
 */
package com.android.newsp.manager;

import java.util.Observable;

/**
 * Observable
 * 账户的登陆退出
 *
 */
public class AccountNotifier extends Observable {
	private static final AccountNotifier instance = new AccountNotifier();
	
	public static AccountNotifier getInstance(){
		return instance;
	}

	@Override
	public void setChanged() {
		super.setChanged();
	}
	
}

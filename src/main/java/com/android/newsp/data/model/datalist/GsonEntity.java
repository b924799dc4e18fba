/*
 * Wraps a list response as a Result code plus DataList; concrete subclasses fix T so Gson can
 * resolve the element type.
 */
package com.android.newsp.data.model.datalist;

import java.util.ArrayList;

public class GsonEntity<T> {

	private int Result;
	private ArrayList<T> DataList;

	public int getResult() {
		return Result;
	}

	public ArrayList<T> getDataList() {
		return DataList;
	}

}

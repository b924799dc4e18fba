package com.android.newsp.data.model;

import java.io.Serializable;

/**
 * 
 * 每个回调内容所对应的实体类
 * 
 */
public class Callback implements Serializable{
	/**
	 * News.getToCallList fills these by field name with Gson, so renaming any field drops that
	 * value.
	 */
	public int ID ;//回调ID
	public String Key ;//回调关系
			public String KeyId ;//回调关系中 Key 对应的值
			public String Title ;//回调标题
			public String Content ;//回调内容
			public String Remark ;//回调备注
			public String AddTime ;//回调添加时间
			public int Status ;//回调的状态
			public int AddUser;//操作者的ID
			public String MobileNum ;//回调的手机号
			public String BusinessName ;//回调商家名字
			
}

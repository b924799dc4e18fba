/*
 * Prize record built either empty or from one JSON object sent by the server. The JSONObject
 * constructor copies each key into a field with optInt or optString, so a missing core key gives 0
 * or an empty string instead of an exception. The user's claim keys (AwardNum, UAType, ImgStatus,
 * OutExpain, OutUrl) are read only when present and non-null, and otherwise their fields keep the
 * Java default of null or 0. Fields are exposed only through getters, and Prizes creates one
 * instance for each element of a list response.
 */
package com.android.newsp.data.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 中奖信息
 * 
 * 
 */

public class Prize implements Serializable {

    private static final String TAG = "Prize";

    private int id;// 奖项ID
    private String title;// 奖项标题
    private String content;// 奖项内容
    private int type;// 奖项类型
    private String beginTime;// 开始时间
    private String endTime; // 结束时间
    private String addTime; // 加入时间
    private String imageUrl;// 图片地址
    private String explain; // 备注
    private int score; // 消耗金豆
    private int state;// 状态
    private int num; // 兑换次数

    private String outImage; // 领取奖品图片
    private int imgStatus; // 有无领取奖品图片
    private int uaType;// 用户领取状态
    private String awardNum;// 兑换码
    private String outExpain;
    private String outUrl;

    /**
     * Leaves every field at its Java default.
     */
    public Prize() {
    }

    /**
     * 处理jsonobject的内容
     * 
     * @param jsonObject
     */
    public Prize(JSONObject jsonObject) {
        // Logs the whole object at debug level before any field is read.
        Log.d(TAG, "awardNum->" + jsonObject.toString());


        // optInt yields 0 when the key is missing or cannot be read as a number.
        id = jsonObject.optInt("ID");// 奖项ID
        title = jsonObject.optString("Title") ;// 奖项标题
        content = jsonObject.optString("Content") ;// 奖项内容
        type = jsonObject.optInt("Type") ;// 奖项类型
        beginTime = jsonObject.optString("BeginTime") ;// 开始时间
        endTime = jsonObject.optString("EndTime") ; // 结束时间
        addTime = jsonObject.optString("AddTime") ; // 加入时间
        imageUrl = jsonObject.optString("ImageUrl") ;// 图片地址
        outImage = jsonObject.optString("OutImage") ; // 领取奖品图片
        explain = jsonObject.optString("Explain") ; // 备注
        score = jsonObject.optInt("Score") ;// 消耗金豆
        state = jsonObject.optInt("State") ;// 状态
        num = jsonObject.optInt("Num") ; // 兑换次数

        // isNull is true both for a missing key and for an explicit JSON null, so in either case
        // awardNum stays null instead of becoming optString's empty string.
        if (!jsonObject.isNull("AwardNum")) {
            awardNum = jsonObject.optString("AwardNum"); // 兑换码
            Log.d(TAG, "awardNumStr->" + jsonObject.optString("AwardNum"));
        }

        // Without the key, or with a null value, uaType stays 0.
        if (!jsonObject.isNull("UAType")) {
            uaType =jsonObject.optInt("UAType");// 用户领取状态
        }

        // Absent or null leaves imgStatus at 0.
        if (!jsonObject.isNull("ImgStatus")) {
            imgStatus = jsonObject.optInt("ImgStatus"); // 有无领取奖品图片
        }

        // Absent or null leaves outExpain null.
        if (!jsonObject.isNull("OutExpain")) {
            outExpain = jsonObject.optString("OutExpain");
        }
        // Absent or null leaves outUrl null.
        if (!jsonObject.isNull("OutUrl")) {
            outUrl = jsonObject.optString("OutUrl");
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getExplain() {
        return explain;
    }

    public int getScore() {
        return score;
    }

    public int getState() {
        return state;
    }

    public int getNum() {
        return num;
    }

    public int getType() {
        return type;
    }

    public int getUaType() {
        return uaType;
    }

    public String getAwardNum() {
        return awardNum;
    }

    public String getOutImage() {
        return outImage;
    }

    public int getImgStatus() {
        return imgStatus;
    }

    public String getOutExpain() {
        return outExpain;
    }

    public String getOutUrl() {
        return outUrl;
    }

}

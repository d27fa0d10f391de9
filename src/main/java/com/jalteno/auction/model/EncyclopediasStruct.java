/*
 * Serializable record for one banknote entry, filled from an org.json object by its constructor.
 * The constructor always reads a shared set of keys, then either the detail keys or the list id,
 * depending on its isBig flag. Fields that the constructor never touches, such as goodId, name and
 * frontUrl, stay null until callers set them.
 */
package com.jalteno.auction.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EncyclopediasStruct implements Serializable{
	public String goodId;

    public String prefix; //冠号
    public String banknoteNo;
    public String imageUrl0; // 正面图片url
    public String isFavorite;
    public String name; // 名称
    public String number;
    public String size;
    public String imageUrl1; //背面图片url
// 详情字段
    public String printingProcess; // 印刷工艺
    public String watermark; //水印
    public String issueTime; //发行时间
    public String disabledTime;
    public String allBackgroundInfo;
    public String printingCompany; // 印刷公司
    public String denomination; // 面值
    public String characters;
    public String banknoteYear;
    public String backUrl; // 背面图
// 列表特需字段
    public String banknoteId; // id
    public String singleBackgroundInfo;
    public String money_price;
    public String money_name; //名称
    public String money_number;
    public String money_size;
    public String frontUrl; // 正面图
    public String rmbType;
    public String Year;


    /**
     * Each read uses getString, so any missing key throws a JSONException and the object is not
     * built. A value that reads as the text "null" becomes an empty string, so the filled fields
     * are never null.
     */
    public EncyclopediasStruct(JSONObject jsonObj, boolean isBig) throws JSONException {

        // The key is read twice, once for the "null" test and once for the value; "A12" is kept,
        // while "null" becomes "".
        prefix = !jsonObj.getString("prefix").equals("null") ? jsonObj.getString("prefix") : "";
        banknoteNo = !jsonObj.getString("banknoteNo").equals("null") ? jsonObj.getString("banknoteNo") : "";
        imageUrl0 = !jsonObj.getString("imageUrl0").equals("null") ? jsonObj.getString("imageUrl0") : "";
        // The JSON keys name, number and size go into money_name, money_number and money_size, not
        // into the name, number and size fields.
        money_name = !jsonObj.getString("name").equals("null") ? jsonObj.getString("name") : "";
        money_number = !jsonObj.getString("number").equals("null") ? jsonObj.getString("number") : "";
        money_size = !jsonObj.getString("size").equals("null") ? jsonObj.getString("size") : "";
        imageUrl1 = !jsonObj.getString("imageUrl1").equals("null") ? jsonObj.getString("imageUrl1") : "";

        // With isBig the detail keys are read and banknoteId stays null; without it only
        // banknoteId is read and every detail field stays null.
        if (isBig) {

            printingProcess = !jsonObj.getString("printingProcess").equals("null") ? jsonObj.getString("printingProcess") : "";
            watermark = !jsonObj.getString("watermark").equals("null") ? jsonObj.getString("watermark") : "";
            issueTime = !jsonObj.getString("issueTime").equals("null") ? jsonObj.getString("issueTime") : "";
            denomination = !jsonObj.getString("denomination").equals("null") ? jsonObj.getString("denomination") : "";
            characters = !jsonObj.getString("characters").equals("null") ? jsonObj.getString("characters") : "";
            banknoteYear = !jsonObj.getString("banknoteYear").equals("null") ? jsonObj.getString("banknoteYear") : "";


            disabledTime = !jsonObj.getString("disabledTime").equals("null") ? jsonObj.getString("disabledTime") : "";
            printingCompany = !jsonObj.getString("printingCompany").equals("null") ? jsonObj.getString("printingCompany") : "";
        } else {
            banknoteId = !jsonObj.getString("banknoteId").equals("null") ? jsonObj.getString("banknoteId") : "";

        }


    }
}

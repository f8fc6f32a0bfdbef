/*
 * Holds three banner strings read from a JSON object at construction; they cannot be changed
 * afterwards.
 */
package org.cocos2dx.cpp.mysqlite;

import org.json.JSONObject;

/**
 * @function:数据Banner字段
 */
public class BannerData {
    private String BInfo;//描述
    private String topBGImg;//图片地址
    private String BGColor;//前面背景色、标题颜色

    public BannerData(JSONObject jsonObject) {
        // optString gives an empty string for a missing key, so these getters do not return null.
        BInfo = jsonObject.optString("BInfo");
        topBGImg = jsonObject.optString("topBGImg");
        BGColor = jsonObject.optString("BGColor");
    }

    public String getBInfo() {
        return BInfo;
    }

    public String getTopBGImg() {
        return topBGImg;
    }

    public String getBGColor() {
        return BGColor;
    }
}

/*
 * Wraps a server reply as a status code, a message and a payload. getJSONData re-parses
 * data.toString() as a fastjson object, so data must be set and its text must be a JSON object.
 */
package com.VALREVIO.ChengHao.WifiVersion.Model;

import com.alibaba.fastjson.JSONObject;

public class BackDataModel<T> {
    public int code;
    public String message = "";
    public T data;
    public T display;

    public void setMsg(String msg) {
        this.message = msg;
    }

    public JSONObject getJSONData() {
        return JSONObject.parseObject(data.toString());
    }
}

/*
 * Holds a paged list reply: rows under items, records or list, plus total and paging counters.
 */
package com.VALREVIO.ChengHao.WifiVersion.Model;

import com.alibaba.fastjson.JSONArray;

public class TableModel {
    public JSONArray items;
    public JSONArray records;
    public JSONArray list;
    public int total;
    public int size;
    public int current;
    public int pageNo;
    public int pageSize;
}

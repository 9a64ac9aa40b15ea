package com.VALREVIO.ChengHao.Device.Data;

public class GradeModel {
    public int work;//工作时间
    public int pause;//暂停时间
}

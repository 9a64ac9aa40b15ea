/*
 * Holds quick-fragrance settings: two remaining-seconds counters, an on/off flag and a power
 * level. The no-arg constructor leaves them at 0, 5, off and 1, and only power can be read back.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

/**
 * 快速香薰
 */
public class QuickFragranceModel {
    private int remainingSeconds1 = 0;
    private int remainingSeconds2 = 5;
    //打开/关闭
    private boolean on = false;
    //功率/档位
    private int power = 1;

    public QuickFragranceModel(int remainingSeconds1, int remainingSeconds2, boolean on, int power) {
        this.remainingSeconds1 = remainingSeconds1;
        this.remainingSeconds2 = remainingSeconds2;
        this.on = on;
        this.power = power;
    }

    public QuickFragranceModel() {
    }

    public int getPower() {
        return power;
    }
}

package com.VALREVIO.ChengHao.Device.Data.gw;

/**
 * Five operating modes, one of which DevicePropertyLocal holds in its mode field.
 */
public enum Mode {
    INTERVAL,  // 间隔模式
    COUNT_DOWN,     // 倒计时模式
    TIME_TO_TIME,    // 定时模式
    QUICK_FRAGRANCE,
    NONE;
}

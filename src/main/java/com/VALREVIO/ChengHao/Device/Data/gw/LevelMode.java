package com.VALREVIO.ChengHao.Device.Data.gw;

/**
 * Three-way gear setting stored by DevicePropertyLocal and printed by its toString.
 */
public enum LevelMode {
    FixedGear,
    CustomizeGear,
    None;
}

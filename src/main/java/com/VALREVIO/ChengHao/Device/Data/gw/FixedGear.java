package com.VALREVIO.ChengHao.Device.Data.gw;

/**
 * 手动档位
 */
public class FixedGear {
    private int gear = 1;

    public FixedGear() {
    }

    public FixedGear(int gear) {
        this.gear = gear;
    }

    public int getGear() {
        return gear;
    }
}

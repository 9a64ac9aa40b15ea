package com.VALREVIO.ChengHao.Device.Data.gw;

/**
 * 风扇
 */
public class Fan {
    private int size;
    private int maxLevel;
    //当前档位，大于0为打开
    private int currentLevel;

    public Fan(int size, int maxLevel, int currentLevel) {
        this.size = size;
        this.maxLevel = maxLevel;
        this.currentLevel = currentLevel;
    }

    public int getSize() {
        return size;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }
}

/*
 * Mutable holder for a countdown's remaining time, kept as separate hour, minute and second fields
 * plus a power value. Nothing here adds or normalizes the parts, so a second count of 90 stays 90
 * rather than becoming 1 minute 30.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

public class CountDownModel {
    private int remainingSecond = 0;
    private int remainingHour = 0;
    private int remainingMinute = 0;
    /**
     * Power defaults to 1, while every remaining-time part defaults to 0.
     */
    private int power = 1;

    public CountDownModel() {
    }

    /**
     * Arguments come in the order hour, minute, second, power, which differs from the order the
     * fields are declared in.
     */
    public CountDownModel(int remainingHour, int remainingMinute, int remainingSecond,int power) {
        this.remainingHour = remainingHour;
        this.remainingMinute = remainingMinute;
        this.remainingSecond = remainingSecond;
        this.power = power;
    }

    public int getRemainingHour() {
        return remainingHour;
    }

    public void setRemainingHour(int remainingHour) {
        this.remainingHour = remainingHour;
    }

    public int getRemainingMinute() {
        return remainingMinute;
    }

    public void setRemainingMinute(int remainingMinute) {
        this.remainingMinute = remainingMinute;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getRemainingSecond() {
        return remainingSecond;
    }

    public void setRemainingSecond(int remainingSecond) {
        this.remainingSecond = remainingSecond;
    }
}

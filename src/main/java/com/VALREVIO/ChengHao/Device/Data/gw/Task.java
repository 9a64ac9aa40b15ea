package com.VALREVIO.ChengHao.Device.Data.gw;

import java.util.Arrays;

/**
 * 定时任务
 */
public class Task {
    //是否启用
    private boolean enabled;
    //重复日期
    private Boolean[] days = new Boolean[]{false, false, false, false, false, false, false};
    //开始时间
    private int startHour;
    private int startMinute;
    //结束时间
    private int endHour;
    private int endMinute;
    //喷头
    private int spray = 1;
    //档位，0为自定义
    private int power;

    public Task() {
    }

    public Task(boolean enabled, Boolean[] days, int startHour, int startMinute, int endHour, int endMinute, int spray, int power) {
        this.enabled = enabled;
        this.days = days;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.spray = spray;
        this.power = power;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean[] getDays() {
        return days;
    }

    public void setDays(Boolean[] days) {
        this.days = days;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public int getSpray() {
        return spray;
    }

    public void setSpray(int spray) {
        this.spray = spray;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    @Override
    public String toString() {
        return "Task{" +
                "enabled=" + enabled +
                ", days=" + Arrays.toString(days) +
                ", startHour=" + startHour +
                ", startMinute=" + startMinute +
                ", endHour=" + endHour +
                ", endMinute=" + endMinute +
                ", spray=" + spray +
                ", power=" + power +
                '}';
    }
}

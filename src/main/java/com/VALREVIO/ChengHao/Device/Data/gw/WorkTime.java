/*
 * Holds one run/pause cycle in seconds, defaulting to 5 seconds running then 10 seconds paused
 * when built without arguments.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

/**
 * 定时工作
 */
public class WorkTime {
    //工作时间
    private int runSeconds = 5;
    //暂停时间
    private int pauseSeconds = 10;

    public WorkTime() {
    }

    /**
     * Stores both values as given, with no check against zero or negative seconds.
     */
    public WorkTime(int runSeconds, int pauseSeconds) {
        this.runSeconds = runSeconds;
        this.pauseSeconds = pauseSeconds;
    }

    public int getRunSeconds() {
        return runSeconds;
    }

    public void setRunSeconds(int runSeconds) {
        this.runSeconds = runSeconds;
    }

    public int getPauseSeconds() {
        return pauseSeconds;
    }

    public void setPauseSeconds(int pauseSeconds) {
        this.pauseSeconds = pauseSeconds;
    }
}

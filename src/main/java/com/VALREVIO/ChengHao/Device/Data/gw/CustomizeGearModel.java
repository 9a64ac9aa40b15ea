/*
 * Holds a custom run/pause timing in seconds together with the allowed minimum and maximum for
 * each. The bounds are only stored: every setter accepts any value, so callers must keep
 * runSeconds between minRunSeconds and maxRunSeconds, and pauseSeconds between its own pair.
 * DevicePropertyLocal treats a non-null instance as meaning the custom setting is available.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

public class CustomizeGearModel {
    private int runSeconds;
    private int pauseSeconds;
    private int minRunSeconds;
    private int maxRunSeconds;
    private int minPauseSeconds;
    private int maxPauseSeconds;

    public CustomizeGearModel(int runSeconds, int pauseSeconds, int minRunSeconds, int maxRunSeconds, int minPauseSeconds, int maxPauseSeconds) {
        this.runSeconds = runSeconds;
        this.pauseSeconds = pauseSeconds;
        this.minRunSeconds = minRunSeconds;
        this.maxRunSeconds = maxRunSeconds;
        this.minPauseSeconds = minPauseSeconds;
        this.maxPauseSeconds = maxPauseSeconds;
    }

    /**
     * Defaults are run 3 s within 0–900 s and pause 10 s within 5–800 s, so both starting values
     * fall inside their ranges.
     */
    public CustomizeGearModel() {
        this.runSeconds = 3;
        this.pauseSeconds = 10;
        this.minRunSeconds = 0;
        this.maxRunSeconds = 900;
        this.minPauseSeconds = 5;
        this.maxPauseSeconds = 800;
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

    public int getMinRunSeconds() {
        return minRunSeconds;
    }

    public void setMinRunSeconds(int minRunSeconds) {
        this.minRunSeconds = minRunSeconds;
    }

    public int getMaxRunSeconds() {
        return maxRunSeconds;
    }

    public void setMaxRunSeconds(int maxRunSeconds) {
        this.maxRunSeconds = maxRunSeconds;
    }

    public int getMinPauseSeconds() {
        return minPauseSeconds;
    }

    public void setMinPauseSeconds(int minPauseSeconds) {
        this.minPauseSeconds = minPauseSeconds;
    }

    public int getMaxPauseSeconds() {
        return maxPauseSeconds;
    }

    public void setMaxPauseSeconds(int maxPauseSeconds) {
        this.maxPauseSeconds = maxPauseSeconds;
    }
}

/*
 * Holds a nozzle's timed-work settings: a list of per-entry WorkTime run/pause pairs plus one
 * shared WorkTime, both set by the constructor and replaceable through setters.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

import java.util.List;

public class NozzleCustom {

    /**
     * The constructor and setter store the caller's list reference rather than a copy, so later
     * edits to that list show through here.
     */
    private List<WorkTime> customWorkTime;

    private WorkTime commonWorkTime;

    public NozzleCustom(List<WorkTime> customWorkTime, WorkTime commonWorkTime) {
        this.customWorkTime = customWorkTime;
        this.commonWorkTime = commonWorkTime;
    }

    public List<WorkTime> getCustomWorkTime() {
        return customWorkTime;
    }

    public void setCustomWorkTime(List<WorkTime> customWorkTime) {
        this.customWorkTime = customWorkTime;
    }

    public WorkTime getCommonWorkTime() {
        return commonWorkTime;
    }

    public void setCommonWorkTime(WorkTime commonWorkTime) {
        this.commonWorkTime = commonWorkTime;
    }
}

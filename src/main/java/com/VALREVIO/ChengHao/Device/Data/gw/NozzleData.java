/*
 * Bundles the state of one nozzle: an on/off flag, a Mode, a task count and task list, a
 * LevelMode, and the fixed-gear, countdown and quick-fragrance sub-models. Both constructors
 * create the task list and the three sub-models whenever they are not supplied, so a freshly built
 * object never has those four null. mode and levelMode are left null unless passed in. The setters
 * skip that guard and store whatever they are given, null included.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

import java.util.ArrayList;
import java.util.List;

/**
 * 喷头信息
 */
public class NozzleData {
    //是否打开状态
    private boolean on;
    //喷头模式
    private Mode mode;
    //任务数目
    private int taskCount;
    //任务列表
    private List<Task> tasks;
    /***
     * 喷头等级模式
     */
    private LevelMode levelMode;
    //手动档模式
    private FixedGear manualGear;
    //定时关闭
    private CountDownModel countDown;
    //快速香薰
    private QuickFragranceModel quickFragrance;

    public NozzleData() {
        on = false;
        mode = null;
        taskCount = 0;
        // Capacity 7 only presizes the list; it starts empty and can still grow past seven tasks.
        tasks = new ArrayList<>(7);
        countDown = new CountDownModel();
        quickFragrance = new QuickFragranceModel();
        levelMode = null;
        manualGear = new FixedGear();
    }

    /**
     * Mirrors the no-arg constructor: any null list or sub-model argument is swapped for a fresh
     * default, while null mode and levelMode are kept as null.
     */
    public NozzleData(boolean on, Mode mode, int taskCount, ArrayList<Task> tasks, CountDownModel countDown, QuickFragranceModel quickFragrance, LevelMode levelMode, FixedGear manualGear) {
        this.on = on;
        this.mode = mode;
        this.taskCount = taskCount;
        this.tasks = tasks == null ? new ArrayList<>(7) : tasks;
        this.countDown = countDown == null ? new CountDownModel() : countDown;
        this.quickFragrance = quickFragrance == null ? new QuickFragranceModel() : quickFragrance;
        this.levelMode = levelMode;
        this.manualGear = manualGear == null ? new FixedGear() : manualGear;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public int getTaskCount() {
        return taskCount;
    }

    /**
     * Stored on its own; nothing here keeps taskCount equal to tasks.size().
     */
    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }

    public CountDownModel getCountDown() {
        return countDown;
    }

    public void setCountDown(CountDownModel countDown) {
        this.countDown = countDown;
    }

    public QuickFragranceModel getQuickFragrance() {
        return quickFragrance;
    }

    public void setQuickFragrance(QuickFragranceModel quickFragrance) {
        this.quickFragrance = quickFragrance;
    }

    public LevelMode getLevelMode() {
        return levelMode;
    }

    public void setLevelMode(LevelMode levelMode) {
        this.levelMode = levelMode;
    }

    public FixedGear getManualGear() {
        return manualGear;
    }

    public void setManualGear(FixedGear manualGear) {
        this.manualGear = manualGear;
    }
}

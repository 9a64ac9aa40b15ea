/*
 * Estimates how long an aroma channel's oil lasts and keeps its fog rate up to date, working on
 * the DeviceModel held by BluetoothManager. dayCalculate turns the channel's weekly schedules into
 * misting hours per weekday: it splits overnight ranges with Time.timeDecomposition, trims overlap
 * with removeRepeatTime, then spends the remaining oil day by day. fogCalculate records each new
 * oil reading and rescales fogAmount from how much oil the last interval used. dayCalculate reads
 * remainder and fogAmount, so it sees whatever fogCalculate last stored.
 */
package com.VALREVIO.ChengHao.Device.Data;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.DeviceListener;
import com.VALREVIO.ChengHao.Other.Contract;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalculateModel {

    /**
     * Estimates how many days the remaining oil lasts from the weekly schedule, storing it in day
     * and the misting hours in time, then asks every listener to refresh. day and time stay 0
     * with no grades, no oil, no fog rate or fog switched off.
     */
    public static void dayCalculate(int index) {
        DeviceModel model = BluetoothManager.getInstance().getDeviceModel();
        AromaModel aromaModel = model.getAromaModel(index);
        aromaModel.day = 0;
        aromaModel.time = 0;
        if (model.getGradeModelList().isEmpty()) {
            for (DeviceListener listener : BluetoothManager.getInstance().getDataChangeListenerList()) {
                // The payload is only a refresh signal: an empty JSONObject on the gw read UUID,
                // or a one-byte array on the ak UUID.
                if (model.getMf().equals("gw")) {
                    listener.deviceDataChangeListener(new JSONObject(), Contract.GW_READ_CHARACTERISTIC_UUID);//刷新数据
                } else {
                    listener.deviceDataChangeListener(new byte[1], Contract.AK_CHARACTERISTIC_UUID);//刷新数据
                }
            }
            return;
        }
        if (aromaModel.remainder > 0 && aromaModel.fogAmount > 0) {
            if (aromaModel.totalFog) {
                // Index i pairs with character i of each schedule's repeat string.
                float[] hourList = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f};
                float sumHour = 0;

                for (int i = 0; i < 7; i++) {
                    int second = 0;
                    for (int j = 0; j < aromaModel.showTimeList.size(); j++) {
                        DeviceTimeModel timeModel = aromaModel.showTimeList.get(j);
                        if (!timeModel.timeOnOff || timeModel.repeat.charAt(i) != '1') {
                            continue;
                        }
                        // Times are seconds since midnight. A 22:00-02:00 range splits into pieces
                        // 0-7200 and 79200-86400, and a range that does not cross midnight leaves
                        // its second piece at 0-0.
                        List<Time> timeList = Time.timeDecomposition(timeModel.hourOn * 3600 + timeModel.minuteOn * 60, timeModel.hourOff * 3600 + timeModel.minuteOff * 60);//同一时间处理
                        // Overlap is trimmed only against earlier schedules on the same day, so
                        // shared time counts once; each piece is compared with both pieces of the
                        // other schedule.
                        for (int k = 0; k < j; k++) {
                            DeviceTimeModel earlierTimeModel = aromaModel.showTimeList.get(k);
                            if (!earlierTimeModel.timeOnOff || earlierTimeModel.repeat.charAt(i) != '1') {
                                continue;
                            }
                            List<Time> earlierTimeList = Time.timeDecomposition(earlierTimeModel.hourOn * 3600 + earlierTimeModel.minuteOn * 60, earlierTimeModel.hourOff * 3600 + earlierTimeModel.minuteOff * 60);
                            // Both lists always hold two pieces, so all four pairings are trimmed.
                            for (int k2 = 0; k2 < 2; k2++) {
                                for (int k3 = 0; k3 < 2; k3++) {
                                    removeRepeatTime(timeList.get(k2), earlierTimeList.get(k3));//去除交叉时间
                                }
                            }
                        }
                        int timeSecond = 0;
                        for (Time time : timeList) {
                            timeSecond += time.end - time.start;
                        }
                        if (timeModel.customGrade) {
                            // Skipped when work and stop are both zero, since the ratio would
                            // divide by zero.
                            if (timeModel.customWork + timeModel.customStop == 0) {
                                continue;
                            }
                            // Integer math: 3600 s with work 30 and stop 90 gives 3600 * 30 / 120
                            // = 900 s.
                            timeSecond = timeSecond * timeModel.customWork / (timeModel.customWork + timeModel.customStop);
                        } else {
                            // grade counts from 1 into the grade list.
                            GradeModel gradeModel = model.getGradeModelList().get(timeModel.grade - 1);
                            timeSecond = timeSecond * gradeModel.work / (gradeModel.work + gradeModel.pause);
                        }
                        second += timeSecond;
                    }
                    // Stores the day's hours and adds them to the weekly total in one step.
                    sumHour += hourList[i] = second / 3600f;
                }
                if (sumHour > 0) {//开始计算天数
                    // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so Sunday maps to 6 and
                    // Saturday to 0. Stepping down by one moves to the next calendar day, and
                    // Saturday's 0 wraps to Sunday's 6.
                    int weekInUse = 6 - (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
                    float weekFog = sumHour * aromaModel.fogAmount;
                    // Today's use is spent first and today is not counted in day. Example:
                    // remainder 100, fogAmount 2 and one hour every day give weekFog 14 and 98
                    // left. That makes 7 whole weeks, so day is 49, time is 49 and no oil is left.
                    float remainingFog = aromaModel.remainder - aromaModel.fogAmount * hourList[weekInUse];
                    if (remainingFog > 0) {
                        int weeks = (int) (remainingFog / weekFog);
                        aromaModel.day += weeks * 7;
                        aromaModel.time = weeks * sumHour;
                        remainingFog -= weeks * weekFog;
                        // The loop ends because sumHour is positive, so some day in each week uses
                        // oil; days with no misting still add one to day.
                        while (remainingFog > 0) {
                            aromaModel.day++;
                            weekInUse = weekInUse - 1 < 0 ? 6 : weekInUse - 1;
                            remainingFog -= aromaModel.fogAmount * hourList[weekInUse];
                            aromaModel.time += hourList[weekInUse];
                        }
                    }
                }
            }
        }
        for (DeviceListener listener : BluetoothManager.getInstance().getDataChangeListenerList()) {
            if (model.getMf().equals("gw")) {
                listener.deviceDataChangeListener(new JSONObject(), Contract.GW_READ_CHARACTERISTIC_UUID);//刷新数据
            } else {
                listener.deviceDataChangeListener(new byte[1], Contract.AK_CHARACTERISTIC_UUID);//刷新数据
            }
        }
    }

    public static void fogCalculate(int index, int remainder) {
        AromaModel model = BluetoothManager.getInstance().getDeviceModel().getAromaModelList().get(index);

        if (model.oldOilAmount > 0 && model.oldOilAmount > remainder) {
            // Uses the stored remainder field, not the new reading, as the previous level.
            int fogQuantity = model.oldOilAmount - model.remainder;
            if (fogQuantity > 0) {
                // Example: oldOilAmount 100, stored remainder 90 and fogAmount 2 give 5 hours. A
                // new reading of 80 then sets fogAmount to 20 / 5 = 4.
                float numberFog = fogQuantity / model.fogAmount;
                model.fogAmount = (model.oldOilAmount - remainder) / numberFog;
            }
        }

        // Both levels take the new reading so the next call measures from here.
        model.oldOilAmount = remainder;
        model.remainder = remainder;
    }

    /**
     * Trims piece so time shared with other is not counted twice. Example: piece 8:00-12:00
     * against other 10:00-11:00 sets piece.end to 11:00, keeping 3 h of length. piece inside or
     * equal to other becomes 0-0; with the same start, a longer piece keeps only the part after
     * other.
     */
    private static void removeRepeatTime(Time piece, Time other) {
        if (piece.start < other.start) {
            if (piece.end > other.start && piece.end <= other.end) {
                piece.end = other.start;
            } else if (piece.end > other.end) {
                // Here piece covers other entirely, so it keeps its start and loses other's
                // length; this is enough because only lengths are summed later.
                piece.end -= other.end - other.start;
            }
        } else if (piece.start > other.start) {
            if (piece.start < other.end && piece.end < other.end) {
                // piece lies inside other and ends before it, so nothing remains.
                piece.start = 0;
                piece.end = 0;
            } else if (piece.start < other.end && piece.end >= other.end) {
                piece.start = other.end;
            }
        } else if (piece.end <= other.end) {
            piece.start = 0;
            piece.end = 0;
        } else {
            piece.start = other.end;
        }
    }

    /**
     * A span in seconds since midnight, from 0 to 86400.
     */
    private static class Time {
        public int start, end;

        private static List<Time> timeDecomposition(int startSecond, int endSecond) {
            List<Time> list = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                list.add(new Time());
            }
            if (startSecond < endSecond) {
                list.get(0).start = startSecond;
                list.get(0).end = endSecond;
            } else if (startSecond > endSecond) {
                list.get(0).start = 0;
                list.get(0).end = endSecond;
                list.get(1).start = startSecond;
                list.get(1).end = 24 * 3600;
            } else {
                list.get(0).start = 0;
                list.get(0).end = 24 * 3600;
            }
            return list;
        }
    }
}

/*
 * Holds a liquid-remaining record as public fields, and calRemaining validates remainingPercent,
 * atomization and workTime before logging remainingPercent. A null among those three, a
 * remainingPercent of zero or less, or a negative atomization or workTime logs an error and sets
 * remainingPercent to 0.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

import com.VALREVIO.ChengHao.Base.LogUtil;

import java.util.List;

public class OilRemaining {
    public Integer remainingPercent;
    public List<Float> remaining;
    public int type;
    public Integer atomization;
    public Integer workTime;
    public Integer capacity;
    public Integer lastRemaining;
    public Integer count;

    public void calRemaining(){
        // Null checks come first so the comparisons below never unbox a null Integer.
        if (remainingPercent==null||atomization==null||workTime==null){
            LogUtil.logErr("Scent","参数为空，无法计算剩余量");
            remainingPercent=0;
            return;
        }
        if(remainingPercent<=0){
            LogUtil.logErr("Scent","容量必须大于 0");
            remainingPercent=0;
            return;
        }
        if(atomization<0||workTime<0){
            LogUtil.logErr("Scent","雾化速率和工作时间不能为负");
            remainingPercent=0;
            return;
        }
        // The int is widened to float for Math.round(float), and the int result is reboxed; for
        // example, 42 stays 42.
        remainingPercent=Math.round(remainingPercent);
        if(remainingPercent<0){
            remainingPercent=0;
        }
        LogUtil.logInfo("Scent","剩余液体："+remainingPercent+" 毫升");
    }

}

/*
 * Holds per-day ad values parsed from a JSON config and hands back the value for the current day
 * of use. loadConfig parses the JSON once and fills appId, enabled and the values map. getDayValue
 * then counts days through the shared "tt_adc" preferences and looks up "day<N>_<field>".
 * getDayCount reads, and may write, those preferences on every lookup, so
 * UnityPlayer.currentActivity must be set before getDayValue is called while enabled.
 */
package com.ralnovia.adcontrol;

import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GDT ads' per-day ids, loaded from the remote "gdtadc" config. Process-wide singleton. appId
 * and enabled are public and are only set by loadConfig; per-day values live in the values map.
 */
public class DailyAdConfig {
    private static final DailyAdConfig instance = new DailyAdConfig();

    public String appId = "";
    public Boolean enabled = false;

    /**
     * Keys run from "day1_b" to "day5_n". Entries from an earlier loadConfig stay here unless a
     * later load overwrites them.
     */
    private HashMap<String, String> values;

    private DailyAdConfig() {
        values = new HashMap<>();
    }

    public static DailyAdConfig getInstance(){
        return instance;
    }

    /**
     * Copies the four fields b, s, v and n of one day object. A missing field throws and is
     * swallowed, so the fields put before it stay.
     */
    private void loadDay(String key, JSONObject config){
        try {
            if(config.has(key)){
                JSONObject day = config.getJSONObject(key);

                values.put(key+"_b", day.getString("b"));
                values.put(key+"_s", day.getString("s"));
                values.put(key+"_v", day.getString("v"));
                values.put(key+"_n", day.getString("n"));
            }
        } catch (JSONException e) { }
    }

    /**
     * Returns 1 on first use. After that it returns the stored day plus the whole days elapsed
     * since midnight of the stored date. Example: day 3 stored yesterday and now 10:00 gives 34
     * hours, a quotient of 1, so 4 is stored and returned.
     */
    private int getDayCount(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String cDate = sdf.format(new Date(System.currentTimeMillis()));
        int d1 = 0;
        SharedPreferences prefs = UnityPlayer.currentActivity.getSharedPreferences("tt_adc", Context.MODE_PRIVATE);
        int day = prefs.getInt("day", 0);
        String date = prefs.getString("date", "0");


        if(day==0) { // 记录日期
            SharedPreferences.Editor e = prefs.edit();
            e.putInt("day", 1);
            e.putString("date", cDate);
            e.commit();

            return 1;
        }else{
            try {
                Date date1 = sdf.parse(date);
                Calendar cal1 = new GregorianCalendar();
                cal1.setTime(date1);
                long t1 = cal1.getTimeInMillis();
                long time = System.currentTimeMillis();
                // This is long integer division by one day's milliseconds, so partial days round
                // toward zero.
                double diff = (time-t1)/(1000*3600*24);
                if(diff>=1){ // 今天日期大于上次记录的日期1天或以上 更新日期记录 天数
                    d1 = day + (int)diff;
                    SharedPreferences.Editor e = prefs.edit();
                    e.putInt("day", d1);
                    e.putString("date", cDate);
                    e.commit();
                    return d1;
                }else if(diff==0){// 与上次记录的日期为同一天
                    return day;
                }else{
                    // Reached only when the stored date is at least a full day ahead of now, which
                    // gives a negative quotient.
                    return -1;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    public void loadConfig(String data){

        // Null, "0" or empty input returns at once and leaves the previous state, including
        // enabled, untouched.
        if(data==null || data.equals("0") || data.equals("")){return;}

        try {
            JSONObject config = new JSONObject(data);

            // A missing "on" or "appid" throws and disables, and so does any "on" other than "1".
            if(!config.getString("on").equals("1")){
                enabled = false;
                return;
            }

            appId = config.getString("appid");

            // Days missing from the config are skipped, so getDayValue returns "" for them.
            loadDay("day1", config);
            loadDay("day2", config);
            loadDay("day3", config);
            loadDay("day4", config);
            loadDay("day5", config);

            enabled = true;
        } catch (JSONException e) {
            enabled = false;
        }

    }

    public String getDayValue(String key){
        if(!enabled){return "";}
        int day = getDayCount();

        // Days from 6 on reuse day 5, and -1 from getDayCount falls through to "". Example: day 8
        // with key "s" looks up "day5_s".
        if(day>0){
            if(day >=6){
                day = 5;
            }
            String k = "day"+String.valueOf(day)+"_"+key;
            if(values.containsKey(k)){ // 当配置中有此天数的数据再处理
                return values.get(k);
            }
        }
        return "";
    }
}

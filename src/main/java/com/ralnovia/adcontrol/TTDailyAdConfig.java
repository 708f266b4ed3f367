/*
 * Holds per-day TT ad values parsed from a JSON config and returns the value for the current day
 * of use. loadConfig fills appId, enabled and the values map. getDayValue counts days through
 * getDayCount and reads "day<N>_<field>", which includes the extra "fv" field. Each lookup reads,
 * and may write, preferences through UnityPlayer.currentActivity, so that activity must exist
 * first.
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
 * The TT ads' per-day ids, loaded from the remote "ttadc" config. Process-wide singleton. It
 * reads and writes the same "tt_adc" "day" and "date" entries as DailyAdConfig, so both share one
 * counter.
 */
public class TTDailyAdConfig {
    private static final TTDailyAdConfig instance = new TTDailyAdConfig();

    public String appId = "";
    public Boolean enabled = false;

    private HashMap<String, String> values;

    private TTDailyAdConfig() {
        values = new HashMap<>();
    }

    public static TTDailyAdConfig getInstance(){
        return instance;
    }

    /**
     * Stores day fields under keys like "day3_s". The put order is b, s, v, n, fv. A missing field
     * throws and is swallowed, so earlier fields stay and later ones are absent.
     */
    private void loadDay(String key, JSONObject config){
        try {
            if(config.has(key)){
                JSONObject day = config.getJSONObject(key);

                values.put(key+"_b", day.getString("b"));
                values.put(key+"_s", day.getString("s"));
                values.put(key+"_v", day.getString("v"));
                values.put(key+"_n", day.getString("n"));
                values.put(key+"_fv", day.getString("fv"));
            }
        } catch (JSONException e) { }
    }

    /**
     * Returns 1 and stores today on first use. Otherwise it adds the whole days elapsed since
     * midnight of the stored date, stores the sum with today's date, and returns it. Example: day
     * 2 stored three days ago gives 72 to 96 hours, a quotient of 3, so 5 is stored and returned.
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
                // This is long integer division, so 47 elapsed hours count as 1 day.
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
                    // -1 makes getDayValue return "".
                    return -1;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * Null, "0" or empty input returns without touching appId, enabled or values.
     */
    public void loadConfig(String data){

        if(data==null || data.equals("0") || data.equals("")){return;}

        try {
            JSONObject config = new JSONObject(data);

            // Turning off changes only enabled; appId and values from an earlier load are kept.
            if(!config.getString("on").equals("1")){
                enabled = false;
                return;
            }

            appId = config.getString("appid");

            // Days absent from the config are skipped without error.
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

        if(day>0){
            // Days from 6 on reuse day 5's entries, e.g. day 9 with key "fv" reads "day5_fv".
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

/*
 * Builds a login request URL from device identifiers and the static channel, version and package
 * name, then starts a LoginTask with it for some channels. startLogin is the entry point: it
 * filters by channel, then buildLoginUrl gathers the IMEI, MAC and Android ID. Each identifier
 * becomes "none" when it is unavailable. The static fields are read when the URL is built, so they
 * must be set beforehand.
 */
package com.ralnovia.adcontrol;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LoginUrlBuilder {
    /**
     * Compared against the store names and prefixes in startLogin. The default "" matches none of
     * them, so startLogin does nothing.
     */
    public static String channel = "";
    public static String version = "1.0.0";
    public static String packageName = "none";



    private String loginUrl = "https://api.example/app/login";

    private int loginType = -1;

    public LoginUrlBuilder(int type){
        this.loginType = type;
    }

    /**
     * Looks only at the interface named "wlan0" and formats its bytes as uppercase hex pairs
     * joined by colons, so six bytes give 17 characters. With no such interface, or on an
     * exception, the fixed fallback string is returned. A null hardware address gives "".
     */
    private static String readWlanMac() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder macBuilder = new StringBuilder();
                for (byte b : mac) {
                    macBuilder.append(String.format("%02X:", b));
                }
                if (macBuilder.length() > 0) {
                    // Drops the colon appended after the last byte.
                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                }
                return macBuilder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";

    }

    /**
     * On API 23 (M) and later the interface list is read; earlier versions ask WifiManager.
     */
    public static String getMacAddress(Context context){
        return  Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? readWlanMac() : getWifiMacFromInfo(context);
    }

    /**
     * Each identifier is read in its own try, so one failure leaves the others in place. Values
     * are appended without URL encoding, e.g.
     * loginUrl?IMEI=none&Channel=tt1&Mac=...&AndroidID=...&Version=1.0.0&PkgName=none.
     */
    private String buildLoginUrl(Activity a){
        String imei ="none";
        String mac = "none";
        String aid = "none";
        try {
            TelephonyManager tm= (TelephonyManager)
                    a.getSystemService(Context.TELEPHONY_SERVICE);
            imei =  tm.getDeviceId();
        } catch (Exception e){

        }
        if(imei==""||imei==null){
            imei = "none";
        }
        try {
            mac = getMacAddress(a);
        } catch (Exception e){ }
        if(mac==""||mac==null){
            mac = "none";
        }
        try {
            aid = Settings.System.getString(a.getContentResolver(), Settings.System.ANDROID_ID);
        } catch (Exception e){ }
        if(aid==""||aid==null){
            aid = "none";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(loginUrl);
        sb.append("?IMEI=");
        sb.append(imei);
        sb.append("&Channel=");
        sb.append(channel);
        sb.append("&Mac=");
        sb.append(mac);
        sb.append("&AndroidID=");
        sb.append(aid);
        sb.append("&Version=");
        sb.append(version);
        sb.append("&PkgName=");
        sb.append(packageName);
        return sb.toString();
    }

    /**
     * Returns the fallback string for a null context or a missing WifiManager. It returns null
     * when no connection info is available, and otherwise the reported address in uppercase.
     */
    private static String getWifiMacFromInfo(Context context ) {
        if (context == null) {
            return "02:00:00:00:00:00";
        }
        WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMan == null) {
            return "02:00:00:00:00:00";
        }
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiMan.getConnectionInfo();
        } catch (Exception e) {

        }
        if (wifiInfo == null) {
            return null;
        }
        String mac = wifiInfo.getMacAddress();
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.toUpperCase(Locale.ENGLISH);
        }
        return mac;
    }

    public void startLogin(Activity a){
        // These store channels never log in here.
        if(channel.equals("tencent") ||
                channel.equals("xiaomi") ||
                channel.equals("vivo") ||
                channel.equals("oppo") ||
                channel.equals("huawei") ||
                channel.equals("qihu360") ||
                channel.equals("baidu") ||
                channel.equals("lenovo") ||
                channel.equals("sogou") ||
                channel.equals("meizu") ||
                channel.equals("ali") ||
                channel.equals("web") ||
                channel.equals("share")){ return; }

        // "qtt" does not start with "tt", so the two branches never overlap.
        if(channel.startsWith("tt")){
            new LoginTask(a).execute(buildLoginUrl(a));
        }else if(channel.startsWith("qtt")){
            // qtt 渠道使用 login2 接口
            new LoginTask(a).execute(buildLoginUrl(a).replace("login","login2"));
        }else{ return; }

    }
}

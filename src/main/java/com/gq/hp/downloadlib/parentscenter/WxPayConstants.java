package com.gq.hp.downloadlib.parentscenter;

/** The WeChat app id of the current payment, from the prepay answer. */
public class WxPayConstants {
    public static String APP_ID = "";
}
